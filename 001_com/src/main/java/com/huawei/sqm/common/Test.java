package com.huawei.sqm.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmTransient;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.util.JsonUtil;

import java.util.Arrays;
import java.util.Locale;

import lombok.Data;

/**
 * A test: what runs, from which source device to which target, and in which state. Each test
 * type stores its tests in a table of its own (TwampTest, IcmpJitterTest, TraceTest); the
 * advanced parameters are the TestExt of the same id.
 */
@Data
public class Test {
    private long id;

    private String name;

    private String nickName;

    private EnumTestType testType;

    @SqmEnumerated(SqmEnumType.STRING)
    private EnumSenderType senderType;

    private EnumTestStatus testStatus;

    private EnumProbeClass srcDeviceType;

    private String srcDeviceId;

    private String srcDeviceName;

    private String srcDeviceIFName;

    private String sourceAddress;

    private String sourceAddressType;

    private String targetName;

    private String targetAddress;

    private String targetAddressType;

    private String vrfName;

    private String ownerId;

    private Integer cycTpGroup;

    private String cycTpName;

    private String area1;

    private String area2;

    private String area3;

    private long createTime;

    /**
     * The i18n key of the last deployment problem, null when there is none.
     */
    private String detail;

    /**
     * The arguments of {@link #detail}, as a JSON array.
     */
    private String detailArgs;

    @SqmTransient
    @JsonIgnore
    private Device srcDevice;

    @SqmTransient
    private TestExt testExt;

    /**
     * Records the outcome of a deployment step: its message key and arguments, or nothing when it
     * succeeded.
     *
     * @param result outcome
     */
    public void modifyDetailInfo(OperationResult result) {
        if (result == null || result.isSuccess()) {
            modifyDetailInfo(null, null);
        } else {
            modifyDetailInfo(result.getMsg(), result.getArgs());
        }
    }

    /**
     * Records a problem's message key and arguments; a null key clears it.
     *
     * @param detailKey message key
     * @param args arguments
     */
    public void modifyDetailInfo(String detailKey, Object[] args) {
        this.detail = detailKey;
        this.detailArgs = detailKey == null || args == null ? null : JsonUtil.toJson(Arrays.asList(args));
    }

    /**
     * The arguments that name this test in messages: source device, source address, target name,
     * target address.
     *
     * @return arguments
     */
    public String[] listArgs() {
        return new String[] {srcDeviceName, sourceAddress, targetName, targetAddress};
    }

    /**
     * Sets the address families ("IPV4" or "IPV6") of the source and target addresses.
     */
    public void setIPAddressTypes() {
        this.sourceAddressType = addressType(sourceAddress);
        this.targetAddressType = addressType(targetAddress);
    }

    /**
     * The family of an address.
     *
     * @param address address text
     * @return "IPV4", "IPV6", or null when the text is no address
     */
    protected static String addressType(String address) {
        if (address == null) {
            return null;
        }
        String a = address.trim().toUpperCase(Locale.ROOT);
        if (IPAddress.isIPv4Address(a)) {
            return "IPV4";
        }
        return IPAddress.isIPv6Address(a) ? "IPV6" : null;
    }
}
