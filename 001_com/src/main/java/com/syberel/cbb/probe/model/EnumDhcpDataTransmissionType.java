/*
 * Enumerates the two encodings for DHCP data: ASCII or HEX.
 */
package com.syberel.cbb.probe.model;

public enum EnumDhcpDataTransmissionType {
    ASCII,
    HEX;
}
