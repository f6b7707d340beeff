/*
 * Turns a parsed spreadsheet of whitelist rows into groups and rules, validates them, and then
 * either stores all of them or stores only the errors for each row. batchImport drives the flow.
 * prepareData checks each row's required cells, protocol type and address family, and sorts valid
 * rows by group name into groupMap and ruleMap. Helper calls then flag group names already in the
 * database and fill in group ids, after which checkForGroups and checkForRules run every injected
 * checker. Every stage writes into one resolveErrInfos map keyed by spreadsheet row number, and
 * groups and rules are saved only if that map is still empty at the end.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dao.PtnWhteListBatchImportDao;
import com.syberel.ifit.config.po.WhiteListBatchTempPo;
import com.syberel.ifit.config.po.WhiteListGroupPo;
import com.syberel.ifit.config.po.WhiteListImportTaskConfigItemPo;
import com.syberel.ifit.config.po.WhiteListImportTaskPo;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.util.LongIDGenerator;
import com.syberel.ifit.config.util.whitelistcheck.IPtnIfitWhiteListCheker;
import com.syberel.ifit.util.PtnWhiteListImportHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 处理批量导入
 *
 */
@Component
public class PtnWhitelistBatchImport implements PtnWhiteListCfgConstants {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistBatchImport.class);

    /**
     * Maps each localized protocol-type label from the sheet to an IP protocol number (TCP 6, UDP
     * 17, SCTP 132). The "no attention" label maps to null, and the customize label maps to -1,
     * with the real number taken from column 9. Labels are added at class load and for the
     * request locale of each import.
     */
    private static final Map<String, Integer> PROTOCOL_TYPE_MAP = Collections.synchronizedMap(new HashMap<>());

    /**
     * Column names in sheet order, indexes 0 to 11; checkNullForRow appends each name to a
     * message-key prefix to get the localized header it reports for a missing cell.
     */
    private static final String[] COLUMN_NAME;

    /**
     * Used to find group names that are already stored and to insert the new groups and rules.
     */
    @Autowired
    private PtnWhiteListDao whiteListDao;

    /**
     * Stores the import task record and its failed-row details.
     */
    @Autowired
    private PtnWhteListBatchImportDao batchImportDao;

    /**
     * Every checker bean supplied by the context, applied in list order to each group and to each
     * group's rule list.
     */
    @Autowired
    private List<IPtnIfitWhiteListCheker> checkers;

    static {
        // Seeds the label map once when the class loads, using whatever locale
        // ResourceUtil.getRequestLocale returns at that moment.
        putProtocolTypes();
        // 定义所有字段名称
        COLUMN_NAME = new String[] {"group_name", "group_desc", "rule_name",
                "address_family", "src_ip", "src_mask", "dest_ip",
                "dest_mask", "protocol_type", "protocol", "src_port", "dest_port"};
    }

    /**
     * Adds the five labels for the current locale. Entries are never removed, so labels from every
     * locale seen so far stay accepted, and adding a label again just writes the same number over
     * it.
     */
    private static void putProtocolTypes() {
        String selectorItemPrefix = "com.syberel.ifit.config.whitelist.batch.selector.";
        PROTOCOL_TYPE_MAP.put(ResourceUtil.getMessage(selectorItemPrefix + "noAttention", ResourceUtil.getRequestLocale()), null);
        PROTOCOL_TYPE_MAP.put(ResourceUtil.getMessage(selectorItemPrefix + "sctp", ResourceUtil.getRequestLocale()), 132);
        PROTOCOL_TYPE_MAP.put(ResourceUtil.getMessage(selectorItemPrefix + "tcp", ResourceUtil.getRequestLocale()), 6);
        PROTOCOL_TYPE_MAP.put(ResourceUtil.getMessage(selectorItemPrefix + "udp", ResourceUtil.getRequestLocale()), 17);
        PROTOCOL_TYPE_MAP.put(ResourceUtil.getMessage(selectorItemPrefix + "customize", ResourceUtil.getRequestLocale()), -1);
    }

    /**
     * excelContent maps row index to column index to cell value, and rows 0 and 1 are skipped as
     * headers. A new task id is returned in both outcomes, but only a failed import stores a task
     * under it.
     */
    public String batchImport(Map<Integer, Map<Integer, Object>> excelContent, String newFileName, String feature,
                              String logDesc, HttpServletRequest request) throws ServiceException {
        Map<String, WhiteListGroupPo> groupMap = new HashMap<>();
        Map<String, List<WhiteListBatchTempPo>> ruleMap = new HashMap<>();
        Map<Integer, List<String>> resolveErrInfos = new LinkedHashMap<>();
        // Adds the labels in the caller's locale before prepareData reads column 8, so a sheet
        // filled in that language resolves.
        putProtocolTypes();

        prepareData(excelContent, newFileName, groupMap, ruleMap, resolveErrInfos); // 数据分解
        // groupName 在数据库中是唯一键，所以需要验证 groupName 的正确性
        List<String> duplicatedGroupName = PtnWhiteListImportHelper.getDuplicatedGroupName(groupMap, whiteListDao);
        // Errors for rows in duplicate groups are recorded before group ids are filled and before
        // any checker runs.
        PtnWhiteListImportHelper.recordDuplicatedGroup(ruleMap, resolveErrInfos, duplicatedGroupName);
        PtnWhiteListImportHelper.fillGroupId(groupMap, ruleMap, resolveErrInfos, LOGGER, feature);

        // A group that fails is removed from groupMap and its rows are flagged, but ruleMap keeps
        // its rules, so checkForRules still checks them.
        checkForGroups(groupMap, resolveErrInfos, ruleMap);//白名单组相关校验
        checkForRules(ruleMap, resolveErrInfos);//白名单规则组校验

        // The id is generated before the branch, so a ServiceException from nextId aborts the
        // import before anything is saved.
        String importTaskId = String.valueOf(LongIDGenerator.nextId());//生成任务id
        // One error on any row blocks the whole import; nothing is partly saved.
        if (CollectionUtils.isEmpty(resolveErrInfos)) {
            saveGroupInfo(groupMap, ruleMap);//保存组信息
            saveRuleInfo(ruleMap);//保存规则信息
            PtnWhiteListImportHelper.writeLog(true, "com.syberel.ifit.config.whitelist.oper.file.upload", logDesc, request);
        } else {
            // Only the error rows are stored; the prepared groups and rules are discarded.
            saveErrInfo(resolveErrInfos, importTaskId);
            PtnWhiteListImportHelper.writeLog(false, "com.syberel.ifit.config.whitelist.oper.file.upload", logDesc, request);
        }
        return importTaskId;
    }

    /**
     * Writes one IMPORT task, with create and finish times both read from the clock at save time,
     * then one FAILED detail per row with errors. A row's messages are joined with '|', so two
     * errors on row 5 become "msgA|msgB" with rowId "5". Rows are stored in the order their first
     * error was recorded, because the map is a LinkedHashMap.
     */
    private void saveErrInfo(Map<Integer, List<String>> resolveErrInfos, String importTaskId) {
        // 保存批量导入任务信息
        WhiteListImportTaskPo importTaskPo = WhiteListImportTaskPo.builder()
                .importTaskId(importTaskId)
                .taskType("IMPORT")
                .createTime(System.currentTimeMillis())
                .finishTime(System.currentTimeMillis())
                .build();
        batchImportDao.saveImportTask(importTaskPo);

        // 只保存错误数据
        Collection<WhiteListImportTaskConfigItemPo> importTaskDetails = new ArrayList<>();
        Set<Map.Entry<Integer, List<String>>> entrySet = resolveErrInfos.entrySet();
        for (Map.Entry<Integer, List<String>> entry : entrySet) {
            Integer rowId = entry.getKey();
            String failedReason = String.join("|", resolveErrInfos.get(rowId));
            importTaskDetails.add(WhiteListImportTaskConfigItemPo.builder()
                    .rowId(String.valueOf(rowId))
                    .importTaskId(importTaskId)
                    .configStatus("FAILED")
                    .failedReason(failedReason)
                    .build()
            );
        }
        // 保存
        batchImportDao.saveImportTaskDetail(importTaskDetails);
    }

    /**
     * 保存组信息
     *
     * @param groupMap 组
     * @param ruleMap  规则
     */
    private void saveGroupInfo(Map<String, WhiteListGroupPo> groupMap,
                               Map<String, List<WhiteListBatchTempPo>> ruleMap) {
        // Each group's rule count is the size of its ruleMap list. This needs a list under every
        // group name in groupMap, and prepareData adds both from the same valid row.
        List<WhiteListGroupPo> groupPos = new ArrayList<>(groupMap.values());
        for (WhiteListGroupPo groupPo : groupPos) {
            // 补充组内规则数量
            List<WhiteListBatchTempPo> tempPos = ruleMap.get(groupPo.getGroupName());
            groupPo.setGroupRuleNum(tempPos.size());
        }
        whiteListDao.addGroup(groupPos);
    }

    /**
     * 保存规则信息
     *
     * @param ruleMap 规则
     */
    private void saveRuleInfo(Map<String, List<WhiteListBatchTempPo>> ruleMap) {
        if (CollectionUtils.isEmpty(ruleMap)) {
            return;
        }
        // Flattens the temp records of all groups into one list of their rule objects.
        List<WhiteListRulePo> rules = ruleMap.entrySet().stream()
                .flatMap(tempList -> tempList.getValue().stream().map(WhiteListBatchTempPo::getRuleInfo))
                .collect(Collectors.toList());
        // Each rule gets its own generated id. The checked ServiceException is rethrown unchecked
        // because the lambda cannot throw it, which stops the import before addRule runs.
        rules.forEach(temp -> {
            try {
                temp.setRuleId(String.valueOf(LongIDGenerator.nextId()));
            } catch (ServiceException e) {
                LOGGER.error("An error occurs when the ID is generated!");
                throw new IllegalStateException("An error occurs when the ID is generated!", e);
            }
        });
        whiteListDao.addRule(rules);
    }

    /**
     * Checkers get one group's rule list at a time and report findings straight into
     * resolveErrInfos instead of throwing.
     */
    private void checkForRules(Map<String, List<WhiteListBatchTempPo>> ruleMap,
                               Map<Integer, List<String>> resolveErrInfos) {
        if (!CollectionUtils.isEmpty(ruleMap)) {
            Set<Map.Entry<String, List<WhiteListBatchTempPo>>> entries = ruleMap.entrySet();
            for (Map.Entry<String, List<WhiteListBatchTempPo>> entry : entries) {
                List<WhiteListBatchTempPo> tempPos = entry.getValue();
                for (IPtnIfitWhiteListCheker checker : checkers) {
                    checker.checkRuleForBatch(tempPos, resolveErrInfos);
                }
            }
        }
    }

    /**
     * 组校验
     *
     * @param groupMap 组
     */
    private void checkForGroups(Map<String, WhiteListGroupPo> groupMap,
                                Map<Integer, List<String>> wrongData,
                                Map<String, List<WhiteListBatchTempPo>> ruleMap) {
        // An explicit iterator is used so a failing group can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, WhiteListGroupPo>> iterator = groupMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WhiteListGroupPo> next = iterator.next();
            WhiteListGroupPo groupPo = next.getValue();
            for (IPtnIfitWhiteListCheker checker : checkers) {
                try {
                    // Each group is checked on its own as a singleton list, so a thrown exception
                    // belongs to exactly this group.
                    checker.checkGroup(Collections.singletonList(groupPo));
                } catch (ServiceException e) {
                    processDuringErr(iterator, wrongData, ruleMap, next.getKey(), e);
                    // 组已移除，不再进行后续校验
                    break;
                }
            }
        }
    }

    /**
     * Removes the current entry through the iterator and copies the exception text onto every row
     * of that group. The text kept is the part after the first "; ", so "code; name exists"
     * records "name exists"; the message must contain that separator.
     */
    private void processDuringErr(Iterator<Map.Entry<String, WhiteListGroupPo>> groupMap,
                                  Map<Integer, List<String>> resolveErrInfos,
                                  Map<String, List<WhiteListBatchTempPo>> ruleMap,
                                  String groupName, ServiceException e) {
        // 移除处理中的组
        groupMap.remove();
        List<WhiteListBatchTempPo> tempPos = ruleMap.get(groupName);
        for (WhiteListBatchTempPo tempPo : tempPos) {
            int rowId = tempPo.getRowId();
            // 记录该组下的规则报文错误
            putErrMsg(rowId, resolveErrInfos, e.getMessage().split("; ")[1]);
        }
    }

    /**
     * Column 8 must be an exact key in PROTOCOL_TYPE_MAP. Only the customize label then requires
     * column 9 to be a number from 0 to 255. A missing cell becomes the text "null" through
     * String.valueOf and fails the lookup.
     */
    private boolean checkForProtocol(int rowId, Map<Integer, Object> rowData,
                                     Map<Integer, List<String>> resolveErrInfos) {
        String protocolType = String.valueOf(rowData.get(8));
        if (!PROTOCOL_TYPE_MAP.containsKey(protocolType)) {
            putErrMsg(rowId, resolveErrInfos, PtnWhiteListCfgConstants.ErrorCode.PROTOC0L_TYPE.getMsg());
            LOGGER.warn("file at rowNum: {} protocol type is illegal", rowId);
            return false;
        }

        // 处理协议为自定义的
        boolean isCustomize = ResourceUtil.getMessage("com.syberel.ifit.config.whitelist.batch.selector.customize",
                ResourceUtil.getRequestLocale()).equalsIgnoreCase(protocolType);
        // This match is case-insensitive and uses only the current locale's customize label. A
        // customize label from another locale passes the map lookup above but is treated here as
        // not customized.
        if (!isCustomize) {
            return true;
        }
        // An absent cell gives the string "null", which is not blank, so it is reported by the
        // numeric check below rather than as unspecified.
        String protocol = String.valueOf(rowData.get(9));
        if (StringUtils.isBlank(protocol)) {
            // The format argument is column 2, the rule name, so the message names the rule.
            putErrMsg(rowId, resolveErrInfos, String.format(Locale.ENGLISH,
               PtnWhiteListCfgConstants.ErrorCode.PROTOCOL_SPECIFIED.getMsg(), rowData.get(2)));
            LOGGER.warn("file at rowNum: {} protocol must not be null since protocol type is customize", rowId);
            return false;
        }
        // isNumeric rejects signs and decimals, so negatives never reach toInt. The range is
        // one byte: "47" passes, "300" fails.
        if (!StringUtils.isNumeric(protocol) || NumberUtils.toInt(protocol, -1) > 255 || NumberUtils.toInt(protocol, -1) < 0) {
            putErrMsg(rowId, resolveErrInfos, String.format(Locale.ENGLISH,
                PtnWhiteListCfgConstants.ErrorCode.PROTOCAL_ERROR.getMsg(), rowData.get(2)));
            LOGGER.warn("file at rowNum: {}, protocol number must be between 0-255", rowId);
            return false;
        }
        return true;
    }

    /**
     * The loop bound is excelContent.size(), so it assumes row keys run without gaps from 0.
     */
    private void prepareData(Map<Integer, Map<Integer, Object>> excelContent, String newFileName,
                             Map<String, WhiteListGroupPo> groupMap,
                             Map<String, List<WhiteListBatchTempPo>> ruleMap,
                             Map<Integer, List<String>> resolveErrInfos) {
        int size = excelContent.size();
        LOGGER.warn("begin to aggregate content from file:{}", newFileName);
        for (int rowIdx = 2; rowIdx < size; rowIdx++) {
            Map<Integer, Object> rowData = excelContent.get(rowIdx);
            // excel 的行是从 1 开始的，所以行号加 1
            int rowId = rowIdx + 1;
            // 校验数据
            boolean nullFlag = checkNullForRow(rowId, rowData, resolveErrInfos);
            // All three checks run even when an earlier one fails, so a row collects every one of
            // its errors in one pass.
            boolean protocolFlag = checkForProtocol(rowId, rowData, resolveErrInfos);
            boolean addressFamilyFlag = checkForAddressFamily(rowId, rowData, resolveErrInfos);
            if (nullFlag && protocolFlag && addressFamilyFlag) {
                // 处理组信息
                String groupName = String.valueOf(rowData.get(0));
                addGroupInfo(groupMap, rowData, groupName);
                // 处理规则信息
                PtnWhiteListImportHelper.addRuleInfo(rowId, ruleMap, rowData, groupName, PROTOCOL_TYPE_MAP);
            }
        }
    }

    /**
     * The comparison is exact and case-sensitive: "IPV6" passes, while "ipv6" or a missing cell
     * ("null") fails.
     */
    private boolean checkForAddressFamily(int rowId, Map<Integer, Object> rowData,
                                          Map<Integer, List<String>> resolveErrInfos) {
        String addressFamily = String.valueOf(rowData.get(3));
        if (!"IPV4".equals(addressFamily) && !"IPV6".equals(addressFamily)) {
            putErrMsg(rowId, resolveErrInfos, PtnWhiteListCfgConstants.ErrorCode.IP_ADDRESS_FAMILY.getMsg());
            LOGGER.warn("file at rowNum: {} ip address is illegal", rowId);
            return false;
        }
        return true;
    }

    /**
     * Rows with the same group name share one group object, and the description from the last such
     * row wins.
     */
    private void addGroupInfo(Map<String, WhiteListGroupPo> groupMap, Map<Integer, Object> rowData, String groupName) {
        WhiteListGroupPo groupInfo = groupMap.computeIfAbsent(groupName, groupPo -> new WhiteListGroupPo());
        groupInfo.setGroupDesc(String.valueOf(rowData.get(1)));
        groupInfo.setGroupName(groupName);
    }

    /**
     * 检验报文数据字段为空
     *
     * @return 必填字段是否均不为空
     */
    private boolean checkNullForRow(int rowId, Map<Integer, Object> rowData,
                                    Map<Integer, List<String>> resolveErrInfos) {
        // This prefix plus a column name gives the localized header used as the error text.
        String prefix = "com.syberel.ifit.config.whitelist.batch.head.";
        boolean flag = true;

        for (int i = 0; i < COLUMN_NAME.length; i++) {
            // Columns 1 (group_desc), 9 (protocol), 10 and 11 (ports) are optional here;
            // checkForProtocol requires the protocol only for customize.
            if (i != 9 && i != 1 && i != 10 && i != 11) {
                // A cell counts as empty only when it is absent or its text is empty; text made
                // only of spaces passes.
                if (rowData.get(i) == null || StringUtils.isEmpty(String.valueOf(rowData.get(i)))) {
                    String errMsg = ResourceUtil.getMessage(prefix + COLUMN_NAME[i], ResourceUtil.getRequestLocale());
                    putErrMsg(rowId, resolveErrInfos, errMsg);
                    LOGGER.warn("file at rowNum: {} column: {}is null", rowId, i);
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Appends to the row's list and creates that list on the row's first error. Putting an
     * existing key again keeps its original position in a LinkedHashMap.
     */
    private void putErrMsg(int rowId, Map<Integer, List<String>> resolveErrInfos, String errMsg) {
        List<String> wrongMsgs = resolveErrInfos.getOrDefault(rowId, new ArrayList<>());
        wrongMsgs.add(errMsg);
        resolveErrInfos.put(rowId, wrongMsgs);
    }
}
