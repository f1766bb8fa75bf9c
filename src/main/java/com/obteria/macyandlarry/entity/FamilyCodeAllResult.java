/*
 * Query result that pairs one student's name with that student's list of family numbers.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 亲情号查询结果
 */
public class FamilyCodeAllResult {
    public String student_name;
    public List<FamilyNumAllEntity> data;
}
