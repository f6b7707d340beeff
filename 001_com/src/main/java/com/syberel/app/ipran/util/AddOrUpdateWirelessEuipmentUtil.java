/*
 * Imports wireless equipment (NodeBs, RNCs and RNC interfaces) by sending REST add or update
 * requests to the IPRAN service and writing one operation-log entry per item. NodeB lists go out
 * in batches of up to 1000. For batch adds, each NodeB's success comes from the result at its
 * index in the returned array; for batch updates, the whole slice succeeds or fails together,
 * depending on whether the call threw. The RNC and RNC-interface methods read the caller's login
 * address and user name from an HttpContext, while the batch methods take them as arguments. Every
 * log entry is queued on one shared single-thread executor.
 */
package com.syberel.app.ipran.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public final class AddOrUpdateWirelessEuipmentUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(AddOrUpdateWirelessEuipmentUtil.class);
    /**
     * Batch size: for example, a list of 2500 NodeBs is sent as the slices [0,1000), [1000,2000)
     * and [2000,2500).
     */
    private static final int CONST_T = 1000;
    /**
     * Timeout argument, passed only to the batch add request.
     */
    private static final int TIME_OUT = 100000;
    /**
     * The source and operation names in the log are built from the same two resource messages and
     * are resolved once, when the class is initialized.
     */
    private static final String SOURCE_NAME =ResourceUtil.getMessage(
            "useroperate.log.import") + ResourceUtil.getMessage("ipran.ipranTest.template");
    private static final String OPERATION_NAME =ResourceUtil.getMessage(
            "useroperate.log.import") + ResourceUtil.getMessage("ipran.ipranTest.template");
    /**
     * Resolved once at class initialization, then used for every detail message no matter which
     * request triggers it.
     */
    private static final Locale LOC = ResourceUtil.getRequestLocale();
    /**
     * A single worker thread, so queued log writes run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService EXECUTOR = SQMExecutors.newFixedThreadPool(1, "log thread");
    /**
     * 禁用外部构造
     */
    private AddOrUpdateWirelessEuipmentUtil() {
    }

    /**
     * 批量update nodeb
     * @param nodebs
     * @param loginAddress
     * @param userName
     */
    public static void updateNodeBs(List<NodeB> nodebs, String loginAddress, String userName) {
        // 分批次调用
        for (int i = 0; i < nodebs.size(); i += CONST_T) {
            // 截取出当前批次的 list 集合
            List<NodeB> subList = nodebs.subList(i, Math.min(i + CONST_T, nodebs.size()));
            // Stays false if the batch PUT throws, which marks every NodeB in this slice as failed
            // in the log; the slice is not retried.
            boolean isSuccess = false;
            try {
                RestSender.putParamWithBody("/rest/svc/sqm_ipran/v1/nodebmgr/batchUpdateNodebs",
                        subList);
                isSuccess = true;
            } catch (ServiceException e) {
                LOGGER.error("update nodeB error", e);
            }
            // One log entry per NodeB, and all of them share the outcome of the single batch call.
            for (NodeB nodeb : subList) {
                // The appended newlines put the name on its own line, then pair the remaining
                // fields: address with control address, negotiate with TWAMP port, and each IP
                // with its interface name.
                String detailInfo = ResourceUtil.getMessage("ipran.updateNodeb.import.detail", 
                        new Object[] {
                                nodeb.getName() + "\n",
                                nodeb.getIpAddr(),
                                nodeb.getControIpAddr() + "\n",
                                nodeb.isNegotiate(),
                                nodeb.getTwampServerPort() + "\n",
                                nodeb.getCsgIp(),
                                nodeb.getCsgIfName() + "\n",
                                nodeb.getRsg1Ip(),
                                nodeb.getRsg1IfName() + "\n",
                                nodeb.getRsg2Ip(),
                                nodeb.getRsg2IfName()
                        }
                        , LOC);
                log(loginAddress, userName, isSuccess, detailInfo);
            }
        }
    }

    /**
     * 打印日志
     * 
     * @param loginAddress
     * @param userName
     * @param isSuccess
     * @param detailInfo
     */
    private static void log(final String loginAddress, final String userName, final boolean isSuccess,
            final String detailInfo) {
        // The write runs on the shared executor, so the caller returns before the log is stored,
        // and an exception thrown by the write does not reach the import loop.
        EXECUTOR.execute(new Runnable() {
            
            @Override
            public void run() {
                OperLogUtils.writeLog(new OperLogParams(loginAddress, userName, OPERATION_NAME, SOURCE_NAME, detailInfo),
                        isSuccess);
            }
        });
    }

    /**
     * 批量增加nodeb
     * @param nodebs
     * @param loginAddress
     * @param userName
     * @param locale
     * @return 成功数量
     */
    public static int addNodeB(List<NodeB> nodebs, String loginAddress, String userName, Locale locale) {
        // Counts the NodeBs that the service reported as successful across all batches; this count
        // is the return value.
        int successCount = 0;
        // Set when any batch result carries the license-limit message; the web prompt is sent
        // once, after all batches, not once per batch.
        boolean isExceedLicenseLimit = false;
        // 分批次调用
        for (int i = 0; i < nodebs.size(); i += CONST_T) {
            // 截取出当前批次的 list 集合
            List<NodeB> subList = nodebs.subList(i, Math.min(i + CONST_T, nodebs.size()));
            // Empty default, so a thrown ServiceException leaves no entries and every NodeB in the
            // slice is counted as failed.
            OperationResult[] results = new OperationResult[0];
            try {
                results = RestSender.postParamWithBody("/rest/svc/sqm_ipran/v1/nodebmgr/batchAddNodebs",
                        subList, OperationResult[].class, TIME_OUT);
            } catch (ServiceException e) {
                LOGGER.error("update nodeB error", e);
            }

            // Index into results, which relies on the service returning one result per NodeB in
            // the order sent; for example, results[2] belongs to the third NodeB of the slice.
            int j = 0;
            for (NodeB nodeb : subList) {
                String detailInfo = ResourceUtil.getMessage("ipran.addNodeb.import.detail",
                        new Object[] {nodeb.getName() + "\n", nodeb.getIpAddr(),
                                nodeb.getControIpAddr() + "\n", nodeb.isNegotiate(),
                                nodeb.getTwampServerPort() + "\n", nodeb.getCsgIp(),
                                nodeb.getCsgIfName() + "\n", nodeb.getRsg1Ip(),
                                nodeb.getRsg1IfName() + "\n", nodeb.getRsg2Ip(),
                                nodeb.getRsg2IfName()},
                        LOC);
                boolean isSuccess = isSuccess(results, j);
                successCount += isSuccess ? 1 : 0;
                log(loginAddress, userName, isSuccess, detailInfo);
                j++;
            }
            for(OperationResult result: results){
                if(!result.isSuccess() && "exceed_license_limit".equals(result.getMsg())){
                    isExceedLicenseLimit = true;
                }
            }
        }
        if(isExceedLicenseLimit){
            // The prompt uses the caller's locale parameter, not the class-wide LOC used for the
            // log details.
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.importNodebExceedLicenseLimit",
                    locale, new Object[]{new Object()});
        }
        return successCount;
    }

    /**
     * Returns false for a null array, an index past the end or a null element; for example, with
     * three results, index 3 gives false.
     */
    private static boolean isSuccess(OperationResult[] results, int i) {
        if (results == null) {
            return false;
        }
        if (i >= results.length) {
            return false;
        }
        OperationResult result = results[i];
        return null != result && result.isSuccess();
    }

    /**
     * 修改rnc
     * @param rnc
     * @param httpContext
     */
    public static void updateRnc(Rnc rnc, HttpContext httpContext) {
        // Success here means only that the PUT did not throw; the response is not inspected.
        boolean isSuccess = false;
        Map<String, Object> param = new HashMap<>();
        param.put("rnc", rnc);
        try {
            RestSender.put("/rest/svc/sqm_ipran/v1/rncmgr/rncs",
                    param);
            LOGGER.info("updateRnc Successfully when importWireLessEquipment.");
            isSuccess = true;
        } catch (ServiceException e) {
            LOGGER.error("update rnc error", e);
        } finally {
            // Written from finally, so the entry is logged whether the PUT succeeded or threw.
            String detailInfo = ResourceUtil.getMessage("ipran.updateRnc.import.detail",
                    new Object[] {rnc.getName()}, LOC);
            String loginAddress = HttpContextUtil.getLoginAddress(httpContext);
            String userName = HttpContextUtil.getUserName(httpContext);
            log(loginAddress, userName, isSuccess, detailInfo);
        }
    }

    /**
     * 新建rnc
     * @param rnc
     * @param httpContext
     * @return
     */
    public static OperationResult addRnc(Rnc rnc, HttpContext httpContext) {
        // Becomes true only when the POST returns a non-null result whose isSuccess() is true.
        boolean isSuccess = false;
        // If the POST throws, this fresh instance is what the method returns.
        OperationResult result = new OperationResult();
        Map<String, Object> param = new HashMap<>();
        param.put("rnc", rnc);
        try {
            result = RestSender.post("/rest/svc/sqm_ipran/v1/rncmgr/rncs", param,
                    OperationResult.class);
            if (null != result && result.isSuccess()) {
                isSuccess = true;
            }
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("create rnc error", e);
        } finally {
            String detailInfo = ResourceUtil.getMessage("ipran.addRnc.import.detail",
                    new Object[] {rnc.getName()}, LOC);
            String loginAddress = HttpContextUtil.getLoginAddress(httpContext);
            String userName = HttpContextUtil.getUserName(httpContext);
            log(loginAddress, userName, isSuccess, detailInfo);
        }
        LOGGER.info("addRnc Successfully when importWireLessEquipment.");
        return result;
    }

    /**
     * 修改RNC接口
     * @param rncInf
     * @param rncName
     * @param httpContext
     */
    public static void updateRncInterface(RncInterface rncInf, String rncName, HttpContext httpContext) {
        // As in updateRnc, success means only that the PUT did not throw.
        boolean isSuccess = false;
        Map<String, Object> param = new HashMap<>();
        param.put("rncInf", rncInf);
        try {
            RestSender.put("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", param);
            LOGGER.info("updateRncInterface Successfully when importWireLessEquipment.");
            isSuccess = true;
        } catch (ServiceException e) {
            LOGGER.error("update rncInf error", e);
        } finally {
            // The default message names the interface IP and the RNC. When a Neu200 probe name is
            // set, it is replaced by a message that also names the probe and its interface.
            String detailInfo = ResourceUtil.getMessage("ipran.updateRncIf.import.detail",
                    new Object[] {rncInf.getIpAddr().getIp(), rncName}, LOC);
            if (!StringUtils.isEmpty(rncInf.getNeu200ProbeName()))
            {
                detailInfo = ResourceUtil.getMessage(
                        "ipran.updateRncIf.detail.relatedprobeif",
                        new Object[] {rncInf.getIpAddr().getIp(),rncInf.getName(),rncInf.getName(),
                                rncInf.getNeu200ProbeName(),
                                rncInf.getNeu200ProbeIFName()}, LOC);
            }
            String loginAddress = HttpContextUtil.getLoginAddress(httpContext);
            String userName = HttpContextUtil.getUserName(httpContext);
            log(loginAddress, userName, isSuccess, detailInfo);
        }
    }
    
    /**
     * 新增RNC接口
     * @param rncInf
     * @param rncName
     * @param httpContext
     * @return
     */
    public static OperationResult addRncInterface(RncInterface rncInf,String rncName, HttpContext httpContext) {
        boolean isSuccess = false;
        Map<String, Object> param = new HashMap<>();
        // Returned as-is if the POST throws.
        OperationResult result = new OperationResult();
        try {
            param.put("rncInf", rncInf);
            result = RestSender.post("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", param, OperationResult.class);
            if (null != result && result.isSuccess()) {
                isSuccess = true;
            }
        } catch (ServiceException e) {
            LOGGER.error("create rncInf error", e);
        } finally {
            String detailInfo = ResourceUtil.getMessage("ipran.addRncIf.import.detail",
                    new Object[] {rncInf.getIpAddr().getIp(), rncName}, LOC);
            if (!StringUtils.isEmpty(rncInf.getNeu200ProbeName()))
            {
                // Unlike the update message, the arguments here start with the interface name,
                // followed by its IP and the RNC name.
                detailInfo = ResourceUtil.getMessage(
                        "ipran.addRncIf.detail.relatedprobeif",
                        new Object[] {rncInf.getName(),rncInf.getIpAddr().getIp(),rncName,
                                rncInf.getNeu200ProbeName(),
                                rncInf.getNeu200ProbeIFName()}, LOC);
            }
            String loginAddress = HttpContextUtil.getLoginAddress(httpContext);
            String userName = HttpContextUtil.getUserName(httpContext);
            log(loginAddress, userName, isSuccess, detailInfo);
        }
        LOGGER.info("addRncInterface Successfully when importWireLessEquipment.");
        return result;
    }
}
