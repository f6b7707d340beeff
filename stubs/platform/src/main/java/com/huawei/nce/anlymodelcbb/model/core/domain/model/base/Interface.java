/*
 * Stand-in for the analytics model's interface (com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface):
 * a port of a node, with its iFIT configuration. (com.syberel.sqmipranservice.impl.model.Interface of the service is
 * another thing: a JSON bean of the inventory's interface rows.)
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.base;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.InterfaceCfgIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.type.InterfaceType;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Interface extends Measurable {
    private static final long serialVersionUID = 1L;

    private static final Map<CapId, Supplier<? extends Config>> MAKERS = new EnumMap<>(CapId.class);

    static {
        MAKERS.put(CapId.IFIT, InterfaceCfgIfit::new);
    }

    private String nodeId;

    /** The port's kind; its name is the inventory property ifcTypeName. */
    private InterfaceType type = new InterfaceType();

    private String vpnName;

    private String refParentLtp;

    private String refParentLtpNativeId;

    private String ipAddress;

    /**
     * The name of the port's kind (the inventory property ifcTypeName).
     *
     * @return the name, null when the kind is not known
     */
    public String getIfcTypeName() {
        return type == null ? null : type.getTypeName();
    }

    /**
     * Sets the name of the port's kind.
     *
     * @param ifcTypeName the name
     */
    public void setIfcTypeName(String ifcTypeName) {
        if (type == null) {
            type = new InterfaceType();
        }
        type.setTypeName(ifcTypeName);
    }

    @Override
    protected Map<CapId, Supplier<? extends Config>> configMakers() {
        return MAKERS;
    }
}
