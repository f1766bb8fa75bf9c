/*
 * Serializable class record for a teacher: class id, class name and grade code as public fields.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 教师任教班级
 */
public class SSOClassInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String classId;
    public String className;
    public String gradeCode;
}
