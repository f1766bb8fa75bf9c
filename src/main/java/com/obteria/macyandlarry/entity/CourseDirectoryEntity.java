/*
 * One course directory entry with a string id and a display name.
 */
package com.obteria.macyandlarry.entity;

/**
 * 课程目录
 */
public class CourseDirectoryEntity {
    public String id;
    public String name;
}
