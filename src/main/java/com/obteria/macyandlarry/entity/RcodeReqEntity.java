/*
 * Serializable pair of a resource code string and an int resource type.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 资源码请求
 */
public class RcodeReqEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rcode;
    public int rsType;
}
