/*
 * Builds localized, multi-line operation-log entries for probe tests and TWAMP reflectors and
 * passes them to OperLogUtils. Each detail line is a resource-bundle label and a value joined by
 * OP_LOG_FORMAT. addOperationLog and addReflectorOperLog write one entry synchronously.
 * writeTemplateOperLog hands an import to a shared thread pool, which calls addOperationLog once
 * per source and target pair of a TestVo.
 */
package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.srv.network.testmgr.vo.TestLogVo;
import com.utraffic.cbb.common.log.LogLevel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;

public final class WriteOperLog {

    /**
     * This is only the builder's initial capacity; longer details still grow the buffer.
     */
    private static final int MSG_LENGTH = 1000;

    /**
     * A static pool of 10 threads shared by all callers; it is created once and not shut down
     * here.
     */
    private static final ExecutorService OPERLOGEXE = SQMExecutors.newFixedThreadPool(10,
        "WriteOperLog");

    /**
     * Each detail line is "label:value" followed by the platform line separator, e.g. "Name:test1"
     * plus a newline.
     */
    private static final String OP_LOG_FORMAT = "%s:%s%n";

    private WriteOperLog() {

    }

    /**
     * 增加操作日志
     *
     * @param loginAddress 登录地址
     * @param userName 用户名
     * @param paraMap 操作参数（successed、operName、actionName、testType）
     * @param tLogVo 测试日志信息
     */
    public static void addOperationLog(String loginAddress, String userName,
        Map<String, String> paraMap, TestLogVo tLogVo) {
        // tLogVo is required; paraMap must also be non-null, or the get calls below throw
        // NullPointerException.
        if (null == tLogVo) {
            throw new IllegalArgumentException("TestLogVo canot be null");
        }

        String successed = paraMap.get("successed");
        String operName = paraMap.get("operName");
        String actionName = paraMap.get("actionName");
        String testType = paraMap.get("testType");

        boolean isSuccessful = true;
        // Only "false", in any case, marks a failure; a missing or other value is logged as
        // success.
        if ("false".equalsIgnoreCase(successed)) {
            isSuccessful = false;
        }

        Locale loc = ResourceUtil.getRequestLocale();
        // 获取测试名称
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType, loc);
        String senderType = ResourceUtil.getMessage("com.syberel.app.probe.testType", loc);
        String nickName = ResourceUtil.getMessage("com.syberel.app.network.nickName", loc);
        // These fixed keys supply the labels for the device and address lines below.
        String srcDeviceName = ResourceUtil.getMessage("R3020.P1020", loc);
        String srcDeviceIFName = ResourceUtil.getMessage("R3020.P1006", loc);
        String srcDeviceIP = ResourceUtil.getMessage("R3020.P1011", loc);
        String targetName = ResourceUtil.getMessage("R3020.P1007", loc);
        String targetAddress = ResourceUtil.getMessage("R3020.P1008", loc);

        // 拼接详细信息
        StringBuilder detailMsg = new StringBuilder(MSG_LENGTH);

        // 追加昵称
        if (!StringUtils.isEmpty(tLogVo.getNickName())) {
            // The nickname line is added only when a nickname is present.
            detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, nickName,
                tLogVo.getNickName()));
        }

        // 追加动作名称
        detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, actionName, sourceName));

        // 获取发包器类型
        String sType = ResourceUtil.getMessage("com.syberel.app.network.needs", loc);
        // Precedence runs big flow, then continual, then the default. A big-flow continual test is
        // labelled big flow.
        if (tLogVo.getSenderType() == EnumSenderType.CONTINUAL) {
            sType = ResourceUtil.getMessage("com.syberel.app.network.continued", loc);
        }
        if (tLogVo.isBigFlow()) {
            sType = ResourceUtil.getMessage("com.syberel.app.network.bigflow", loc);
        }

        // These lines are always appended; a null value is formatted as the text "null".
        detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderType, sType))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceName,
                tLogVo.getSrcDeviceName()))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceIFName,
                tLogVo.getSrcDeviceIFName()))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceIP,
                tLogVo.getSourceAddress()))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName,
                tLogVo.getTargetName()))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetAddress,
                tLogVo.getTargetAddress()));

        // Big-flow operations are logged at RISK level; all others at MINOR.
        LogLevel level = tLogVo.isBigFlow() ? LogLevel.RISK : LogLevel.MINOR;

        OperLogUtils.writeLog(level,
            new OperLogParams(loginAddress, userName,
                operName, sourceName, detailMsg.toString()), isSuccessful);
    }

    /**
     * 反射器操作日志。
     * @param context HttpContext
     * @param success operation result
     * @param reflector Reflector
     * @param opName operation name
     */
    public static void addReflectorOperLog(HttpContext context, Boolean success, TwampTestReflector reflector,
                                           String opName) {
        // These lookups pass no locale, unlike addOperationLog, which uses the request locale.
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.neReflector");
        String targetDeviceType = reflector.getTargetDeviceType();
        String senderAddress = ResourceUtil.getMessage("com.syberel.app.network.senderAddress");
        String senderPort = ResourceUtil.getMessage("com.syberel.app.network.senderPort");
        String reflectAddress = ResourceUtil.getMessage("com.syberel.app.network.reflectAddress");
        String reflectPort = ResourceUtil.getMessage("com.syberel.app.network.reflectPort");
        String targetType = ResourceUtil.getMessage("com.syberel.app.network.targetType");
        String purposeInterfaceName = ResourceUtil.getMessage("com.syberel.app.network.purposeInterfaceName");
        String targetName = ResourceUtil.getMessage("com.syberel.app.network.targetName");
        String loopCheck = ResourceUtil.getMessage("com.syberel.app.network.loopCheck");
        // An antiLoop of 0 is shown as "no"; any other value is shown as "yes".
        String loopCheckValue = 0 == reflector.getAntiLoop() ? ResourceUtil.getMessage("com.syberel.app.network.nodeb.no")
                : ResourceUtil.getMessage("com.syberel.app.network.nodeb.yes");
        String pwe3ServiceName = ResourceUtil.getMessage("com.syberel.app.network.pwe3ServiceName");
        String vrfName = ResourceUtil.getMessage("com.syberel.app.network.vrfName");
        StringBuilder sb = new StringBuilder()
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetType, targetDeviceType))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderAddress, reflector.getRemoteIp()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderPort, reflector.getRemotePort()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, reflectAddress, reflector.getLocalIp()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, reflectPort, reflector.getLocalPort()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, loopCheck, loopCheckValue));

        // Extra lines depend on device type. PTN79 adds interface and name. L2PTN and L3PTN_TMPLS
        // also add the service name. L3PTN_TMPLS_MPLS_TP adds name, service and VRF. ATN adds the
        // VRF only when it is non-empty. Other types add nothing.
        if ("PTN79".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, purposeInterfaceName , reflector.getInfName()))
                    .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()));
        } else if ("L2PTN".equals(reflector.getTargetDeviceType())
                || "L3PTN_TMPLS".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, purposeInterfaceName , reflector.getInfName()))
                    .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()))
                    .append(String.format(Locale.ROOT, OP_LOG_FORMAT, pwe3ServiceName, reflector.getServiceName()));
        } else if ("L3PTN_TMPLS_MPLS_TP".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()))
                    .append(String.format(Locale.ROOT, OP_LOG_FORMAT, pwe3ServiceName, reflector.getServiceName()))
                    .append(String.format(Locale.ROOT, OP_LOG_FORMAT, vrfName, reflector.getVpn()));
        } else if ("ATN".equals(reflector.getTargetDeviceType()) && StringUtils.isNotEmpty(reflector.getVpn())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, vrfName, reflector.getVpn()));
        }
        // The Boolean result is passed through unchanged with the request context.
        OperLogUtils.writeLog(context, success, opName, sourceName, sb.toString());
    }

    /**
     * 导入日志
     *
     * @param loginAddress 登录地址
     * @param userName 用户名
     * @param vo 测试视图对象
     * @param testType 测试类型
     * @param isSuccess 是否成功
     */
    static void writeTemplateOperLog(String loginAddress, String userName, TestVo vo,
        EnumTestType testType, boolean isSuccess) {
        // 采用异步方式导入日志
        OPERLOGEXE.execute(() -> {
            // Runs on a pool thread. Only the first source device's type builds the key, e.g. "NE"
            // with test type "Twamp" gives "com.syberel.app.network.importNETwamp". A type that is not
            // an EnumProbeClass constant throws inside the task, and then no entry is written.
            String sourceName = ResourceUtil.getMessage(String.format(Locale.ROOT,
                "com.syberel.app.network.import%s%s", EnumProbeClass
                    .valueOf(vo.getSrcDevices().get(0).get("srcDeviceType")).name(),
                testType.getName()), ResourceUtil.getRequestLocale());

            // One entry is written per source and target pair, e.g. 2 sources and 3 targets give 6
            // entries. All of them share the label taken from the first source's type.
            for (Map<String, String> srcDevice : vo.getSrcDevices()) {
                for (Map<String, String> targetAdd : vo.getTargetAdds()) {
                    TestLogVo tLogvo = new TestLogVo();
                    tLogvo.setNickName(vo.getNickName());
                    tLogvo.setSenderType(vo.getSenderType());
                    tLogvo.setSrcDeviceName(srcDevice.get("srcDeviceName"));
                    tLogvo.setSrcDeviceIFName(srcDevice.get("srcDeviceIFName"));
                    tLogvo.setSourceAddress(srcDevice.get("sourceAddress"));
                    tLogvo.setTargetName(targetAdd.get("targetName"));
                    tLogvo.setTargetAddress(targetAdd.get("targetAddress"));
                    Map<String, String> paraMap = new HashMap<>();
                    // The same localized import name serves as both operation name and action
                    // name.
                    paraMap.put("successed", String.valueOf(isSuccess));
                    paraMap.put("operName", sourceName);
                    paraMap.put("actionName", sourceName);
                    paraMap.put("testType", testType.getName());
                    addOperationLog(loginAddress, userName, paraMap, tLogvo);
                }
            }
        });
    }
}
