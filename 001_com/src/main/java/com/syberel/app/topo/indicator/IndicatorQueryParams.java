/*
 * Immutable holder pairing a source and a destination Dev with a result type code and a time
 * value, all fixed in the constructor and read back unchanged, with no validation.
 */
package com.syberel.app.topo.indicator;

import com.syberel.sqmipranwebsite.model.Dev;

public class IndicatorQueryParams {
    private final Dev fromDev;

    private final Dev toDev;

    private final int resType;

    private final long time;

    public IndicatorQueryParams(Dev fromDev, Dev toDev, int resType, long time) {
        this.fromDev = fromDev;
        this.toDev = toDev;
        this.resType = resType;
        this.time = time;

    }

    public Dev getFromDev() {
        return fromDev;
    }

    public Dev getToDev() {
        return toDev;
    }

    public int getResType() {
        return resType;
    }

    public long getTime() {
        return time;
    }
}
