package com.syberel.ifit.config.persistence.model;

import lombok.Data;

/**
 * A device bound to an ESQM white list.
 */
@Data
public class EsqmWhiteListDeviceInfo {
    private long id;
    private String whiteListName;
    private String nodeId;
    private String nodeName;
    private String status;
}
