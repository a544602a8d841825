/*
 * Holds one pushed advertisement, both as an ORMLite row of table "adv" keyed by its integer id
 * and as an element of the "entities" array marked by ParseRoot. Its scheduling turns on
 * nextShowTime. isShowAdv tells whether that time has come, and calNextShowTime gives the
 * following due time by adding cycle days, which a caller can store back through setNextShowTime.
 */
package com.calbenex.diapersapp.entity.push;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.lib.annotation.ParseRoot;

@DatabaseTable(tableName = "adv")
@ParseRoot(key = "entities", isArray = true)
public class PushContentEntity {

    @DatabaseField
    private String content;
    @DatabaseField
    private long createdTime;
    @DatabaseField
    private int cycle; // 间隔时间
    /**
     * id is the primary key, so two entities with the same id refer to the same stored record.
     */
    @DatabaseField(id = true, unique = true, canBeNull = false)
    private int id;
    @DatabaseField
    private String img;
    @DatabaseField
    private String title;
    @DatabaseField
    private long updateTime;
    @DatabaseField
    private long nextShowTime;
    @DatabaseField
    private String url;

    public long calNextShowTime() {
        // cycle counts days: with cycle 2 this adds 2 × 86,400,000 = 172,800,000 ms. The 24L
        // literal makes the whole product long, so large cycles do not wrap around int.
        return nextShowTime + cycle * 24L * 60 * 60 * 1000;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getCycle() {
        return cycle;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public long getNextShowTime() {
        return nextShowTime;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowAdv() {
        // An unset nextShowTime of 0 is always in the past, so a freshly built entry counts as due
        // at once.
        return nextShowTime <= System.currentTimeMillis();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNextShowTime(long nextShowTime) {
        this.nextShowTime = nextShowTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PushContentEntity{" +
                "content='" + content + '\'' +
                ", createdTime=" + createdTime +
                ", cycle=" + cycle +
                ", id=" + id +
                ", img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", updateTime=" + updateTime +
                ", nextShowTime=" + nextShowTime +
                ", url='" + url + '\'' +
                '}';
    }
}
