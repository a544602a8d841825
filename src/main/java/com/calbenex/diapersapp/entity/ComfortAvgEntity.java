/*
 * Stores one averaged comfort record in the ORMLite table "comfort": air and water averages plus
 * an overall average, tied to a user, a baby and a date. Rows carry an upload flag, and toStringDB
 * flattens a record into a '#'-joined string.
 */
package com.calbenex.diapersapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.diapersapp.util.DateUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "comfort")
public class ComfortAvgEntity implements Serializable {

    /**
     * Assigned by ORMLite on insert because generatedId is set.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    private double airAvg;
    @DatabaseField
    private double waterAvg;
    @DatabaseField
    private double comfortableAvg;
    @DatabaseField
    private long date;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int babyId;
    /**
     * A row written without this column reads back as false through the "0" default; new objects
     * also start at false.
     */
    @DatabaseField(defaultValue = "0")
    public boolean isUpload = false;

    public double getAirAvg() {
        return airAvg;
    }

    public int getBabyId() {
        return babyId;
    }

    public double getComfortableAvg() {
        return comfortableAvg;
    }

    public long getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public double getWaterAvg() {
        return waterAvg;
    }

    public boolean isUpload() {
        return isUpload;
    }
    public void setAirAvg(double airAvg) {
        this.airAvg = airAvg;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setComfortableAvg(double comfortableAvg) {
        this.comfortableAvg = comfortableAvg;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWaterAvg(double waterAvg) {
        this.waterAvg = waterAvg;
    }

    @Override
    public String toString() {
        return "ComfortAvgEntity{" +
                "airAvg=" + airAvg +
                ", waterAvg=" + waterAvg +
                ", comfortableAvg=" + comfortableAvg +
                ", date=" + DateUtils.formatDateTime(date) +
                ", userId=" + userId +
                ", babyId=" + babyId +
                ", isUpload=" + isUpload +
                '}';
    }
    /**
     * Joins six fields with '#' in the order waterAvg, airAvg, comfortableAvg, date, userId,
     * babyId, leaving out id and isUpload; water comes before air, unlike the field order. With
     * water 1.5, air 2.0, comfort 3.25, date 1000, user 7 and baby 9 it yields
     * "1.5#2.0#3.25#1000#7#9".
     */
    public String toStringDB() {
        StringBuilder builder = new StringBuilder();
//        id 不需要
        builder.append(waterAvg).append("#").
            append(airAvg).append("#").
            append(comfortableAvg).append("#").
            append(date).append("#")
            .append(userId).append("#")
            .append(babyId);
        return builder.toString();
    }
}
