/*
 * Creates TWAMP test tasks for network element, PTN, probe and VPN requests, and deploys saved
 * tasks by id. Each create method checks the destination and the threshold template and, on a
 * matching install path, runs a JavaScript validator. It then flattens source and destinations
 * into lists of maps in a TestVo and saves that as a TWAMP test through TestUtils.saveTest. The NE
 * and probe paths first let invSupplementer fill in the source and destination objects.
 * setDestDeviceType tags each destination group with a targetDeviceType, but raw IPs are added
 * untagged. createOnVPN calls createOnNE once per VPN entry.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TwampMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestNEReflector;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestPTNReflector;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampDestProbeReflector;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampNEParams;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnNE;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnPTN;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnProbe;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampOnVPN;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampPTNParams;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.validate.ValidateUtil;
import com.syberel.app.network.adaptor.InvSupplementer;
import com.syberel.app.network.impl.TestUtils;
import com.syberel.app.network.testmgr.inf.ITestMgrService;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 创建twamp任务
 * 
 */
@Component
public class TwampMgrDelegateImpl implements TwampMgrDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampMgrDelegateImpl.class);

    /**
     * Script validation runs only when validateJsPath, built from the environment's OSS root and
     * app name, equals this exact path. On any other install the JavaScript checks are skipped.
     */
    private static final String VALID_PATH = "/opt/oss/NCE/apps/SQMIpranService/webapps/sqmipranwebsite/js/validate";

    /**
     * Built once per instance. The leading separators come from File.separatorChar while the tail
     * is a literal slash path, so a match with VALID_PATH is only possible where the separator is
     * a slash.
     */
    private final String validateJsPath = (DefaultEnvUtil.getOssRoot() + File.separatorChar + "apps"
            + File.separatorChar + DefaultEnvUtil.getAppName() + "/webapps/sqmipranwebsite/js/validate");

    @Autowired
    private InvSupplementer invSupplementer;

    @Autowired
    private ITestMgrService service;

    /**
     * A null VPN list yields a success result with nothing created. Every entry's L3VPN service
     * name is HTML-unescaped and supplied before the first createOnNE call.
     */
    public OperationResult createOnVPN(HttpContext context, TwampOnVPN vo) throws ServiceException {
        OperationResult operationResult = new OperationResult();
        boolean isSuccess = true;
        if (vo.getVpn() != null) {
            List<TwampNEParams> list = vo.getVpn().stream().map(TwampOnNE::getParam).collect(Collectors.toList());
            if (!CollectionUtil.isEmpty(list)) {
                for (TwampNEParams l3vpn : list) {
                    l3vpn.setL3VpnServiceName(StringEscapeUtils.unescapeHtml(l3vpn.getL3VpnServiceName()));
                }
            }
            invSupplementer.supplyL3vpnService(list);
            // Entries are created one at a time, and the loop stops at the first failure,
            // returning that failure's message and args. Tests already saved for earlier entries
            // are not undone here.
            for (TwampOnNE twampOnNe : vo.getVpn()) {
                OperationResult result = createOnNE(context, twampOnNe);
                if (!result.getSuccess()) {
                    isSuccess = false;
                    operationResult.setSuccess(isSuccess);
                    operationResult.setMsg(result.getMsg());
                    operationResult.setArgs(result.getArgs());
                    return operationResult;
                }
            }
        }

        operationResult.setSuccess(isSuccess);
        return operationResult;
    }

    /**
     * idArray is a JSON array of test ids, such as [1,2]. It is parsed into Long[] and handed to
     * the test manager service together with the request context.
     */
    public void deploy(HttpContext context, String idArray) throws ServiceException {
        service.deploy(JsonUtil.fromJson(idArray, Long[].class), context);
    }

    @Override
    public OperationResult createOnNE(HttpContext context, TwampOnNE twampOnNe) throws ServiceException {
        TwampDestNEReflector dest = twampOnNe.getDest();
        if (dest == null) {
            LOGGER.error("dest is null when createOnNE");
            return new OperationResult(false, "");
        }
        // The supply calls run before objs2List turns src and dest into maps, so whatever they set
        // on those objects ends up in the saved test. ATN and third-party destinations are
        // supplied with the test parameters, and the IGP link is supplied from the source and the
        // ATN destinations.
        invSupplementer.supplySrcNeInterface(twampOnNe.getSrc(), twampOnNe.getParam());
        invSupplementer.supplyDstNodeb(dest.getNodebs());

        invSupplementer.supplyDstRtnInterface(dest.getRtns());
        invSupplementer.supplyDstNeInterface(dest.getAtns(), twampOnNe.getParam());
        invSupplementer.supplyDstNeInterface(dest.getThirdPartys(), twampOnNe.getParam());
        invSupplementer.supplyDstRawIp(dest.getRawips());
        invSupplementer.supplyIgpLink(twampOnNe.getSrc(), dest.getAtns());

        // 验证阈值模板是否存在
        TestUtils.validateThresholdTemplate(twampOnNe.getParam().getThresholdTemplateId());
        if (VALID_PATH.equals(validateJsPath)) {
            ValidateUtil.validateUseJs(validateJsPath + "/validateTwampOnNe.js", "validateNe", twampOnNe);
        }
        TestVo vo = new TestVo();
        vo.setSrcDevices(TestUtils.objs2List(twampOnNe.getSrc()));
        TestUtils.setSrcDeviceType(vo, EnumProbeClass.NE);
        List<Map<String, String>> dests = new ArrayList<>(0);
        // Raw IP destinations are added without a targetDeviceType; the other groups are tagged by
        // setDestDeviceType.
        dests.addAll(TestUtils.objs2List(dest.getRawips()));
        dests.addAll(setDestDeviceType(dest.getNodebs(), EnumTargetDeviceType.NODEB));
        dests.addAll(setDestDeviceType(dest.getAtns(), EnumTargetDeviceType.NE));
        dests.addAll(setDestDeviceType(dest.getRtns(), EnumTargetDeviceType.RTN));
        dests.addAll(setDestDeviceType(dest.getThirdPartys(), EnumTargetDeviceType.THIRD_PARTY));
        vo.setTargetAdds(dests);
        vo.setTestExt(TestUtils.obj2Map(twampOnNe.getParam()));
        vo.setNickName(twampOnNe.getParam().getNickName());
        // The sender type is mapped through its string form with Enum.valueOf. That throws
        // IllegalArgumentException when EnumSenderType has no constant of that name.
        vo.setSenderType(EnumSenderType.valueOf(twampOnNe.getParam().getSenderType().toString()));
        vo.setCreateTime(System.currentTimeMillis());
        return TestUtils.saveTest(EnumTestType.TWAMP, vo, context);
    }

    /**
     * Unlike createOnNE, this makes no invSupplementer call, so the source and destination objects
     * are saved as received.
     */
    public OperationResult createOnPTN(HttpContext context, TwampOnPTN twampOnPtn) throws ServiceException {
        TwampDestPTNReflector dest = twampOnPtn.getDest();
        if (dest == null) {
            LOGGER.error("dest is null");
            return new OperationResult(false, "");
        }
        // 验证阈值模板是否存在
        TestUtils.validateThresholdTemplate(twampOnPtn.getParam().getThresholdTemplateId());

        if (VALID_PATH.equals(validateJsPath)) {
            ValidateUtil.validateUseJs(validateJsPath + "/validateTwampOnPTN.js", "validatePTN", twampOnPtn);
        }
        TestVo vo = new TestVo();
        vo.setSrcDevices(TestUtils.objs2List(twampOnPtn.getSrc()));
        TestUtils.setSrcDeviceType(vo, EnumProbeClass.NE);
        List<Map<String, String>> dests = new ArrayList<>(0);
        dests.addAll(setDestDeviceType(dest.getNodebs(), EnumTargetDeviceType.NODEB));
        dests.addAll(TestUtils.objs2List(dest.getRawips()));
        dests.addAll(setDestDeviceType(dest.getL3ptn79s(), EnumTargetDeviceType.PTN79));
        dests.addAll(setDestDeviceType(dest.getL3ptn69s(), EnumTargetDeviceType.PTN69));
        dests.addAll(setDestDeviceType(dest.getL3ptn69Lights(), EnumTargetDeviceType.PTN6900));
        dests.addAll(setDestDeviceType(dest.getPtn99s(), EnumTargetDeviceType.PTN99));
        // L3 and L2 PTN79 destinations both get the PTN79 type.
        dests.addAll(setDestDeviceType(dest.getL2ptn79s(), EnumTargetDeviceType.PTN79));
        dests.addAll(setDestDeviceType(dest.getL2VPNs(), EnumTargetDeviceType.L2PTN));
        dests.addAll(setDestDeviceType(dest.getL3VPNTMPLSs(), EnumTargetDeviceType.L3PTN_TMPLS));
        dests.addAll(setDestDeviceType(dest.getL3VPNTMPLSMPLSTPs(), EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP));
        dests.addAll(setDestDeviceType(dest.getRtns(), EnumTargetDeviceType.RTN));
        vo.setTargetAdds(dests);
        // testExt is built here, before the BIGFLOW rewrite below, which is why that rewrite
        // writes twampPeriod into testExt directly.
        vo.setTestExt(TestUtils.obj2Map(twampOnPtn.getParam()));
        vo.setNickName(twampOnPtn.getParam().getNickName());
        vo.setCreateTime(System.currentTimeMillis());
        // A BIGFLOW request is saved as ONDEMAND with period ZERO_POINT_ONE. The sender type is
        // read only after this block, so vo gets ONDEMAND.
        if (twampOnPtn.getParam().getSenderType() == TwampPTNParams.SenderTypeEnum.BIGFLOW) {
            twampOnPtn.getParam().setSenderType(TwampPTNParams.SenderTypeEnum.ONDEMAND);
            twampOnPtn.getParam().setTwampPeriod(TwampPTNParams.TwampPeriodEnum.ZERO_POINT_ONE);
            vo.getTestExt().put("twampPeriod", "ZERO_POINT_ONE");
        }
        vo.setSenderType(EnumSenderType.valueOf(twampOnPtn.getParam().getSenderType().toString()));
        return TestUtils.saveTest(EnumTestType.TWAMP, vo, context);
    }

    /**
     * Here the threshold template check and script validation run before the null-dest check, the
     * reverse of the order in createOnNE and createOnPTN.
     */
    public OperationResult createOnProbe(HttpContext context, TwampOnProbe twampOnProbe) throws ServiceException {
        // 验证阈值模板是否存在
        TestUtils.validateThresholdTemplate(twampOnProbe.getParam().getThresholdTemplateId());
        if (VALID_PATH.equals(validateJsPath)) {
            ValidateUtil.validateUseJs(validateJsPath + "/validateTwampOnProbe.js", "validateProbe", twampOnProbe);
        }
        TwampDestProbeReflector dest = twampOnProbe.getDest();
        if (dest == null) {
            LOGGER.error("dest is null");
            return new OperationResult(false, "");
        }
        // Probe sources and NQA-server destinations have their own supply calls. ATN destinations
        // are supplied with null in place of test parameters.
        invSupplementer.supplySrcProbeInterface(twampOnProbe.getSrc());
        invSupplementer.supplyDstNodeb(dest.getNodebs());
        invSupplementer.supplyDstNqaServer(dest.getProbes());

        invSupplementer.supplyDstRtnInterface(dest.getRtns());
        invSupplementer.supplyDstNeInterface(dest.getAtns(), null);
        invSupplementer.supplyDstRawIp(dest.getRawips());

        TestVo vo = new TestVo();
        vo.setSrcDevices(TestUtils.objs2List(twampOnProbe.getSrc()));
        // The source type is NEU200 here, where the NE and PTN paths use NE.
        TestUtils.setSrcDeviceType(vo, EnumProbeClass.NEU200);
        List<Map<String, String>> dests = new ArrayList<>(0);
        dests.addAll(setDestDeviceType(dest.getAtns(), EnumTargetDeviceType.NE));
        dests.addAll(setDestDeviceType(dest.getProbes(), EnumTargetDeviceType.NEU));
        dests.addAll(setDestDeviceType(dest.getNodebs(), EnumTargetDeviceType.NODEB));
        dests.addAll(TestUtils.objs2List(dest.getRawips()));
        dests.addAll(setDestDeviceType(dest.getL3ptn79s(), EnumTargetDeviceType.PTN79));
        dests.addAll(setDestDeviceType(dest.getPtn99s(), EnumTargetDeviceType.PTN99));
        dests.addAll(setDestDeviceType(dest.getL2ptn79s(), EnumTargetDeviceType.PTN79));
        dests.addAll(setDestDeviceType(dest.getL3ptn69s(), EnumTargetDeviceType.PTN69));
        dests.addAll(setDestDeviceType(dest.getL3ptn69Lights(), EnumTargetDeviceType.PTN6900));
        dests.addAll(setDestDeviceType(dest.getL2VPNs(), EnumTargetDeviceType.L2PTN));
        dests.addAll(setDestDeviceType(dest.getL3VPNTMPLSs(), EnumTargetDeviceType.L3PTN_TMPLS));
        dests.addAll(setDestDeviceType(dest.getL3VPNTMPLSMPLSTPs(), EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP));
        dests.addAll(setDestDeviceType(dest.getRtns(), EnumTargetDeviceType.RTN));
        vo.setTargetAdds(dests);
        vo.setTestExt(TestUtils.obj2Map(twampOnProbe.getParam()));
        vo.setNickName(twampOnProbe.getParam().getNickName());
        vo.setSenderType(EnumSenderType.valueOf(twampOnProbe.getParam().getSenderType().toString()));
        // Only the probe path copies testFlag into the TestVo.
        vo.setTestFlag(twampOnProbe.getParam().getTestFlag());
        vo.setCreateTime(System.currentTimeMillis());
        return TestUtils.saveTest(EnumTestType.TWAMP, vo, context);
    }

    /**
     * 设定对端类型
     *
     * @param objs
     *            对端对象
     * @param targetType
     *            对端类型
     * @return List
     */
    private List<Map<String, String>> setDestDeviceType(List objs, EnumTargetDeviceType targetType) {
        // Converts the objects with objs2List, then puts the target type's string form under
        // targetDeviceType in each resulting map, replacing any value already stored under that
        // key.
        List<Map<String, String>> dest = TestUtils.objs2List(objs);
        for (Map<String, String> src : dest) {
            src.put("targetDeviceType", targetType.toString());
        }
        return dest;
    }

}
