/*
 * ORMLite row for the student linked to a parent account, holding a generated id, a result code
 * and error text beside the student's public fields.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 家长账号对应的学生信息，存于 StudentInfo 表（仅一条）
 */
@DatabaseTable(tableName = "StudentInfo")
public class StudentInfo implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert, so a new object keeps id 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /** 0 表示无数据 */
    @DatabaseField
    private int result;
    @DatabaseField
    private String error;
    @DatabaseField
    public String studentNumber;
    @DatabaseField
    public String studentAccount;
    @DatabaseField
    public String realName;
    @DatabaseField
    public String gradeCode;
    @DatabaseField
    public String cardType;
    @DatabaseField
    public String patCard;
    @DatabaseField
    public String concatNumber;
    @DatabaseField
    public String studyStageCode;
    @DatabaseField
    public String studyStageName;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    /**
     * The only student field with a setter; the others are assigned directly.
     */
    public void setStudentNumber(String studentNumber) { this.studentNumber = studentNumber; }
}
