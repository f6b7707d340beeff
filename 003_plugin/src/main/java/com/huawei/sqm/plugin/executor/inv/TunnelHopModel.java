/*
 * Holds one hop of a tunnel path as string fields, with Lombok generating chained setters,
 * getters, equals, hashCode and toString. It also adds a numeric view of the hop index and a
 * shallow clone.
 */
package com.huawei.sqm.plugin.executor.inv;

import static java.lang.Integer.parseInt;
import static lombok.AccessLevel.PRIVATE;
import static org.apache.commons.lang.StringUtils.isNotEmpty;
import static org.apache.commons.lang.StringUtils.isNumeric;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = PRIVATE)
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class TunnelHopModel implements Cloneable {

    String id;

    String tunnelPathId;

    String hopIndex;

    String neId;

    String inIfcId;

    String inIfcIp;

    String outIfcId;

    String outIfcIp;

    String tnlIfIndex;

    /**
     * Returns hopIndex as an int, or -1 when it is null, empty or has any non-digit character;
     * e.g. "3" gives 3, while "-3" gives -1 because isNumeric rejects the sign.
     */
    public int getHopIndexNum() {
        if (isNotEmpty(hopIndex) && isNumeric(hopIndex)) {
            return parseInt(hopIndex);
        }
        return -1;
    }

    /**
     * Shallow copy via Object.clone; since every field is a String, the copy shares those String
     * values.
     */
    @Override
    public TunnelHopModel clone() throws CloneNotSupportedException {
        return (TunnelHopModel) super.clone();
    }
}
