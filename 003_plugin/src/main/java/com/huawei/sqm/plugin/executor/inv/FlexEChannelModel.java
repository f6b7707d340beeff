/*
 * Chainable Lombok data holder for one FlexE channel row, linking the channel to its partner
 * channel.
 */
package com.huawei.sqm.plugin.executor.inv;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * FlexEChannel model
 *
 */
@Data
@Accessors(chain = true)
public class FlexEChannelModel {
    private String rssUuid;
    private String anotherChannelRssUuid;
    private String inIfcId;
    private String outIfcId;
}
