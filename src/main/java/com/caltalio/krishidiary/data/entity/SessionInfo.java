/*
 * Holds figures for one usage session: an id, start and end times, a duration, and counts of
 * entries and farms. Unlike the data entities it is not Serializable. Every field is set
 * independently by callers.
 */
package com.caltalio.krishidiary.data.entity;

public class SessionInfo {

    private long id;
    private long sessionStartTime;
    private long sessionEndTime;
    /**
     * An int while the start and end times are longs. Nothing here computes it from them or checks
     * that it matches their difference.
     */
    private int sessionDuration;
    private int entryCount;
    private int farmCount;

    public int getEntryCount() {
        return entryCount;
    }

    public int getFarmCount() {
        return farmCount;
    }

    public long getId() {
        return id;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public long getSessionEndTime() {
        return sessionEndTime;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public void setFarmCount(int farmCount) {
        this.farmCount = farmCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setSessionEndTime(long sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }
}
