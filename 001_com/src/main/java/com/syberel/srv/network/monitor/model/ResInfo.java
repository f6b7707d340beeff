/*
 * Holds one monitored resource instance: its identifiers, display name, MIB index, collect type,
 * owning device and a lazily created list of extended attributes. The name/value pairs are added
 * through addExAttr.
 */
package com.syberel.srv.network.monitor.model;

import com.syberel.srv.network.monitor.model.collector.DeviceInfo;
import com.syberel.srv.network.monitor.model.collector.ExtendedAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 资源实例信息 资源包含的相关信息，如device、resInstance对象的对应信息
 */
@Data
public class ResInfo {
    // 监控项移除根据该ID进行移除
    @NotNull
    private Long uuid;
    // 监控项的dsrc的标识，如ififDesc
    @NotNull
    private String dsrcResID;
    // 监控项的显示名称，由采集器生成上报，如ifName
    @NotNull
    private String showName;
    // 监控项index, 如ifIndex
    @NotNull
    private String mibIndex;
    // 监控项类型
    private Integer emsResTypeID;
    // 上报数据的EMS标识，注意区分于EMSID
    private String emsID;
    // EnumCollectType 采集类型,
    private EnumCollectType collectType;
    /**
     * Required by validation, like uuid, dsrcResID, showName and mibIndex; the other fields may be
     * left null.
     */
    @NotNull
    private Long neResInsId;
    // 实例对应的device信息
    private DeviceInfo devInfo;
    // 监控项的扩展信息
    private List<ExtendedAttribute> exAttrs;
    
    /**
     * Creates the list on first use, so a null exAttrs, whether never set or set to null through
     * the setter, is safe here. Duplicate names are appended, not merged.
     */
    public void addExAttr(String name, String value) {
        if (null == exAttrs) {
            exAttrs = new ArrayList<>();
        }
        ExtendedAttribute at = new ExtendedAttribute();
        at.setAttributeName(name);
        at.setAttributeValue(value);
        exAttrs.add(at);
    }
}
