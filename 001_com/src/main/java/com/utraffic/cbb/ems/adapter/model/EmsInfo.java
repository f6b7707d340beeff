package com.utraffic.cbb.ems.adapter.model;

import lombok.Data;

/**
 * An element manager: id, its addresses (comma separated) and port.
 */
@Data
public class EmsInfo {
    private int emsID;
    private String emsIPList;
    private int port;
}
