package com.syberel.sqmipranwebsite.model;

import lombok.Data;
import lombok.ToString;

/**
 * Northbound file-transfer server settings; TransferProtocolEnum names match the protocol names
 * they are converted to.
 */
@Data
public class TransferServerInfo {
    public enum TransferProtocolEnum {
        FTP,
        SFTP
    }

    private TransferProtocolEnum transferProtocol;

    private String transferIPAddress;

    private Integer port;

    private String userName;

    @ToString.Exclude
    private String passWord;

    private String homeDir;
}
