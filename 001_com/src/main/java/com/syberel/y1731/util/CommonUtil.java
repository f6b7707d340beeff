/*
 * Helpers for Y.1731 tests: grouping endpoint device ids by owner, merging measurement-enable
 * requests by side, reading MA deployment results into a test and an error record, keeping the
 * operator's name and login address in ThreadLocalHolder, and switching PM mode on network
 * elements. The PM-mode path starts at enableY1731PmMode, which splits the ids into chunks of up
 * to 300. For each chunk it looks the elements up in inventory, posts one batch request, builds a
 * localized summary and writes that summary to the operation log. setUserInfo2ThreadLocal has to
 * run on a thread before getAndRemoveFromThreadLoadl can return anything but empty strings.
 */
package com.syberel.y1731.util;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.network.y1731.ems.BeanCreateMAReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateMARsp;
import com.syberel.y1731.model.ErrInfoReturn;
import com.huawei.sqm.network.y1731.ems.MeasureRecBatchEnableReq;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableReq;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.NeInvUtils;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.impl.model.EnableY1731PmModeReponse;
import com.syberel.sqmipranservice.impl.model.EnableY1731PmModeRequest;
import com.syberel.sqmipranservice.impl.model.EnableY1731RequestPara;
import com.syberel.sqmipranservice.impl.model.EnableY1731ResultPara;
import com.syberel.y1731.model.ErrDetail;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.OamType;
import com.syberel.y1731.model.RetInfo;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 依赖通用类
 */
public final class CommonUtil {



    /**
     * Only static members are used, so instances are blocked.
     */
    private CommonUtil() {
    }


    /**
     * generate NeIDStruct list from dev uuids
     *
     * @param devUuids ue dev uuid set
     * @return NeIdStruct
     */
    public static List<NeIDStruct> generateIdStruct(Set<String> devUuids) {
        // Builds one NeIDStruct per uuid with only devId set, in the set's iteration order; an
        // empty set gives an empty list.
        List<NeIDStruct> neIds = new ArrayList<>(devUuids.size());
        for (String devUuid : devUuids) {
            NeIDStruct neId = new NeIDStruct();
            neId.setDevId(devUuid);
            neIds.add(neId);
        }
        return neIds;
    }

    /**
     * 归类不同东向Mdn设备下的devUuid
     *
     * @param tests 测试列表
     * @return ownerId2devUuid
     */
    public static Map<String, Set<String>> getOwnerId2DevUuids(List<EvpnY1731Test> tests) {
        // Maps each owner id to the device uuids seen for it, counting both the source and the
        // sink end of every test. For example, test 1 (src A/d1, sink B/d2) and test 2 (src A/d3,
        // sink B/d2) give A -> {d1, d3} and B -> {d2}.
        Map<String, Set<String>> ownerId2DevUuids = new HashMap<>(tests.size() * 2);
        for (EvpnY1731Test test : tests) {
            Set<String> devUuids = new HashSet<>(tests.size() * 2);
            String ownerId = test.getSrcDevOwnerId();
            String devUuid = test.getSrcDevUuid();
            // An owner already in the map keeps its existing set, so uuids from earlier tests are
            // merged rather than replaced.
            if (ownerId2DevUuids.containsKey(ownerId)) {
                devUuids = ownerId2DevUuids.get(ownerId);
            }
            devUuids.add(devUuid);
            ownerId2DevUuids.put(ownerId, devUuids);
            String sinkOwnerId = test.getSinkDevOwnerId();
            String sinkDevUuid = test.getSinkDevUuid();
            Set<String> sinkDevUuids = new HashSet<>(tests.size() * 2);
            if (ownerId2DevUuids.containsKey(sinkOwnerId)) {
                sinkDevUuids = ownerId2DevUuids.get(sinkOwnerId);
            }
            sinkDevUuids.add(sinkDevUuid);
            ownerId2DevUuids.put(sinkOwnerId, sinkDevUuids);
        }
        return ownerId2DevUuids;
    }

    /**
     * 结果中，去掉源或目的设备在指定网元集合中的测试
     *
     * @param tests 测试列表
     * @param removedNeIds 需要去掉的网元标识
     */
    public static void removeTestByNeIds(List<EvpnY1731Test> tests, Set<String> removedNeIds) {
        LOGGER.warn("[Y.1731]test be removed ids is : {}", JsonUtil.toJson(removedNeIds));
        // Edits the list in place: a test is dropped when either its source or its sink uuid is in
        // the set.
        tests.removeIf(test -> removedNeIds.contains(test.getSrcDevUuid())
            || removedNeIds.contains(test.getSinkDevUuid()));
    }

    /**
     * 将打开 CCM/峰年丢包统计/连续性测试  请求参数 merge
     *
     * @param oamNodeType oamNodeType
     * @param req ccmStart
     * @param enableMeasures ccmStart
     */

    public static void add2Map(OamNodeType oamNodeType, MeasureRecEnableReq req,
                               Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures) {
        LOGGER.warn("oamNodeType id is {}, req is {}, enableMeasures is {}", oamNodeType, JsonUtil.toJson(req),
            JsonUtil.toJson(enableMeasures));
        ArrayList<MeasureRecEnableReq> measureRecEnableReqs = new ArrayList<>();
        measureRecEnableReqs.add(req);
        // Only SRC and DEST are routed, to SOURCE_MEASUER and SINK_MEASURE respectively; any other
        // node type leaves the map unchanged.
        if (OamNodeType.SRC == oamNodeType) {
            OamType.OamTypeEnum key = OamType.OamTypeEnum.SOURCE_MEASUER;
            fillEnableMeasure(req, enableMeasures, measureRecEnableReqs, key);
        } else if (OamNodeType.DEST == oamNodeType) {
            OamType.OamTypeEnum key = OamType.OamTypeEnum.SINK_MEASURE;
            fillEnableMeasure(req, enableMeasures, measureRecEnableReqs, key);
        }
    }

    private static void fillEnableMeasure(MeasureRecEnableReq req,
                                          Map<OamType.OamTypeEnum, MeasureRecBatchEnableReq> enableMeasures,
                                          List<MeasureRecEnableReq> measureRecEnableReqs, OamType.OamTypeEnum key) {
        // An existing batch gets a new list made of its old entries plus req, so the old list
        // itself is never appended to. A missing key gets a new batch holding the one-element list
        // built by the caller.
        if (enableMeasures.containsKey(key)) {
            MeasureRecBatchEnableReq batchReq = enableMeasures.get(key);
            List<MeasureRecEnableReq> infos = new ArrayList<>(batchReq.getLstMeasureRecEnableInfo());
            infos.add(req);
            batchReq.setLstMeasureRecEnableInfo(infos);
            enableMeasures.put(key, batchReq);
        } else {
            MeasureRecBatchEnableReq batchReq = new MeasureRecBatchEnableReq();
            batchReq.setLstMeasureRecEnableInfo(measureRecEnableReqs);
            enableMeasures.put(key, batchReq);
        }
    }

    /**
     * check result of deploy MA
     *
     * @param oamNodeType mep side
     * @param req         deploy req
     * @param rspResult   deploy result
     * @param test        omn
     * @param retInfo     return
     * @return whether deploy MA package success
     */
    public static boolean checkDeployMAResult(OamNodeType oamNodeType, BeanCreateMAReq req,
                                              List<BeanCreateMARsp> rspResult, EvpnY1731Test test, RetInfo retInfo) {
        String mdName = test.getMdName();
        String maName = test.getMaName();
        // Each response first stamps the MA index on the side given by oamNodeType, using the FDN
        // of any MA whose MD and MA names match the test; with several matches, the last one wins.
        // The failure check comes after that.
        for (BeanCreateMARsp tempRsp : rspResult) {
            if (OamNodeType.SRC.equals(oamNodeType)) {
                tempRsp.getMaBaseList().stream()
                    .filter(tempMa -> mdName.equals(tempMa.getStrMDName()) && tempMa.getStrMAName().equals(maName))
                    .forEach(tempMa -> test.setSrcMaIndex(tempMa.getFdn()));
            }
            if (OamNodeType.DEST.equals(oamNodeType)) {
                tempRsp.getMaBaseList().stream()
                    .filter(tempMa -> mdName.equals(tempMa.getStrMDName()) && tempMa.getStrMAName().equals(maName))
                    .forEach(tempMa -> test.setSinkMaIndex(tempMa.getFdn()));
            }
            LOGGER.warn("Create MA resp {}", JsonUtil.toJson(tempRsp));
            int retCode = tempRsp.getoReturn().getResult();
            // Zero, negative results and this one positive code count as success. Any other
            // positive code stops the loop at that response, records the step as Y1731_ADD_MA_SRC
            // or Y1731_ADD_MA_DEST, and returns false.
            if (retCode > 0 && retCode != 547399050) {
                String errStep = String.format(Locale.ENGLISH, "%s_%s", "Y1731_ADD_MA", oamNodeType.name());
                LOGGER.error("Create MA {} failed {}", JsonUtil.toJson(req),
                    JsonUtil.toJson(tempRsp.getoReturn().getErrList()));
                fillErrorMsg(errStep, tempRsp.getoReturn(), test, retInfo);
                return false;
            }
        }
        return true;
    }

    /**
     * 填补错误信息
     *
     * @param errStep 错误步骤
     * @param test 测试
     * @param retInfo 返回信息
     */

    public static void fillErrorMsg(String errStep, EvpnY1731Test test, RetInfo retInfo) {
        ErrDetail errDetail = new ErrDetail();
        errDetail.setErrStep(errStep);
        // A null test is replaced by a new EvpnY1731Test, so the MD, MA and MEP fields come from
        // that default object. The error detail is stored in retInfo as JSON.
        EvpnY1731Test tmpTest = Optional.ofNullable(test).orElse(new EvpnY1731Test());
        errDetail.setMdName(tmpTest.getMdName());
        errDetail.setMaName(tmpTest.getMaName());
        errDetail.setSrcMepId(tmpTest.getSrcMepId());
        errDetail.setSinkMepId(tmpTest.getSinkMepId());
        retInfo.setErrorMsg(JsonUtil.toJson(errDetail));
    }

    /**
     * fill err msg
     *
     * @param errStep error step
     * @param oReturn device return
     * @param test test
     * @param retInfo return info
     */
    public static void fillErrorMsg(String errStep, ErrInfoReturn oReturn, EvpnY1731Test test, RetInfo retInfo) {
        int retCode = oReturn.getResult();
        ErrDetail errDetail = new ErrDetail();
        errDetail.setErrStep(errStep);
        errDetail.setRetCode(retCode);
        EvpnY1731Test tmpTest = Optional.ofNullable(test).orElse(new EvpnY1731Test());
        errDetail.setMdName(tmpTest.getMdName());
        errDetail.setMaName(tmpTest.getMaName());
        errDetail.setSrcMepId(tmpTest.getSrcMepId());
        errDetail.setSinkMepId(tmpTest.getSinkMepId());
        // The JSON is written once without a device message and written again if the first error
        // entry is non-null, so the later version also carries its operation description.
        retInfo.setErrorMsg(JsonUtil.toJson(errDetail));

        Optional.ofNullable(oReturn.getErrList().get(0)).ifPresent(errInfo -> {
            String strOperDesc = errInfo.getStrOperDesc();
            errDetail.setErrMsg(strOperDesc);
            retInfo.setErrorMsg(JsonUtil.toJson(errDetail));
        });
    }

    /**
     * 设置用户信息到线程变量中，写操作日志时候使用
     *
     * @param httpContext rest context
     */
    public static void setUserInfo2ThreadLocal(HttpContext httpContext) {
        // 用户名
        String userName = HttpContextUtil.getUserName(httpContext);
        // 登录ip
        String addr = HttpContextUtil.getLoginAddress(httpContext);
        // Null name or address becomes an empty string, so the values stored in ThreadLocalHolder
        // are always strings.
        if (addr == null) {
            addr = "";
        }
        if (userName == null) {
            userName = "";
        }
        ThreadLocalHolder.INSTANCE.put(LOGIN_ADDRESS, addr);
        ThreadLocalHolder.INSTANCE.put(USER_NAME, userName);
    }

    /**
     * 线程中获取ip和用户并移除线程中的变量
     *
     * @param key 线程变量键
     * @return 线程变量值
     */
    public static String getAndRemoveFromThreadLoadl(String key) {
        // The key is put on this thread by setUserInfo2ThreadLocal once per deploy task; after removal
        // (the first test of a batch) a later read finds no value and gets an empty string.
        String value = Objects.toString(ThreadLocalHolder.INSTANCE.get(key), "");
        ThreadLocalHolder.INSTANCE.remove(key);
        return value;
    }


    /**
     * 网元enableY1731PmMode 批量开关接口
     *
     * @param keyValues 网元标识
     * @param keyPrompt 网元标识字段
     * @param userName 用户名
     * @param loginAddress 登录地址
     */
    public static void enableY1731PmMode(Set<String> keyValues, String keyPrompt, String userName,
                                         String loginAddress) {
        List<String> keyValuesList = new ArrayList<>(keyValues);
        // Example: 650 ids give chunks of 300, 300 and 50. The chunks are handled on a parallel
        // stream, each with its own inventory query, REST call and log entry, so one chunk's
        // failure does not stop the others.
        Lists.partition(keyValuesList, THREE_ZERO_ZERO).parallelStream().forEach(sub -> {
            Set<String> keyValueSet = new HashSet<>(sub);
            enableY1731PmModeByPart(keyValueSet, keyPrompt, userName, loginAddress);
        });
    }

    /**
     * 网元enableY1731PmMode 批量开关接口 处理多批开关
     *
     * @param keyValues 网元标识
     * @param keyPrompt 网元标识字段
     * @param userName 用户名
     * @param loginAddress 登录地址
     */
    private static void enableY1731PmModeByPart(Set<String> keyValues, String keyPrompt, String userName,
                                                String loginAddress) {
        // An empty chunk returns at once: no query, no call and no log.
        if (CollectionUtils.isEmpty(keyValues)) {
            return;
        }
        String dsrcResID = "dsrcResID";
        boolean exceptionFlag = false;
        String exceptionMsg = "";
        List<EnableY1731RequestPara> requestParam = new ArrayList<>();
        Map<String, Object> neFilter = new HashMap<>();
        neFilter.put(keyPrompt, keyValues);
        try {
            // Looks up NE records whose keyPrompt field is in keyValues, fetching dsrcResID and
            // commonuuid. The keys of the result are then compared with the requested values to
            // find ids that were not found.
            Map<String, Map<String, Object>> nes = NeInvUtils.getInvsByKeyPromptWithException(
                    "NE", neFilter, "dsrcResID,commonuuid", keyPrompt);
            Set<String> nesKeys = nes.keySet();
            String getInvsByKeyNotExist = compareInvsnotExist(keyValues, nesKeys);
            nesKeys.forEach(nesKey -> {
                String queryId = DataEmptyUtil.notNull(nes.get(nesKey), dsrcResID);
                if (!StringUtils.isEmpty(queryId)) {
                    char equalChar = '=';
                    // Keeps the text after the last '=': "x=y=42" gives "42", and a value with no
                    // '=' is kept whole because lastIndexOf returns -1. The tail has to be a
                    // decimal integer for Integer.parseInt.
                    queryId = queryId.substring(queryId.lastIndexOf(equalChar) + 1);
                    EnableY1731RequestPara enableY1731RequestPara = new EnableY1731RequestPara();
                    enableY1731RequestPara.setDevId(Integer.parseInt(queryId));
                    enableY1731RequestPara.setPmModeEnable(true);
                    requestParam.add(enableY1731RequestPara);
                }
            });
            List<EnableY1731ResultPara> response = null;
            // A ServiceException from the REST call does not end the method. It sets the flag and
            // a message carrying the request JSON, response stays null, and an operation log is
            // still written.
            try {
                response = doEnableY1731PmModel(requestParam);
            } catch (ServiceException e) {
                exceptionFlag = true;
                exceptionMsg = String.format(Locale.ROOT, "enableY1731PnModel request error,request mess is:%s",
                        JsonUtil.toJson(requestParam));
                LOGGER.error("enableY1731PnModel request error");
            }
            String detailMsg = getY1731EnableLogDetailMsg(exceptionFlag, exceptionMsg, keyPrompt,
                    getInvsByKeyNotExist, response);
            // 输出日志到OM
            writeLog2enableY1731PmMode(detailMsg, userName, loginAddress);
        } catch (SqmException e) {
            LOGGER.error("query NE is empty");
        }
    }

    private static String compareInvsnotExist(Set<String> idSet, Set<String> nesFind) {
        String invsNotExist = "";
        // Ids are compared only when fewer records came back than were requested. Example:
        // requested {n1, n2, n3} and found {n1} give "n2,n3". If nothing is missing, the result is
        // the literal "empty".
        if (nesFind.size() < idSet.size()) {
            List<String> idsNotExist = idSet.stream().filter(ids -> !nesFind.contains(ids))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(idsNotExist)) {
                invsNotExist = StringUtils.join(idsNotExist, ",");
                LOGGER.error(String.format(Locale.ROOT,
                        "search the message of NE failed list,ne ID\uff1a%s", invsNotExist));
            }
        }
        return "".equals(invsNotExist) ? "empty" : invsNotExist;
    }

    /**
     * 调用接口enableY1731PmMode 批量开关接口
     *
     * @param requestParam 请求参数
     * @return 开关结果
     * @throws ServiceException 请求异常
     */
    private static List<EnableY1731ResultPara> doEnableY1731PmModel(List<EnableY1731RequestPara> requestParam)
            throws ServiceException {
        EnableY1731PmModeReponse enableY1731PmModeReponse = null;
        // With no parameters no REST request is sent; both that case and a null response give an
        // empty list.
        if (!CollectionUtils.isEmpty(requestParam)) {
            EnableY1731PmModeRequest enableY1731PmModeRequest = new EnableY1731PmModeRequest();
            enableY1731PmModeRequest.setInput(requestParam);
            enableY1731PmModeReponse =
                    RestSender.postParamWithBody(ENABLE_Y1731_PM_MODE_URI, enableY1731PmModeRequest,
                            EnableY1731PmModeReponse.class);
        } else {
            LOGGER.error("enableY1731PnModel requestParam is null");
        }
        return enableY1731PmModeReponse == null ? Collections.emptyList() : enableY1731PmModeReponse.getResultPara();
    }

    /**
     * 输出日志
     *
     * @param detailMsg 日志详情
     * @param userName 用户名
     * @param loginAddress 登录地址
     */
    private static void writeLog2enableY1731PmMode(String detailMsg, String userName, String loginAddress) {
        // An empty detail message writes no operation log.
        if (StringUtils.isEmpty(detailMsg)) {
            return;
        }
        Locale loc = ResourceUtil.getRequestLocale();
        // The operation name and the source name are read from the same resource key.
        final String operName = ResourceUtil.getMessage("com.syberel.app.y1731.Y1731PmMode", loc);
        final String sourceName = ResourceUtil.getMessage("com.syberel.app.y1731.Y1731PmMode", loc);
        OperLogUtils.writeLog(new OperLogParams(loginAddress, userName, operName, sourceName, detailMsg), true);
    }

    private static String getY1731EnableLogDetailMsg(boolean exceptionFlag, String exceptionMsg, String keyPrompt,
                                                     String idsNotExist, List<EnableY1731ResultPara> resultList) {
        Locale loc = ResourceUtil.getRequestLocale();
        // The exception case uses its own template with only the exception message. Otherwise the
        // result template gets keyPrompt, the missing ids, the succeeded device ids and the failed
        // device ids, in that order.
        if (exceptionFlag) {
            return MessageFormat.format(ResourceUtil.getMessage("com.syberel.app.y1731.Y1731PmMode.exception", loc),
                    exceptionMsg);
        }
        String successStr = getResultStr(resultList, true);
        String failureStr = getResultStr(resultList, false);
        return MessageFormat.format(ResourceUtil.getMessage("com.syberel.app.y1731.Y1731PmMode.result", loc), keyPrompt,
                idsNotExist, successStr, failureStr);
    }

    private static String getResultStr(List<EnableY1731ResultPara> resultList, boolean isSuccess) {
        String resultStr = "";
        if (CollectionUtils.isNotEmpty(resultList)) {
            List<Integer> collect = resultList.stream()
                    .filter(resulrMap -> isSuccess == (resulrMap.getErrorCode() == 0))
                    .map(ele -> ele.getDevId()).collect(Collectors.toList());
            resultStr = StringUtils.join(collect, ",");
        }
        return "".equals(resultStr) ? "empty" : resultStr;
    }

    /**
     * 网元Y1731Pm 开关接口
     */
    public static final String ENABLE_Y1731_PM_MODE_URI = "/rest/nemgr_vmf/v1/ethoam/pmmode-enable";

    /**
     * Key in ThreadLocalHolder for the operator's login address, written by
     * setUserInfo2ThreadLocal.
     */
    public static final String LOGIN_ADDRESS = "operlogLoginAddress";

    /**
     * Key in ThreadLocalHolder for the operator's user name, written by setUserInfo2ThreadLocal.
     */
    public static final String USER_NAME = "operlogUserName";

    /**
     * transfer second to minute
     */
    public static final int SEC_PER_MIN = 60;

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonUtil.class);
    private static final int MATH_DEV_UUID = 2;

    /**
     * enableY1731Pm 开关接口 调用 数量上限300
     */
    private static final int THREE_ZERO_ZERO = 300;

}
