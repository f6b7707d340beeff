/*
 * Names the two supported file transfer protocols, FTP and SFTP.
 */
package com.syberel.app.nbi.vo;

public enum EnumTransferProtocol {
    FTP, SFTP
}
