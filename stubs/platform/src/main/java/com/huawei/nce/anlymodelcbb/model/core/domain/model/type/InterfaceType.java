/*
 * Stand-in for the analytics model's interface type (com.huawei.nce.anlymodelcbb.model.core.domain.model.type.InterfaceType):
 * the kind of a port by name (the inventory's ifcTypeName, e.g. TRUNK_INTERFACE).
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.type;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String typeName;
}
