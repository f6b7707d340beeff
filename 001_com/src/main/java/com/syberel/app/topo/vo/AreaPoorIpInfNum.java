package com.syberel.app.topo.vo;

import lombok.Data;

/**
 * Number of poor-quality IP interfaces of an area.
 */
@Data
public class AreaPoorIpInfNum {
    private String area;
    private int num;
}
