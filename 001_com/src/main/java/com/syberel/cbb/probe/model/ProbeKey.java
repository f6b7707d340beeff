/*
 * Persistent pairing of a probe's string identifier with a key string under a numeric record id.
 * It has only plain accessors, so the class itself rejects neither null nor duplicate values.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.persistence.SqmEntity;

@SqmEntity
public class ProbeKey
{
    private long id;

    private String probeId;

    private String proKey;

    public long getId()
    {
        return id;
    }

    public String getProbeId()
    {
        return probeId;
    }

    public String getProKey()
    {
        return proKey;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setProbeId(String probeId)
    {
        this.probeId = probeId;
    }

    public void setProKey(String proKey)
    {
        this.proKey = proKey;
    }

}
