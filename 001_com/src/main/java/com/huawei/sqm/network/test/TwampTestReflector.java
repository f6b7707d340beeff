package com.huawei.sqm.network.test;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.util.JsonUtil;

import java.util.Arrays;
import java.util.Locale;

import lombok.Data;

/**
 * A TWAMP reflector (responder) on a target device: where it listens and for which sender.
 */
@SqmEntity
@Data
public class TwampTestReflector {
    private long id;

    private String targetDeviceType;

    private String localId;

    private String localName;

    private String localIp;

    private String localIpType;

    private int localPort;

    private String remoteIp;

    private int remotePort;

    private String vpn;

    private String infName;

    private int ifIndex;

    private int responderId;

    private int antiLoop;

    private String serviceName;

    private String twampInstanceId;

    private String deployStatus;

    private String ownerId;

    private String simplestNorthTestcaseId;

    private String detail;

    private String detailArgs;

    private Integer controlSessionTime;

    private Integer testSessionTime;

    /**
     * Records the outcome of a deployment step: its message key and arguments, or nothing when it
     * succeeded.
     *
     * @param result outcome
     */
    public void modifyDetailInfo(OperationResult result) {
        if (result == null || result.isSuccess()) {
            this.detail = null;
            this.detailArgs = null;
        } else {
            this.detail = result.getMsg();
            this.detailArgs = result.getArgs() == null ? null : JsonUtil.toJson(Arrays.asList(result.getArgs()));
        }
    }

    /**
     * The arguments that name this reflector in messages: device name, address, port.
     *
     * @return arguments
     */
    public String[] listArgs() {
        return new String[] {localName, localIp, String.valueOf(localPort)};
    }

    /**
     * Sets the address family ("IPV4" or "IPV6") of the local address.
     */
    public void setIPAddressTypes() {
        if (localIp == null) {
            this.localIpType = null;
            return;
        }
        String ip = localIp.trim().toUpperCase(Locale.ROOT);
        if (com.huawei.sqm.common.IPAddress.isIPv4Address(ip)) {
            this.localIpType = "IPV4";
        } else {
            this.localIpType = com.huawei.sqm.common.IPAddress.isIPv6Address(ip) ? "IPV6" : null;
        }
    }
}
