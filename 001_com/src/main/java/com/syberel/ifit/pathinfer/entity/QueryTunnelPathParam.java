/*
 * Holds the inputs of a tunnel path query: the tunnel id, a time as a long, and whether standby
 * data is wanted.
 */
package com.syberel.ifit.pathinfer.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class QueryTunnelPathParam {
    private String tunnelId;
    
    /**
     * Primitive, so an unset time reads 0 and an unset needStandby reads false.
     */
    private long time;
    
    private boolean needStandby;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    public String getTunnelId() {
        return tunnelId;
    }

    public long getTime() {
        return time;
    }

    public boolean isNeedStandby() {
        return needStandby;
    }

    public void setTunnelId(String tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNeedStandby(boolean needStandby) {
        this.needStandby = needStandby;
    }
    
}
