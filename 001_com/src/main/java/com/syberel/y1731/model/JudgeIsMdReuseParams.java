/*
 * Lombok data holder pairing current and opposite l2vcid and EVI name values with an isEvpn flag,
 * filled in field order by one all-args constructor.
 */
package com.syberel.y1731.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class JudgeIsMdReuseParams {

    private int currentL2vcid;

    private String currentEviName;

    private int oppositeL2vcid;

    private String oppositeEviName;

    private boolean isEvpn;

}
