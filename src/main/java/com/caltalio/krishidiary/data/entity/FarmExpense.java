/*
 * Holds one expense entry: an amount, a type, a free-text date and description, create/edit/sync
 * timestamps, and an int deleted flag. It is tied to a farm by the farmid string. It is
 * Serializable and has only plain accessors, so no field is checked or derived here.
 */
package com.caltalio.krishidiary.data.entity;

import java.io.Serializable;

public class FarmExpense implements Serializable{
    private String id;
    /**
     * String key that names the owning farm. Nothing here checks that it is non-null or that it
     * refers to an existing record.
     */
    private String farmid;
    private String description;
    private int amount;
    private String type;
    /**
     * Kept as text while the timestamps are longs. No format is enforced by this class.
     */
    private String date;
    private long createTime;
    private long editTime;
    private long syncTime;
    /**
     * An int flag rather than a boolean, and the setter accepts any value.
     */
    private int deleted;
    /**
     * Held separately from amount; no code in this class computes one from the other.
     */
    private int effectiveAmount;

    public int getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public long getEditTime() {
        return editTime;
    }

    public String getId() {
        return id;
    }

    public int getDeleted() {
        return deleted;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getType() {
        return type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFarmid() {
        return farmid;
    }

    public void setFarmid(String farmid) {
        this.farmid = farmid;
    }
    public int getEffectiveAmount() { return effectiveAmount; }
    public void setEffectiveAmount(int effectiveAmount) { this.effectiveAmount = effectiveAmount; }
}
