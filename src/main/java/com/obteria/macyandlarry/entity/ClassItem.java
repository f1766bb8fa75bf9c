/*
 * Plain fields naming one school, grade and class, with the class name and subject.
 */
package com.obteria.macyandlarry.entity;

/**
 * 教师任教关系
 */
public class ClassItem {
    public String school_id;
    public String grade_id;
    public String class_id;
    public String class_name;
    public String subject;
}
