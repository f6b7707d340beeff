package com.syberel.ifit.config.persistence.model;

import lombok.Data;

/**
 * An IP prefix of an ESQM white list.
 */
@Data
public class EsqmWhiteListIPPrefix {
    private long id;
    private String whiteListName;
    private String ipaddress;
    private String mask;
}
