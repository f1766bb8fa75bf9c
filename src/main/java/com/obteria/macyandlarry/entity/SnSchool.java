/*
 * ORMLite row for one followed school account, with name, logo and description columns reached
 * through getters and setters.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 关注的学校号，存于 snSchool 表
 */
@DatabaseTable(tableName = "snSchool")
public class SnSchool implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key set by the code, not generated, so no two rows can share a schoolId, and it must
     * be filled in before the row is stored.
     */
    @DatabaseField(id = true)
    private String schoolId;
    @DatabaseField
    private String schoolName;
    @DatabaseField
    private String schoolLogo;
    @DatabaseField
    private String schoolDes;

    public String getSchoolId() { return schoolId; }
    public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    public String getSchoolLogo() { return schoolLogo; }
    public void setSchoolLogo(String schoolLogo) { this.schoolLogo = schoolLogo; }
    public String getSchoolDes() { return schoolDes; }
    public void setSchoolDes(String schoolDes) { this.schoolDes = schoolDes; }
}
