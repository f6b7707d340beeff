package com.syberel.app.nbi.vo;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * Northbound file-transfer server settings (one row; the password is kept encrypted).
 */
@Entity
@Data
public class TransferServerInfo {
    @Id
    private long id;

    private EnumTransferProtocol transferProtocol;

    private String transferIPAddress;

    private int port;

    private String userName;

    private String passWord;

    private String accountType;

    private String homeDir;

    private String workDir;
}
