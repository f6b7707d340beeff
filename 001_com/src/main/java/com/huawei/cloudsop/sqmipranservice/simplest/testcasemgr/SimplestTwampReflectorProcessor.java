/*
 * Creates and deletes TWAMP reflectors for simplified northbound testcases. batchCreate gathers
 * the reflector interface ids of the testcases that have a reflector and looks up those interfaces
 * in one inventory query. It then builds one TwampTestReflector per testcase with genReflector and
 * hands it to the reflector manager chosen by its target device type. batchDelete runs the
 * parent's delete first, then removes the reflectors through the cross-test reflector delegate.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranservice.delegate.TwampCrossTestReflectorResourceDelegate;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model.TestcaseOperateInput;
import com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls.SimplestTestcaseCovertUtil;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.sqmipranservice.model.Reflector;
import com.syberel.sqmipranservice.model.TwampTestcase;
import com.syberel.srv.network.testmgr.mgr.TwampReflectorMgrFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Turns simplified TWAMP testcases without a sender into reflectors on the NE of the reflector's
 * interface, kept with the north testcase id; their deploy status is the testcase status.
 */
public class SimplestTwampReflectorProcessor extends SimplestTestcaseProcessor {
    private static final Logger LOG = OssLogFactory.getLogger(SimplestTwampReflectorProcessor.class);

    @Autowired
    private TwampReflectorMgrFactory twampReflectorMgrFactory;

    @Autowired
    private TwampCrossTestReflectorResourceDelegate twampCrossTestReflectorResourceDelegate;

    /**
     * Overrides the parent's status prompt with the deploy-status column name.
     */
    @Override
    String getStatusPrompt() {
        return "DEPLOYSTATUS";
    }

    @Override
    public void batchCreate(HttpContext context, TestcaseOperateInput testcaseInput) {
        // A null testcase list turns the whole create into a no-op.
        Optional.ofNullable(testcaseInput.getTwampTestCases()).ifPresent(list -> {
            Map<String, Object> filter = new HashMap<>();
            // Testcases without a reflector are skipped here and in the loop below. Duplicate
            // interface ids collapse in the set, so each interface is queried once.
            filter.put(COMMON_UUID_PROMPT, list.stream().filter(testcase -> testcase.getReflector() != null)
                .map(testcase -> testcase.getReflector().getReflectorEndpoint().getInterfaceId())
                .collect(Collectors.toSet()));
            // The result is keyed by common uuid, the same value as the reflector's interface id,
            // which genReflector uses for its lookup.
            Map<String, Map<String, Object>> ifInvs = NeInvUtils.getInvsByKeyPromptWithException(
                IPINTERFACE_RES_TYPE_PROMPT, filter, "uuid,showName,commonuuid,devID", COMMON_UUID_PROMPT);
            // Checks that the inventory result is not empty before any reflector is built.
            DataEmptyUtil.notEmpty(ifInvs);
            for (TwampTestcase testcase : list) {
                if (testcase.getReflector() == null) {
                    continue;
                }
                TwampTestReflector reflector = genReflector(testcase, ifInvs);
                // Converts the target device type name set in genReflector back to the enum that
                // selects the manager.
                EnumTargetDeviceType type = EnumTargetDeviceType.valueOf(reflector.getTargetDeviceType());
                // The callback only logs the outcome together with the testcase id. It does not
                // change the loop over the remaining testcases.
                twampReflectorMgrFactory.get(type).deployReflector(reflector, EnumDeployType.CREATE,
                    result -> LOG.warn("[Simplest]End create twamp_reflector {}. OperationResult is {}.",
                        testcase.getTestcaseId(), JsonUtil.toJson(result)));
            }
        });
    }

    /**
     * Builds the reflector from the testcase's endpoint and the matching interface inventory row.
     * The NE uuid and interface name come from inventory; the IP and port come from the testcase.
     */
    private TwampTestReflector genReflector(TwampTestcase testcase, Map<String, Map<String, Object>> ifInvs) {
        Reflector reflector = testcase.getReflector();
        Map<String, Object> ifInv = ifInvs.get(reflector.getReflectorEndpoint().getInterfaceId());
        TwampTestReflector testReflector = new TwampTestReflector();
        // devID is the interface's NE uuid, the same key getSinkDeviceType reads.
        testReflector.setLocalId(DataEmptyUtil.notNullThrowException(ifInv, "devID"));
        testReflector.setInfName(DataEmptyUtil.notNullThrowException(ifInv, "showName"));
        testReflector.setLocalIp(reflector.getReflectorIpAddr());
        testReflector.setIPAddressTypes();
        testReflector.setLocalPort(reflector.getReflectorPort());
        // THIRD_PARTY when the interface's NE product name marks it as third party, otherwise NE.
        // batchCreate uses this name to pick the manager.
        testReflector.setTargetDeviceType(SimplestTestcaseCovertUtil.getSinkDeviceType(ifInv).name());
        // Ties the reflector to its north testcase.
        testReflector.setSimplestNorthTestcaseId(testcase.getTestcaseId());
        return testReflector;
    }

    /**
     * The parent delete runs first. The same id set is then sent to the delegate as a JSON array,
     * for example ids 7 and 9 as [7,9].
     */
    @Override
    void batchDelete(HttpContext context, Set<Long> idSet) {
        super.batchDelete(context, idSet);
        twampCrossTestReflectorResourceDelegate.delPtnReflector(context, JsonUtil.toJson(idSet));
    }
}
