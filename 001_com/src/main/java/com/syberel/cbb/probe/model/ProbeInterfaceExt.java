/*
 * Extended interface settings covering addressing, PPPoE, VLAN and DHCP option 60/82 values, plus
 * passive and up/down grouping. Bean Validation checks them when a ProbeInterface is validated.
 * Lombok generates the accessors, and the clear methods use them to reset one group of settings at
 * a time. clearPppoeAttr and clearDhcpAtrr each call two narrower resets.
 */
package com.syberel.cbb.probe.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.persistence.SqmEntity;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@SqmEntity
@Data
public class ProbeInterfaceExt
{
    public static final int DEFAULT_VENDORID = 3561;

    private long id;

    @Pattern(regexp = "^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")
    private String gateway;

    @Pattern(regexp = "^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")
    private String physicalAddress;

    @Pattern(regexp = "^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")
    private String dnsAddress;

    private EnumIPAddrMode ipAddrMode;

    // PPPOE
    private String pppoeUser;

    private String pppoePwd;

    /**
     * 0-4094 is the 12-bit VLAN ID range without its top value 4095.
     */
    @Max(4094)
    @Min(0)
    private int vlanID;

    @Max(4094)
    @Min(0)
    private int providerVlanId;

    /**
     * New instances start ACTIVE; the up/down mode likewise starts at NONECONFIG, and both group
     * numbers start at -1.
     */
    private EnumIfMode ifMode = EnumIfMode.ACTIVE;

    @Length(max = 64)
    private String option60Value;

    public void clearPppoeAttr()
    {
        this.setPppoeUser("");
        this.setPppoePwd("");
        this.clearPppoeVendor();
    }

    public void clearDhcpAtrr()
    {
        this.clearDhcpOption60();
        this.clearDhcpOpt82();
    }

    public void clearDhcpOption60()
    {
        this.setOption60Value("");
        this.setOption60ValueEnabled(false);
        this.setDhcpDataType(null);
    }

    public void clearDhcpOpt82()
    {
        this.setOption82Tag(false);
        this.setOpt82Subopt1("");
        this.setOpt82Subopt2("");
    }

    public void clearPppoeVendor()
    {
        this.setVendorspectag(false);
        this.setSubopt1("");
        this.setSubopt2("");
        // Resets the vendor id to 0, the lowest value the @Min bound on vendorid allows.
        this.setVendorid(0);
    }

    private EnumDuplexStatus duplexStatus;

    // vendor specified
    private boolean vendorspectag;

    @Length(max = 67)
    private String subopt1;

    @Length(max = 67)
    private String subopt2;

    /**
     * 16777215 is 2^24 - 1, so the vendor id fits in three bytes.
     */
    @Max(16777215)
    @Min(0)
    private int vendorid;

    private EnumDhcpDataTransmissionType dhcpDataType;

    private boolean option60ValueEnabled;

    // dhcp opt 82
    private boolean option82Tag;

    @Length(max = 67)
    private String opt82Subopt1;

    @Length(max = 67)
    private String opt82Subopt2;

    private EnumIfPassiveMode passiveMode;

    private EnumIfVlanDifferentiated vlanDifferentiated;

    /**
     * 被动探测组ID, 为-1代表无效
     */
    private long passiveGroupId = -1;

    /**
     * Up/Down配置方式
     */
    @JsonProperty("IfUpDownMode")
    private EnumIfUpDownMode ifUpDownMode = EnumIfUpDownMode.NONECONFIG;

    /**
     * Up/Down接口组号, 为-1代表无效
     */
    @JsonProperty("IfGroupNum")
    private int ifGroupNum = -1;
}
