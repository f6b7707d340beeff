/*
 * Validates rows from template-based imports of NodeB and RNC records before they are saved. The
 * three size checks run on a whole template or sub-template; each sends a localized message to the
 * web client and then throws SqmException, so a failing import stops there. The two row validators
 * take one parsed row, its row number and a shared UIErrors. They add an entry for each failed
 * rule through TemplateImportAndExportUtils.fillUIErrors and return uiErrors.isHaveError(). The
 * NodeB validator also needs the IP-keyed map of existing NodeBs. The RNC validator runs a remote
 * probe-interface query and may write the found probe ID back into the row.
 */
package com.syberel.app.ipran.util;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SqmPropertyUtils;
import com.syberel.app.ipran.vo.NodeBImportVo;
import com.syberel.app.ipran.vo.RncImportVo;
import com.syberel.cbb.common.util.StringTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Holds only static helpers; the private constructor blocks instances.
 */
public final class IpranImportUtils {
    /**
     * Fallback passed to SqmPropertyUtils.getIntProp when reading the maxImportNum property in
     * isOverMaxNum.
     */
    private static final int DEFULT_IMPORT_MAX_DATA_NUM = 10000;//默认的导入记录条数上限

    /**
     * String.matches needs the whole value to match, so the .* on each side let one listed
     * character anywhere flag the value: "a(b" and "x>y" match, "abc" does not.
     */
    private static final String FORBIDDEN_CHARS_PATTERN = ".*[\r\n><\\&\"'()].*"; // 正则校验库表字段

    private static final String IPRAN_IP_ERROR = "ipran.ip.error";

    /**
     * Upper bound of the TWAMP port range 1..65535 checked in validateNodeBImportVo.
     */
    private static final int INIT_PORT = 65535;

    /**
     * Longest RNC name or interface name accepted: 32 characters pass, 33 are flagged.
     */
    private static final int INIT_LENGTH = 32;

    private static final String NODEB = "ipran.nodeB";

    private static final String RNC = "ipran.RNC";

    private static final String IPRAN_RNC_NAME = "ipran.rncName";

    private IpranImportUtils() {

    }

    /**
     * 校验待处理的模板数据是否为空
     */
    public static void validateMapIsEmpty(Map<TemplateItem, List<ImportData>> resultDataMap, Locale locale) {
        // The message is sent before the throw so the user learns why the import stopped; a null
        // map counts as empty.
        if (CollectionUtils.isEmpty(resultDataMap)) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.dataIsEmptyOfOneTemplate", locale);
            throw new SqmException("template data is empty!");
        }
    }

    /**
     * 校验一个子模板对应数据是否为空
     */
    public static void validateListIsEmpty(TemplateItem templateItem, List<ImportData> dataList, Locale locale) {
        // A null list also counts as empty; two messages are sent, one naming the empty
        // sub-template and a summary for it with all four counts at 0.
        if (CollectionUtils.isEmpty(dataList)) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.dataIsEmptyOfTemplate", locale,
                    templateItem.getItemMsgValue(locale));
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                    templateItem.getItemMsgValue(locale), 0, 0, 0, 0);
            throw new SqmException("dataList is empty when save ImportData.");
        }
    }

    /**
     * 判断一个子模板对应的数据大小是否超过允许导入的最大值
     */
    public static void isOverMaxNum(TemplateItem templateItem, List<ImportData> dataList, Locale locale) {
        // dataList must not be null here; validateListIsEmpty is the check that rejects a null or
        // empty list.
        int totalDataNum = dataList.size();
        int maxImportNum = SqmPropertyUtils.getIntProp("maxImportNum", DEFULT_IMPORT_MAX_DATA_NUM);
        // The comparison is strict: with the default limit of 10000, 10000 rows pass and 10001
        // throw.
        if (totalDataNum > maxImportNum) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.dataOverMaxNumOfTemplate", locale,
                    templateItem.getItemMsgValue(locale), totalDataNum, maxImportNum);
            throw new SqmException("the size of dataList is beyond the limit.");
        }
    }

    /**
     *nodeB模板相关方法 校验nodeB列表数据
     */
    public static boolean validateNodeBImportVo(NodeBImportVo nodeBImprtVo, UIErrors uiErrors, Locale locale,
        int rowNum, Map<String, NodeB> nodeBMapTmp) {
        // twamp端口号不能为null  ，合法范围是1到65535
        if (StringTools.isParamsOutOfRange(String.valueOf(nodeBImprtVo.getTwampServerPort()),1,INIT_PORT)) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.importNodebTwamp",
                    "ipran.twampNumNotNull", NODEB, locale, rowNum), uiErrors);
        }
        // nodeb名称长度必须在1到255之间，表字段长度
        if (StringUtils.isEmpty(nodeBImprtVo.getName()) || isNodeBNameValid(nodeBImprtVo.getName())) {
            // An empty name and an over-long or forbidden-character name share one error key;
            // isNodeBNameValid returns true for the bad case.
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.nodebName",
                    "ipran.nameIsWrong", "ipran.nodeB", locale, rowNum), uiErrors);
        }
        // 校验ip的有效性
        boolean isRsgIpValid = isIpInvalid(nodeBImprtVo.getRsg1IpAddress()) 
            || isIpInvalid(nodeBImprtVo.getRsg2IpAddress());
        // The NodeB IP is required, so null is an error here, while the CSG, RSG1, RSG2 and
        // control addresses are optional because isIpInvalid returns false for null; any bad
        // address gives one shared ip error for the row.
        if (nodeBImprtVo.getIpAddress() == null || isIpInvalid(nodeBImprtVo.getIpAddress())
                || isIpInvalid(nodeBImprtVo.getCsgIpAddress())
                || isRsgIpValid || isIpInvalid(nodeBImprtVo.getControIpAddr())) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ip",
                    "ipran.ip.error", NODEB, locale, rowNum), uiErrors);
        }
        // Skipped when getIpAddress() is null. The map is keyed by the IP string, as built by
        // queryNodeBDev.
        if (nodeBImprtVo.getIpAddress() != null && nodeBMapTmp.containsKey(nodeBImprtVo.getIpAddress().getIp())) {
            NodeB oldNodeB = nodeBMapTmp.get(nodeBImprtVo.getIpAddress().getIp());
            String nodebMame = oldNodeB.getName();
            // nodeb的名称，与表中指定ip匹配的值不相同并且selfLearnFlag不为1，则为错误
            if (!nodebMame.equals(nodeBImprtVo.getName()) && (oldNodeB.getSelfLearnFlag() == null 
                || 1 != oldNodeB.getSelfLearnFlag())) {
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.nodebName",
                        "ipran.nameIsWrongSameIp", "ipran.nodeB", locale, rowNum), uiErrors);
            }
        }
        // Reports on uiErrors as a whole, so entries already present when it was passed in also
        // make this true.
        return uiErrors.isHaveError();
    }

    /**
     *rnc模板相关方法 校验rnc列表数据
     */
    public static boolean validateRncImportVo(RncImportVo rncImportVo, UIErrors uiErrors, Locale locale, int rowNum) {
        // Rnc名称不能为空
        if (StringUtils.isEmpty(rncImportVo.getName())) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.rncName",
                    "ipran.rncEpcNameNotNull", RNC, locale, rowNum), uiErrors);
        }
        // 校验名称是否满足要求rnc名称长度必须在1到32之间，表字段长度
        if (isNameValid(rncImportVo.getName())) {
            // isNameValid is false for an empty name, so an empty name gets only the not-null
            // error above, not this one as well.
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(IPRAN_RNC_NAME,
                    "ipran.nameIsWrong", RNC, locale, rowNum), uiErrors);
        }
        // 校验类型是否有效
        if (!Arrays.asList(new String[]{"3G", "4G", "5G"}).contains(rncImportVo.getType())) {
            // Exact, case-sensitive match: "4g" or a null type is rejected.
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(IPRAN_RNC_NAME,
                    "ipran.rncEpcTypeNotNull", RNC, locale, rowNum), uiErrors);
        }
        // 接口名称长度必须在1到32之间，表字段长度
        if (isNameValid(rncImportVo.getInterfaceName())) {
            // An empty interface name passes, since isNameValid only rejects non-empty names over
            // 32 characters or with forbidden characters.
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(IPRAN_RNC_NAME,
                    "ipran.nameIsWrong", RNC, locale, rowNum), uiErrors);
        }
        // 校验Ip合法性
        if (rncImportVo.getIpAddress() == null) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ip",
                    "ipran.rncEpcInfIPNotNull", RNC, locale, rowNum), uiErrors);
        }
        // isIpInvalid(null) is false, so a missing IP is reported once, by the check above.
        if (isIpInvalid(rncImportVo.getIpAddress())) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ip",
                    IPRAN_IP_ERROR, RNC, locale, rowNum), uiErrors);
        }
        // 校验neu200ProbeName和neu200ProbeIFName的有效性
        validateRelatedProbeIf(rncImportVo, uiErrors, locale, rowNum);
        return uiErrors.isHaveError();
    }

    /**
     * Returns true for a bad name: non-empty and either longer than INIT_LENGTH or containing a
     * forbidden character; null and empty give false.
     */
    private static boolean isNameValid(String name) {
        return !StringUtils.isEmpty(name) && (name.length() > INIT_LENGTH 
            || name.matches(FORBIDDEN_CHARS_PATTERN));
    }

    /**
     * 校验neu200ProbeName和neu200ProbeIFName的有效性
     */
    public static void validateRelatedProbeIf(RncImportVo rncImportVo, UIErrors uiErrors, Locale locale, int rowNum) {
        // The probe name and interface name go together. If exactly one is filled, the error names
        // the missing one. If both are empty, the row passes with no check. Only when both are
        // filled is the pair looked up.
        if (!StringUtils.isEmpty(rncImportVo.getNeu200ProbeName())
                && StringUtils.isEmpty(rncImportVo.getNeu200ProbeIFName())) {
            TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.relatedProbeName",
                    "ipran.neu200probeIfName.null", RNC, locale, rowNum), uiErrors);
        } else {
            if (StringUtils.isEmpty(rncImportVo.getNeu200ProbeName())
                    && !StringUtils.isEmpty(rncImportVo.getNeu200ProbeIFName())){
                TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams("ipran.relatedProbeName",
                        "ipran.neu200probeName.null", RNC, locale, rowNum), uiErrors);
            } else {
                if (!StringUtils.isEmpty(rncImportVo.getNeu200ProbeName())
                        && !StringUtils.isEmpty(rncImportVo.getNeu200ProbeIFName())) {
                    // A successful lookup also sets the row's neu200ProbeId.
                    if (!isProbeIfExisted(rncImportVo)) {
                        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(
                                "ipran.relatedProbeName", "ipran.probeName.probeIfName.isMatched",RNC, locale, rowNum), uiErrors);
                    }
                }
            }
        }
    }

    /**
     * nodeB模板相关方法 校验nodeb名称的有效性
     */
    public static boolean isNodeBNameValid(String name) {
        // Same form as isNameValid with a 255-character limit; true means the name is bad.
        return !StringUtils.isEmpty(name) && (name.length() > 255 || name.matches(FORBIDDEN_CHARS_PATTERN));
    }

    /**
     * 校验ip的有效性 
     */
    public static boolean isIpInvalid(IPAddress ipAddress) {
        // Null counts as valid, which lets callers treat optional addresses as absent; a non-null
        // address is judged only by BaseCommonMgmtUtil.validateIpv6 on its IP string.
        return ipAddress != null && !BaseCommonMgmtUtil.validateIpv6(ipAddress.getIp());
    }

    /**
     * 检测指定ProbeIf是否存在
     * 
     * @param rncImportVo
     */
    public static boolean isProbeIfExisted(RncImportVo rncImportVo) {
        // Query filters: probe class NEU200 plus the row's probe name and interface name.
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("probeClass", "NEU200");
        queryMap.put("name", rncImportVo.getNeu200ProbeName());
        queryMap.put("probeInterfaceName", rncImportVo.getNeu200ProbeIFName());

        Page resultPage = IPRanValidateUtils.getOnlineProbeAndifs(queryMap);
        if (null != resultPage && !CollectionUtils.isEmpty(resultPage.getCurPageViewList())) {
            List<Map<String, Object>> mapList = SQMCastUtils.castObject(resultPage.getCurPageViewList());
            // The returned records are checked again for exact equality on both names, so only a
            // record matching both counts; the first such record supplies the probe ID.
            for (Map<String, Object> probeifMap : mapList) {
                if (probeifMap.get("name").toString().equals(rncImportVo.getNeu200ProbeName())
                        && probeifMap.get("probeInterfaceName").toString().equals(rncImportVo.getNeu200ProbeIFName())) {
                    // Side effect on the caller's row: the found probe ID is stored on it.
                    rncImportVo.setNeu200ProbeId(probeifMap.get("probeId").toString());
                    return true;
                }
            }
        } else {
            // A null page or an empty result list means the pair was not found; a non-empty list
            // with no exact match falls through to the final false.
            return false;
        }
        return false;
    }
}
