/*
 * Serializable record of one resource file: id, name, type, a start and an end time kept as
 * strings, and its path.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 资源文件
 */
public class VcomResourse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String file_id;
    public String file_name;
    public String file_type;
    public String start_time;
    public String end_time;
    public String path;
}
