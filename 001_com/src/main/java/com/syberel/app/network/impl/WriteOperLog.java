/*
 * Turns probe test and reflector settings into localized operation-log entries and passes them to
 * OperLogUtils. Each entry's detail text is a block of "label:value" lines, with labels resolved
 * from resource keys through ResourceUtil. writeTemplateOperLog fans an imported template out over
 * every source device and target address, then calls addOperationLog once per pair on a shared
 * pool thread. addReflectorOperLog writes one entry directly on the caller's thread.
 */
package com.syberel.app.network.impl;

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
import com.syberel.app.network.vo.TestLogVo;
import com.utraffic.cbb.common.log.LogLevel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;

public final class WriteOperLog {
    /**
     * Static pool of 10 threads shared by all calls. writeTemplateOperLog only queues work here
     * and returns before any entry is written, so failures inside the task never reach its caller.
     */
    private static final ExecutorService OPERLOGEXE = SQMExecutors.newFixedThreadPool(10, "WriteOperLog");

    /**
     * Each detail line is label, colon, value and the platform line separator from %n: label
     * "Target" with value "abc" gives "Target:abc" and a newline. Locale.ROOT keeps this layout
     * independent of the default locale.
     */
    private static final String OP_LOG_FORMAT = "%s:%s%n";

    /**
     * This is only the initial capacity of the detail buffer; longer text still grows the builder
     * and is not cut.
     */
    private static final int MSG_LENGTH = 1000;

    private WriteOperLog() {
    }

    /**
     * paraMap must be non-null. Any of its four keys may be absent, and a missing value is passed
     * on as null or formatted as "null".
     */
    public static void addOperationLog(
        String loginAddress, String userName, Map<String, String> paraMap, TestLogVo tLogVo) {
        if (null == tLogVo) {
            throw new IllegalArgumentException("TestLogVo canot be null");
        }

        // Only the text "false", in any case, marks the operation failed; null, "true" or any
        // other text logs it as successful.
        String successed = paraMap.get("successed");
        String operName = paraMap.get("operName");
        String actionName = paraMap.get("actionName");
        String testType = paraMap.get("testType");

        boolean isSuccessful = true;
        if ("false".equalsIgnoreCase(successed)) {
            isSuccessful = false;
        }

        // write operation log
        Locale loc = ResourceUtil.getRequestLocale();
        // A missing testType yields the key "com.syberel.app.network.null".
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network." + testType, loc);
        String senderType = ResourceUtil.getMessage("com.syberel.app.probe.testType", loc);
        String nickName = ResourceUtil.getMessage("com.syberel.app.network.nickName", loc);

        String srcDeviceName = ResourceUtil.getMessage("R3020.P1020", loc);
        String srcDeviceIFName = ResourceUtil.getMessage("R3020.P1006", loc);
        String srcDeviceIP = ResourceUtil.getMessage("R3020.P1011", loc);

        String targetName = ResourceUtil.getMessage("R3020.P1007", loc);
        String targetAddress = ResourceUtil.getMessage("R3020.P1008", loc);

        StringBuilder detailMsg = new StringBuilder(MSG_LENGTH);

        // The nickname line appears only when the nickname is non-empty. Every other line is
        // always written, showing "null" for missing values.
        if (!StringUtils.isEmpty(tLogVo.getNickName())) {
            detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, nickName, tLogVo.getNickName()));
        }
        detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, actionName, sourceName));
        // The default text is "needs" and CONTINUAL senders get "continued". Big flow is checked
        // last, so it overrides both: a CONTINUAL big-flow test logs as big flow, at RISK level
        // instead of MINOR.
        String sType = ResourceUtil.getMessage("com.syberel.app.network.needs", loc);
        if (tLogVo.getSenderType() == EnumSenderType.CONTINUAL) {
            sType = ResourceUtil.getMessage("com.syberel.app.network.continued", loc);
        }
        if (tLogVo.isBigFlow()) {
            sType = ResourceUtil.getMessage("com.syberel.app.network.bigflow", loc);
        }
        detailMsg.append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderType, sType))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceName, tLogVo.getSrcDeviceName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceIFName, tLogVo.getSrcDeviceIFName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, srcDeviceIP, tLogVo.getSourceAddress()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, tLogVo.getTargetName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetAddress, tLogVo.getTargetAddress()));

        LogLevel level = tLogVo.isBigFlow() ? LogLevel.RISK : LogLevel.MINOR;
        OperLogUtils.writeLog(level,
                new OperLogParams(loginAddress, userName, operName, sourceName, detailMsg.toString()), isSuccessful);
    }

    /**
     * write reflector operation log.
     *
     * @param   context  HttpContext
     * @param   success  Boolean
     * @param   reflector  TwampTestReflector
     * @param   opName  String
     */
    public static void addReflectorOperLog(
       HttpContext context, Boolean success, TwampTestReflector reflector, String opName) {
        // Labels here come from ResourceUtil.getMessage without an explicit locale, unlike
        // addOperationLog. reflector must be non-null.
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.neReflector");
        String targetDeviceType = reflector.getTargetDeviceType();
        // sender
        String senderAddress = ResourceUtil.getMessage("com.syberel.app.network.senderAddress");
        String senderPort = ResourceUtil.getMessage("com.syberel.app.network.senderPort");
        // reflect
        String reflectAddress = ResourceUtil.getMessage("com.syberel.app.network.reflectAddress");
        String reflectPort = ResourceUtil.getMessage("com.syberel.app.network.reflectPort");
        String targetType = ResourceUtil.getMessage("com.syberel.app.network.targetType");

        String purposeInterfaceName = ResourceUtil.getMessage("com.syberel.app.network.purposeInterfaceName");
        String targetName = ResourceUtil.getMessage("com.syberel.app.network.targetName");

        // antiloop check
        String loopCheck = ResourceUtil.getMessage("com.syberel.app.network.loopCheck");
        // An anti-loop value of 0 logs the "no" text; any other value logs "yes".
        String loopCheckValue =
                0 == reflector.getAntiLoop()
                        ? ResourceUtil.getMessage("com.syberel.app.network.nodeb.no")
                        : ResourceUtil.getMessage("com.syberel.app.network.nodeb.yes");

        String pwe3ServiceName = ResourceUtil.getMessage("com.syberel.app.network.pwe3ServiceName");
        String vrfName = ResourceUtil.getMessage("com.syberel.app.network.vrfName");


        // Every device type gets these six lines: type, sender (remote) address and port,
        // reflector (local) address and port, and the anti-loop flag.
        StringBuilder sb = new StringBuilder()
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetType, targetDeviceType))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderAddress, String.valueOf(reflector.getRemoteIp())))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, senderPort, String.valueOf(reflector.getRemotePort())))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, reflectAddress, reflector.getLocalIp()))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, reflectPort, String.valueOf(reflector.getLocalPort())))
            .append(String.format(Locale.ROOT, OP_LOG_FORMAT, loopCheck, loopCheckValue));

        // Extra lines depend on the exact device-type string. PTN79 adds interface and target
        // name; L2PTN and L3PTN_TMPLS also add service name. L3PTN_TMPLS_MPLS_TP adds target name,
        // service name and VRF. ATN adds the VRF only when the VPN is non-empty. Any other type,
        // including null, keeps only the common lines.
        if ("PTN79".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, purposeInterfaceName, reflector.getInfName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()));
        } else if ("L2PTN".equals(reflector.getTargetDeviceType()) ||
               "L3PTN_TMPLS".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, purposeInterfaceName, reflector.getInfName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, pwe3ServiceName, reflector.getServiceName()));
        } else if ("L3PTN_TMPLS_MPLS_TP".equals(reflector.getTargetDeviceType())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, targetName, reflector.getLocalName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, pwe3ServiceName, reflector.getServiceName()))
                .append(String.format(Locale.ROOT, OP_LOG_FORMAT, vrfName, reflector.getVpn()));
        } else if ("ATN".equals(reflector.getTargetDeviceType()) && StringUtils.isNotEmpty(reflector.getVpn())) {
            sb.append(String.format(Locale.ROOT, OP_LOG_FORMAT, vrfName, reflector.getVpn()));
        }

        OperLogUtils.writeLog(context, success, opName, sourceName, sb.toString());
    }

    /**
     * vo must hold a non-empty source device list. testType supplies both the message-key suffix
     * and the testType parameter of each entry.
     */
    public static void writeTemplateOperLog(
        String loginAddress, String userName, TestVo vo, EnumTestType testType, boolean isSuccess) {
        // The locale is read on the calling thread before the task is queued, so every entry the
        // pool thread writes uses the caller's locale.
        Locale loc = ResourceUtil.getRequestLocale();
        OPERLOGEXE.execute(() -> {
            // The key joins the first source device's srcDeviceType and the test type name: "A"
            // and "B" give "com.syberel.app.network.importAB". An empty device list or a type that
            // is not an EnumProbeClass constant throws inside the task, so nothing is logged.
            String sourceName = ResourceUtil.getMessage(String.format(Locale.ROOT, "com.syberel.app.network.import%s%s",
                    EnumProbeClass.valueOf(vo.getSrcDevices().get(0).get("srcDeviceType")).name(),
                    testType.getName()), loc);

            // The nested loops form a cross product: 2 source devices and 3 targets write 6
            // entries, and an empty target list writes none.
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

                    // isSuccess travels as "true" or "false", which addOperationLog turns back
                    // into a boolean. operName and actionName share the import message.
                    Map<String, String> paraMap = new HashMap<>();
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
