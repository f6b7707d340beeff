/*
 * Lombok data pair of a numeric NE ID and a peer IP.
 */
package com.syberel.app.topo.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 网元NE和连接的远端IP的映射
 *
 */
@AllArgsConstructor
@Data
public class NeRemote {
    private long neID;

    private String peerIP;

}
