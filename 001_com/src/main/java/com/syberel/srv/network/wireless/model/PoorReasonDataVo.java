package com.syberel.srv.network.wireless.model;

/**
 * Bad incident reason table data model
 */
@SuppressWarnings("unused")
public class PoorReasonDataVo {
    /**
     * Basic quality event ID
     */
    private long resInsId;
    /**
     * Time ID
     */
    private long timeId;
    /**
     * poor reason
     */
    private int poorReason;

    /**
     * set Basic quality event ID
     *
     * @param resInsId basic quality event ID
     */
    public void setResInsId(long resInsId) {
        this.resInsId = resInsId;
    }

    /**
     * set Time ID
     *
     * @param timeId time identifier
     */
    public void setTimeId(long timeId) {
        this.timeId = timeId;
    }

    /**
     * set poor reason
     *
     * @param poorReason poor reason
     */
    public void setPoorReason(int poorReason) {
        this.poorReason = poorReason;
    }

    /**
     * get Basic quality event ID
     *
     * @return basic quality event ID
     */
    public long getResInsId() {
        return resInsId;
    }

    /**
     * get Time ID
     *
     * @return time identifier
     */
    public long getTimeId() {
        return timeId;
    }

    /**
     * get poor reason
     *
     * @return poor reason
     */
    public int getPoorReason() {
        return poorReason;
    }

    /**
     * the constructor
     *
     * @param resInsId   Basic quality event ID
     * @param timeId     time identifier
     * @param poorReason poor reason
     */
    public PoorReasonDataVo(long resInsId, long timeId, int poorReason) {
        // Declaring this constructor removes the implicit no-argument one, so every instance needs
        // all three values up front. The setters only change them afterwards.
        this.resInsId = resInsId;
        this.timeId = timeId;
        this.poorReason = poorReason;
    }
}
