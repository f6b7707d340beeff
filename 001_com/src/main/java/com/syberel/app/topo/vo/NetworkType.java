/*
 * JPA entity with a long id that maps its EnumNetworkType to and from the JSON property
 * networkType.
 */
package com.syberel.app.topo.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class NetworkType {
    @Id
    private long id;

    @JsonProperty("networkType")
    private EnumNetworkType netType;

    @JsonProperty("networkType")
    public void setNetType(EnumNetworkType netType) {
        this.netType = netType;
    }
}
