/*
 * Holds one group-to-interface record, built only through the Lombok builder and read through
 * getters, since no setters are generated.
 */
package com.syberel.ifit.config.po;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class GroupInsPo {

    private String groupId;

    private String nodeId;

    private String nodeRssId;

    private long ifcId;

    private String ifcRssId;

    private String ifcName;

    private String ifcNativeName;

    private int status;

    private long createTime;

    private long updateTime;

}
