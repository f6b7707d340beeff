/*
 * Flow key built from a raw ESQM or IPRAN/IFIT record. Its id is IDGenerator.genId over a list of
 * longs made from the IPs, ports and protocol; the IFIT form also adds masks, NE id, ifIndex, dscp
 * and vlan, then appends "_" and the VRF. Lombok setters return the object, so the factories chain
 * them and set the id last, once the fields it reads are filled. Equality and hashCode use only
 * id, so two keys with the same id are equal even when other fields differ.
 */
package com.huawei.sqm.plugin.executor;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.common.primitives.UnsignedInts;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = {"id"})
public class DynamicFlowKey {
    private static final int IPV4_LEN = 4;
    private static final int IPV6_LEN = 16;
    private static final int IPV6_HALF_LEN = IPV6_LEN / 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicFlowKey.class);
    // ESQM records carry no masks, so both masks are set to this value.
    private static final int DEFAULT_MASK = 32;

    private String id;
    private String srcIpAddr;
    private String dstIpAddr;
    private int srcPort;
    private int dstPort;
    private int protocol;
    private int srcMask;
    private int dstMask;
    //ipran/ifit 特有
    private String neId;
    private long ifIndex;
    private Integer dscp;
    private Integer vlan;
    private String vrf;

    private long flowId;
    private boolean hopByHop;

    //esqm 转 DynamicFlowKey
    public static DynamicFlowKey fromESQM(StructuredRecord data) {
        DynamicFlowKey dynamicFlowKey = new DynamicFlowKey()
                .setSrcIpAddr(data.getString("srcIpAddr"))
                .setDstIpAddr(data.getString("dstIpAddr"))
                .setSrcPort(data.getInt("srcPort"))
                .setDstPort(data.getInt("dstPort"))
                .setProtocol(data.getInt("protocol"))
                .setSrcMask(DEFAULT_MASK)
                .setDstMask(DEFAULT_MASK);

        // The id is set last because getEsqmId reads the fields set above.
        return dynamicFlowKey.setId(dynamicFlowKey.getEsqmId());
    }

    private static void addIp2Keys(List<Long> keyValues, String ip) {
        try {
            byte[] bytes = InetAddress.getByName(ip).getAddress();
            if (bytes.length == IPV4_LEN) {
                keyValues.add(UnsignedInts.toLong(Ints.fromByteArray(bytes)));
            } else if (bytes.length == IPV6_LEN) {
                keyValues.add(Longs.fromByteArray(Arrays.copyOfRange(bytes, 0, IPV6_HALF_LEN))); //[0, 8)
                keyValues.add(Longs.fromByteArray(Arrays.copyOfRange(bytes, IPV6_HALF_LEN, IPV6_LEN))); //[8, 16)
            } else {
                LOGGER.warn("{} not a ip", ip);
            }
        } catch (UnknownHostException e) {
            LOGGER.warn("{} not a ip", ip);
        }
    }

    public static DynamicFlowKey fromIfit(StructuredRecord data) {
        DynamicFlowKey dynamicFlowKey = new DynamicFlowKey()
                .setSrcIpAddr(data.getString("sourceIp"))
                .setDstIpAddr(data.getString("destinationIp"))
                .setSrcPort(data.getInt("sourcePort"))
                .setDstPort(data.getInt("destinationPort"))
                .setProtocol(data.getInt("protocol"))
                .setSrcMask(data.getInt("sourceMask"))
                .setDstMask(data.getInt("destinationMask"))
                .setFlowId(data.getLong("flowId"))
                .setNeId(data.getString("resId"))
                .setIfIndex(data.getLong("ifIndex"))
                .setDscp(data.getInt("dscp"))
                .setVlan(data.getInt("vlan"))
                .setVrf(data.getString("vpnName"));

        // The IFIT id covers more fields than the ESQM id, so the two forms never share the same
        // key list layout.
        return dynamicFlowKey.setId(dynamicFlowKey.getIpranIfitId());
    }

    public String getEsqmId() {
        return IDGenerator.genId(getEsqmKeys());
    }

    // The order is fixed (source IP, destination IP, source port, destination port, protocol);
    // changing it changes every generated id.
    private List<Long> getEsqmKeys() {
        List<Long> keyValues = new ArrayList<>();
        addIp2Keys(keyValues, srcIpAddr);
        addIp2Keys(keyValues, dstIpAddr);
        // UnsignedInts.toLong maps a negative int into 0 to 2^32-1, so every list value is
        // non-negative.
        keyValues.add(UnsignedInts.toLong(srcPort));
        keyValues.add(UnsignedInts.toLong(dstPort));
        keyValues.add(UnsignedInts.toLong(protocol));
        return keyValues;
    }

    private String getIpranIfitId() {
        List<Long> keyValues = getEsqmKeys();
        keyValues.add(UnsignedInts.toLong(srcMask));
        keyValues.add(UnsignedInts.toLong(dstMask));
        // neId must be numeric: Long.parseLong throws NumberFormatException for a null or
        // non-numeric resId.
        keyValues.add(Long.parseLong(neId));
        keyValues.add(ifIndex);
        // A null dscp or vlan counts as 0, so a missing value and an explicit 0 give the same id.
        keyValues.add(dscp==null?0:UnsignedInts.toLong(dscp));
        keyValues.add(vlan == null?0:UnsignedInts.toLong(vlan));

        // A null vrf is joined as the text "null" by string concatenation.
        return IDGenerator.genId(keyValues) + "_" + vrf;
    }

    public boolean isSctp() {
        // 132 is the IANA protocol number for SCTP.
        return getProtocol() == 132;
    }

}
