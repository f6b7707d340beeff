/*
 * Supports a batch import of whitelist groups and rules. addRuleInfo turns each imported row
 * (column index to cell value) into a rule record and collects it in a map from group name to
 * rows. getDuplicatedGroupName and recordDuplicatedGroup find group names that are already stored
 * and attach an error to each of their rows. fillGroupId assigns ids, timestamps and the feature,
 * and drops any group whose id generation fails. The methods read and change the maps the caller
 * passes in; errors are kept per row number, and writeLog records operation-log entries.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.LongIDGenerator;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public final class PtnWhiteListImportHelper implements PtnWhiteListCfgConstants {
    private PtnWhiteListImportHelper() {
    }

    /**
     * @param rowId           行号
     * @param resolveErrInfos 错误列表
     * @param errMsg        错误信息
     */
    private static void putErrMsg(int rowId, Map<Integer, List<String>> resolveErrInfos, String errMsg) {
        // Creates the row's list on first use and stores it back, so one row collects several
        // messages in the order they were added.
        List<String> wrongMsgs = resolveErrInfos.getOrDefault(rowId, new ArrayList<>());
        wrongMsgs.add(errMsg);
        resolveErrInfos.put(rowId, wrongMsgs);
    }

    /**
     * 记录重复分组错误信息
     *
     * @param ruleMap              ruleMap
     * @param resolveErrInfos      errInfos
     * @param duplicatedGroupNames duplicatedGroupNames
     */
    public static void recordDuplicatedGroup(Map<String, List<WhiteListBatchTempPo>> ruleMap,
                                             Map<Integer, List<String>> resolveErrInfos,
                                             List<String> duplicatedGroupNames) {
        // Names missing from ruleMap are skipped; otherwise every row of that group gets one
        // GROUP_DUPLICATE_NAME message filled in with the group name.
        for (String groupName : duplicatedGroupNames) {
            if (ruleMap.containsKey(groupName)) {
                List<WhiteListBatchTempPo> whiteListBatchTempPos = ruleMap.get(groupName);
                for (WhiteListBatchTempPo whiteListBatchTempPo : whiteListBatchTempPos) {
                    int rowId = whiteListBatchTempPo.getRowId();
                    putErrMsg(rowId,
                            resolveErrInfos,
                            String.format(Locale.ENGLISH, ErrorCode.GROUP_DUPLICATE_NAME.getMsg(), groupName));
                }
            }
        }
    }

    /**
     * 获取已经存在的白名单组名
     *
     * @param groupMap     groupMap
     * @param whiteListDao whiteListDao
     * @return List<String>
     */
    public static List<String> getDuplicatedGroupName(Map<String, WhiteListGroupPo> groupMap,
                                                      PtnWhiteListDao whiteListDao) {
        // Returns the names of the imported groups that are already keys of the map from
        // getAllGroupIdWithName; an empty groupMap gives an empty list.
        List<WhiteListGroupPo> groupList = new ArrayList<>(groupMap.values());
        Map<String, WhiteListGroupPo> allGroupIdWithName = whiteListDao.getAllGroupIdWithName();
        List<String> duplicatedNames = new ArrayList<>();
        for (WhiteListGroupPo groupInfo : groupList) {
            if (allGroupIdWithName.containsKey(groupInfo.getGroupName())) {
                duplicatedNames.add(groupInfo.getGroupName());
            }
        }
        return duplicatedNames;
    }

    /**
     * 生成并填充id
     *
     * @param groupMap       groupMap
     * @param ruleMap        ruleMap
     * @param wrongData      wrongData
     * @param logger         logger
     * @param feature        feature
     */
    public static void fillGroupId(Map<String, WhiteListGroupPo> groupMap,
                                   Map<String, List<WhiteListBatchTempPo>> ruleMap,
                                   Map<Integer, List<String>> wrongData,
                                   Logger logger, String feature) {
        Iterator<Map.Entry<String, WhiteListGroupPo>> iterator = groupMap.entrySet().iterator();
        // Read once, so every group and rule in the batch gets the same create and update time.
        long millis = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<String, WhiteListGroupPo> next = iterator.next();
            String groupName = next.getKey();
            try {
                WhiteListGroupPo groupPo = next.getValue();
                // One new id per group, copied to all of that group's rules below; ruleMap must
                // hold a list for each group name in groupMap.
                String groupId = String.valueOf(LongIDGenerator.nextId());
                groupPo.setGroupId(groupId);
                groupPo.setCreateTime(millis);
                groupPo.setUpdateTime(millis);
                groupPo.setFeature(feature);
                List<WhiteListBatchTempPo> tempPos = ruleMap.get(groupName);
                for (WhiteListBatchTempPo tempPo : tempPos) {

                    WhiteListRulePo ruleInfo = tempPo.getRuleInfo();
                    ruleInfo.setGroupId(groupId);
                    ruleInfo.setUpdateTime(millis);
                    ruleInfo.setCreateTime(millis);
                    ruleInfo.setFeature(feature);
                }
            } catch (ServiceException e) {
                // When id generation fails, the group is removed through the iterator while the
                // loop is still running. Each of its rows gets the exception message, and its
                // rules leave ruleMap.
                logger.error("Long id generation for group {} failed! Group addition will abort!", groupName, e);
                iterator.remove();
                List<WhiteListBatchTempPo> tempPos = ruleMap.get(groupName);
                for (WhiteListBatchTempPo tempPo : tempPos) {
                    putErrMsg(tempPo.getRowId(), wrongData, e.getMessage());
                }
                ruleMap.remove(groupName);
            }
        }
    }

    /**
     * Column layout read: 0 group name, 2 rule name, 3 IP type, 4 and 6 source and destination IP,
     * 5 and 7 masks, 8 and 9 protocol, 10 and 11 ports. Text cells pass through String.valueOf, so
     * a missing cell becomes "null".
     */
    public static void addRuleInfo(int rowId, Map<String, List<WhiteListBatchTempPo>> ruleMap,
                                   Map<Integer, Object> rowData, String groupName, Map<String, Integer> protocolTypeMap) {

        WhiteListRulePo ruleInfo = new WhiteListRulePo();
        ruleInfo.setRuleName(String.valueOf(rowData.get(2)));
        ruleInfo.setIpType(String.valueOf(rowData.get(3)));
        ruleInfo.setSrcIp(String.valueOf(rowData.get(4)));
        ruleInfo.setSrcMask(transDoubleNum(rowData.get(5)));
        ruleInfo.setDstIp(String.valueOf(rowData.get(6)));
        ruleInfo.setDstMask(transDoubleNum(rowData.get(7)));
        ruleInfo.setProtocal(getProtocol(rowData, protocolTypeMap));
        ruleInfo.setSrcPort(transDoubleNum(rowData.get(10)));
        ruleInfo.setDstPort(transDoubleNum(rowData.get(11)));
        ruleInfo.setGroupName(String.valueOf(rowData.get(0)));
        // Keyed by the groupName argument rather than column 0, and put back so that a group's
        // first row stores the new list.
        List<WhiteListBatchTempPo> ruleList = ruleMap.getOrDefault(groupName, new ArrayList<>());
        WhiteListBatchTempPo tempPo = WhiteListBatchTempPo.builder()
                .ruleInfo(ruleInfo)
                .rowId(rowId)
                .build();
        ruleList.add(tempPo);
        ruleMap.put(groupName, ruleList);
    }

    /**
     * Only when the column 8 type maps to -1 is the column 9 number used. For example, a type
     * mapped to 6 gives 6, a type mapped to -1 with column 9 "17.0" gives 17, and an unmapped type
     * gives null.
     */
    private static Integer getProtocol(Map<Integer, Object> rowData, Map<String, Integer> protocolTypeMap) {
        String protocolType = String.valueOf(rowData.get(8));
        String protocol = rowData.get(9) == null ? "" : String.valueOf(rowData.get(9));
        Integer res = transDoubleNum(protocol);
        Integer protocal = protocolTypeMap.get(protocolType);
        if (protocal == null || protocal != -1) {
            res = protocal;
        }
        return res;
    }

    /**
     * transDoubleNum
     *
     * @param param param
     * @return Integer
     */
    private static Integer transDoubleNum(Object param) {
        // Keeps the text before the first dot, so 24.0 becomes 24. Null, "" or a leading dot give
        // null, and a non-numeric integer part throws NumberFormatException.
        String num = param == null ? "" : String.valueOf(param);
        String[] numArr = num.split("\\.");
        if (StringUtils.isEmpty(numArr[0])) {
            return null;
        }
        return Integer.parseInt(numArr[0]);
    }

    /**
     * opLog
     *
     * @param isSuccess      isSuccess
     * @param loginAddress   loginAddress
     * @param operObj        operObj
     * @param detailMsg      detailMsg
     * @param name           name
     */
    public static void writeLog(boolean isSuccess,
                                String loginAddress, String operObj, String detailMsg, String name) {
        // Resolves the fixed source key and operObj as messages in the request locale, then writes
        // two entries: one through the four-argument writeLog and one through OperLogParams with
        // loginAddress and name.
        String sourceName = ResourceUtil.getMessage("com.syberel.ifit.config.whitelist.oper.batch.import", ResourceUtil.getRequestLocale());
        String message = ResourceUtil.getMessage(operObj, ResourceUtil.getRequestLocale());
        OperLogUtils.writeLog(isSuccess, message, sourceName, detailMsg);
        OperLogParams operLogParams = new OperLogParams(loginAddress, name, message, sourceName, detailMsg);
        OperLogUtils.writeLog(operLogParams, isSuccess);
    }

    /**
     * Takes the login address and user name from the request and writes a single OperLogParams
     * entry.
     */
    public static void writeLog(boolean isSuccess, String operObj, String detailMsg,HttpServletRequest request) {
        String from = HttpContextUtil.getLoginAddress(request);
        String username = HttpContextUtil.getUserName(request);
        String sourceName = ResourceUtil.getMessage("com.syberel.ifit.config.whitelist.oper.batch.import", ResourceUtil.getRequestLocale());
        String message = ResourceUtil.getMessage(operObj, ResourceUtil.getRequestLocale());
        OperLogUtils.writeLog(new OperLogParams(
                from,
                username,
                message,
                sourceName,
                detailMsg), isSuccess);
    }
}
