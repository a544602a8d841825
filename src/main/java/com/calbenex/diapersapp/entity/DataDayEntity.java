/*
 * Holds one day's summary for a user and a baby: the time span, an axis label, count totals, urine
 * and stool capacities and durations, and a bacteria count. It is stored as an ORMLite row in
 * table "day" and parsed as an element of the "entities" array. The two-argument constructor sets
 * the span and derives the label, and toStringDB flattens a row into a '#'-joined string.
 */
package com.calbenex.diapersapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.lib.annotation.ParseRoot;
import com.calbenex.lib.annotation.ParseField;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可存储为json字符串和　数据库
 */
@DatabaseTable(tableName = "day")
@ParseRoot(key = "entities", isArray = true)
public class DataDayEntity {
    /**
     * Assigned by ORMLite on insert; when parsed it is filled from the key "hid".
     */
    @DatabaseField(generatedId = true)
    @ParseField(key = "hid")
    public int id;
    /**
     * Start and end of the covered span, passed to java.util.Date and therefore in milliseconds.
     */
    @DatabaseField(defaultValue = "0")
    private long startTime;
    @DatabaseField(defaultValue = "0")
    private long endTime;
    /**标签*/
    @DatabaseField
    @ParseField(key = "labelOne")
    private String xLabel;
    /**
     * Numeric columns default to 0 in the database, so a row missing one of them reads as zero.
     */
    @DatabaseField(defaultValue = "0")
    public int timesNum;
    @DatabaseField(defaultValue = "0")
    public double urineCapacity;
    @DatabaseField(defaultValue = "0")
    public double shitCapacity;
    @DatabaseField(defaultValue = "0")
    public int urineTimeLen;
    @DatabaseField(defaultValue = "0")
    public int shitTimeLen;
    @DatabaseField(defaultValue = "0")
    public int urineTimes;
    @DatabaseField(defaultValue = "0")
    public int shitTimes;
    @DatabaseField(defaultValue = "0")
    public int bacteriaNum;
    @DatabaseField
    public int userId;
    @DatabaseField
    public int babyId;

    /**
     * No-argument constructor, which ORMLite needs to build rows read from the table; fields keep
     * their Java defaults.
     */
    public DataDayEntity() {
    }

    /**
     * Takes start t1 then end t2 and stores them without checking that t1 comes before t2; only t1
     * feeds the label.
     */
    public DataDayEntity(long t1, long t2) {
        this.endTime = t2;
        this.startTime = t1;
        xLabel = getTime(new Date(t1));
    }

    /**
     * Formats with a fresh SimpleDateFormat in the device's default time zone, so an instant near
     * midnight can label as a different day on another device; 5 March in local time gives
     * "03.05".
     */
    private String getTime(Date t1) {
        SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        String dateStart=sdf.format(t1);
        return dateStart;
    }

    public int getBabyId() {
        return babyId;
    }

    public int getBacteriaNum() {
        return bacteriaNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public double getShitCapacity() {
        return shitCapacity;
    }

    public int getShitTimeLen() {
        return shitTimeLen;
    }

    public int getShitTimes() {
        return shitTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTimesNum() {
        return timesNum;
    }

    public double getUrineCapacity() {
        return urineCapacity;
    }

    public int getUrineTimeLen() {
        return urineTimeLen;
    }

    public int getUrineTimes() {
        return urineTimes;
    }

    public int getUserId() {
        return userId;
    }

    public String getxLabel() {
        return xLabel;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setBacteriaNum(int bacteriaNum) {
        this.bacteriaNum = bacteriaNum;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShitCapacity(double shitCapacity) {
        this.shitCapacity = shitCapacity;
    }

    public void setShitTimeLen(int shitTimeLen) {
        this.shitTimeLen = shitTimeLen;
    }

    public void setShitTimes(int shitTimes) {
        this.shitTimes = shitTimes;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimesNum(int timesNum) {
        this.timesNum = timesNum;
    }

    public void setUrineCapacity(double urineCapacity) {
        this.urineCapacity = urineCapacity;
    }

    public void setUrineTimeLen(int urineTimeLen) {
        this.urineTimeLen = urineTimeLen;
    }

    public void setUrineTimes(int urineTimes) {
        this.urineTimes = urineTimes;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setxLabel(String xLabel) {
        this.xLabel = xLabel;
    }

    /**
     * Omits shitTimes, urineTimes and userId, but shows babyId.
     */
    @Override
    public String toString() {
        return "DataDayEntity{" +
                "bacteriaNum=" + bacteriaNum +
                ", id=" + id +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", xLabel='" + xLabel + '\'' +
                ", timesNum=" + timesNum +
                ", urineCapacity=" + urineCapacity +
                ", shitCapacity=" + shitCapacity +
                ", urineTimeLen=" + urineTimeLen +
                ", shitTimeLen=" + shitTimeLen +
                ", babyId=" + babyId +
                '}';
    }
    /**
     * Joins thirteen fields with '#', id first and userId last, leaving out babyId; a null xLabel
     * becomes the text "null". With id 4, start 0, end 86400000, label "01.01", all counts and
     * capacities 0 and user 7, it gives "4#0#86400000#01.01#0#0#0#0#0.0#0.0#0#0#7".
     */
    public String toStringDB() {
        StringBuilder builder = new StringBuilder();
        builder.append(id).append("#").
                append(startTime).append("#").
                append(endTime).append("#").
                append(xLabel).append("#")
                .append(bacteriaNum).append("#")
                .append(timesNum).append("#")
                .append(shitTimes).append("#")
                .append(urineTimes).append("#")
                .append(urineCapacity).append("#")
                .append(shitCapacity).append("#")
                .append(urineTimeLen).append("#")
                .append(shitTimeLen).append("#")
                .append(userId);
        return builder.toString();
    }

}
