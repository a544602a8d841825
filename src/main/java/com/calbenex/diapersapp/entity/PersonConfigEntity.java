/*
 * Maps one row of the ORMLite table "config", which links a user id to a baby id and keeps a
 * version number. The class only holds data; reading and writing rows is left to ORMLite DAOs.
 */
package com.calbenex.diapersapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 配置文件
 */
@DatabaseTable(tableName = "config")
public class PersonConfigEntity {
    @DatabaseField
    private int babyId;
    /**
     * With generatedId the database assigns this key on insert, so a new object keeps 0 here until
     * it is created through a DAO.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int userId;
    /**
     * The column default of 0 applies on the database side, and the Java field also starts at 0.
     */
    @DatabaseField(defaultValue = "0")
    private int version;


    public int getBabyId() {
        return babyId;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    @Override
    public String toString() {
        return "PersonConfigEntity{" +
                "babyId=" + babyId +
                ", id=" + id +
                ", userId=" + userId +
                ", version=" + version +
                '}';
    }
}
