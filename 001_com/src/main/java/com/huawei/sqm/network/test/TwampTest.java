/*
 * Defines a TWAMP test as a stored entity built on IPNetWorkTest. Each new instance marks itself
 * as a TWAMP test, and its advanced parameters are read back as a TwampTestExt.
 */
package com.huawei.sqm.network.test;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmTransient;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A TWAMP test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class TwampTest extends IPNetWorkTest {
    public TwampTest() {
        // Set in the constructor so that every instance carries the TWAMP type before any setter
        // is called.
        setTestType(com.huawei.sqm.common.EnumTestType.TWAMP);
    }

    private String linkServiceID;

    private EnumDataAcquisitionProtocol dataAcquisitionProtocol;

    private String telemetryStatus;

    private int ifIndex;

    private long reflectorId;

    private String reflectorStatus;

    private long srcTestId;

    private EnumTestStatus srcTestStatus;

    private String domainSrcTestUuid;

    private String srcDeviceUuid;

    private String srcDeviceOwnerId;

    private String targetDeviceUuid;

    private String targetDeviceOwnerId;

    private String simplestNorthTestcaseId;

    private String testFlag;

    /**
     * Neither stored nor written to JSON, so a loaded or deserialized test has null here until
     * something sets it.
     */
    @SqmTransient
    @JsonIgnore
    private Device targetDevice;

    @Override
    public TwampTestExt getTestExt() {
        TestExt ext = super.getTestExt();
        // Returns null rather than throwing when the extension is absent or is another TestExt
        // type.
        return ext instanceof TwampTestExt ? (TwampTestExt) ext : null;
    }
}
