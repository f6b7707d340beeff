/*
 * Turns one structured record into an SCTP performance sample. It copies the identity and time
 * fields, scales restranRadio, and sets shutdowncount to 1 for the listed age types. It then
 * derives direction, position and the transitx flag from those values.
 */
package com.huawei.sqm.plugin.executor.esqm;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.EnumPosition;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RawSctp extends RawPerf {
    private static final long serialVersionUID = 6427409151968273559L;

    private long label;
    private double restranRadio;
    private int shutdowncount;

    /**
     * Divisor for the stored long restranRadio value, so a stored 2500 becomes 0.025.
     */
    private static final double RADIO_RADIX = 100000D;
    /**
     * An ageType outside this list, including null, gives shutdowncount 0.
     */
    private static final List<String> SHUDOWN_TYPES =
            Arrays.asList(
                    "AgeType_TCPX_RST",
                    "AgeType_SCTPX_SHUTDOWNX_ACK",
                    "AgeType_SCTPX_SHUTDOWN",
                    "AgeType_SCTPX_ABORT");

    public static RawSctp from(StructuredRecord record) {
        RawSctp sctp = new RawSctp();
        sctp.setLabel(record.getLong("label"));
        sctp.setRestranRadio(record.getLong("restranRadio") / RADIO_RADIX);
        String ageType = record.getString("ageType");
        sctp.setShutdowncount(SHUDOWN_TYPES.contains(ageType) ? 1 : 0);
        sctp.setNeId(record.getString("resId"));
        sctp.setIfIndex(record.getLong("portIfIndex"));
        sctp.setVrf(record.getString("vpnName"));
        // containsIgnoreCase returns false for null, so a missing flowDirection falls back to
        // EGRESS.
        sctp.setDirection(
                StringUtils.containsIgnoreCase(record.getString("flowDirection"), "INGRESS")
                        ? EnumDirection.INGRESS
                        : EnumDirection.EGRESS);
        sctp.setNceTime(record.getLong("kafkaTime"));
        // HEAD only for an unlabelled ingress sample; label 5 with INGRESS, or label 0 with
        // EGRESS, gives TAIL.
        sctp.setPosition(
                sctp.getLabel() == 0 && sctp.getDirection() == EnumDirection.INGRESS
                        ? EnumPosition.HEAD
                        : EnumPosition.TAIL);
        // Transit when a labelled sample is ingress, or when the VRF is exactly "_public_" in any
        // direction; the null-safe equals treats a null VRF as not public.
        sctp.setTransitx(
                (sctp.getLabel() > 0 && sctp.getDirection() == EnumDirection.INGRESS)
                        || StringUtils.equals(sctp.getVrf(), "_public_"));
        return sctp;
    }
}
