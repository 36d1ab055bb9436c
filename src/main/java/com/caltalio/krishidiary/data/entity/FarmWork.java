package com.caltalio.krishidiary.data.entity;

import java.io.Serializable;

/**
 * One piece of work done on a farm on a date (yyyyMMdd text, like FarmExpense); type is the
 * localized work key that picks the icon.
 */
public class FarmWork implements Serializable{
    private String id;
    private String farmid;
    /**
     * This is compared as text with MainActivity's eight-digit yyyyMMdd key, so it must keep that
     * form.
     */
    private String date;
    private String type;
    private String description;
    /**
     * The creation time in epoch milliseconds.
     */
    private long createTime;

    public String getId() {
        return id;
    }

    public String getFarmid() {
        return farmid;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFarmid(String farmid) {
        this.farmid = farmid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
