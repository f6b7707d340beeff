/*
 * Query parameters for node configuration state, filled through a Lombok builder. cfgType is
 * required, and cfgType and domainType are left out of the toString output.
 */
package com.syberel.ifit.config.vo;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString(exclude = {"cfgType", "domainType"})
@EqualsAndHashCode
public class NodeCfgStateQueryDto {
    // Lombok puts a null check in the constructor that build() calls and in the setter, so a null
    // cfgType throws NullPointerException.
    @NonNull
    private String cfgType;
    private String domainType;
    private InventoryFilter inventoryFilter;
    private LimitCondition limit;
    private List<OrderCondition> orders;
    private String userCityName;
}
