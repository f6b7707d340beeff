/*
 * Turns rows of an imported link template into new link inventory records. Callers first build
 * lookup maps: interfaces keyed "interfaceName_deviceName" by qryAllIfs, and existing links by
 * qryAllLinksFromDb or qrySqmLinksFromDb. They then pass the maps to processAddOper, which checks
 * each row in turn and builds one IPLink and one IGPLink record per accepted row. It adds those
 * records in bulk, reports a summary, writes operation logs and throws SqmException if any row
 * failed. The failure count is a one-element array shared by every check, and the existing-link
 * map gains each newly accepted link name so repeats within one file are caught.
 */
package com.syberel.app.topo.template.inprocessormgr;

import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DEVINFO_NOT_EXIST_ERROR_KEY;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DEV_ID;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DEV_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.DSRC_RES_ID;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.LINK_EXIST_ERROR_KEY;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.LINK_IMPORT_DETAIL;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.LINK_IMPORT_OPER;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.LINK_INFO_INCOMPLETE;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.LINK_KEY;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.MAX_STR_LENGTH;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.RES_IGPLINK;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.RES_IPLINK;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.SHOW_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.TEMPLATE_DST_DEV_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.TEMPLATE_DST_IF_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.TEMPLATE_SRC_DEV_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.TEMPLATE_SRC_IF_NAME;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.UNDER_LINE;
import static com.syberel.app.topo.template.inprocessormgr.LinkRelatedConstant.UUID;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.entity.UIErrorParams;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateImportAndExportUtils;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.utraffic.cbb.common.util.SysEnvironment;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内部文件处理器工具类
 */
public final class InProcessorUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(InProcessorUtil.class);

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private InProcessorUtil() {
    }

    /**
     * Validates and imports every row. srcInvs and dstInvs must be keyed the way getSrcKey and
     * getDstKey build keys, and linksFromDb must be mutable because checkImportDataExisted writes
     * into it. A failing row is skipped and counted rather than ending the loop, so the valid rows
     * are still added before the final exception.
     */
    static void processAddOper(List<ImportData> importDatas, Map<String, Map<String, String>> srcInvs,
                               Map<String, Map<String, String>> dstInvs, Map<String, Map<String, String>> linksFromDb,
                               HttpContext context) {
        // A one-element array lets the lambdas below increment the count, since captured locals
        // must be effectively final.
        Integer[] err = {0};
        Locale locale = ResourceUtil.getRequestLocale();
        List<Map<String, Object>> needAddIpLinks = Lists.newArrayListWithExpectedSize(10);
        List<Map<String, Object>> needAddIgpLinks = Lists.newArrayListWithExpectedSize(10);
        List<Object[]> resInfos = Lists.newArrayListWithExpectedSize(10);
        // Rows are handled in chunks of 1000, but sequentially and in order, so the result is the
        // same as one pass over the list.
        ListUtils.partition(importDatas, 1000).stream().forEach(sub -> {
            sub.forEach(importData -> {
                // 后台校验前台传来的值，是否合法，正则校验点可以在此扩展
                if (isIllegal(importData, err, locale)) {
                    // Returning from the lambda only skips this row; isIllegal has already counted
                    // it and filed its UI error.
                    return;
                }
                // 校验导入的接口是否存在
                if (!checkImportDataCorrect(importData, srcInvs, dstInvs, err, locale)) {
                    return;
                }

                // 校验链路是否已存在
                if (checkImportDataExisted(importData, linksFromDb, err, locale)) {
                    return;
                }

                String srcKey = getSrcKey(importData);
                String dstKey = getDstKey(importData);
                LOGGER.warn("srcKey is {}. dstKey is {}", srcKey, dstKey);
                // Both lookups succeed here because checkImportDataCorrect verified the keys; the
                // IPLink and IGPLink records are built from the same two endpoints.
                Map<String, Object> invMap = genInvMap(srcInvs.get(srcKey), dstInvs.get(dstKey), RES_IPLINK);
                Map<String, Object> igpInvMap = genInvMap(srcInvs.get(srcKey), dstInvs.get(dstKey), RES_IGPLINK);
                // genInvMap leaves out UUID when ID generation fails, so such a row is counted as
                // incomplete and neither of its records is added.
                if (!invMap.containsKey(UUID) || !igpInvMap.containsKey(UUID)) {
                    fillError(new UIErrors(), err, importData, LINK_INFO_INCOMPLETE, locale);
                    return;
                }
                needAddIpLinks.add(invMap);
                needAddIgpLinks.add(igpInvMap);
                // Each entry pairs the a-end and z-end device names and later fills one
                // operation-log detail message.
                resInfos.add(new Object[]{invMap.get("aEndDeviceName"), invMap.get("zEndDeviceName")});
            });
        });

        // The two lists always grow together, so either both are empty and nothing is written, or
        // both are added.
        if (CollectionUtils.isNotEmpty(needAddIpLinks) && CollectionUtils.isNotEmpty(needAddIgpLinks)) {
            SqmInvUtils.addGpInvForSQM(3, RES_IPLINK, needAddIpLinks);
            SqmInvUtils.addGpInvForSQM(3, RES_IGPLINK, needAddIgpLinks);
        }

        // Summary arguments are the sheet name, total rows, rows added and rows failed; for
        // example 5 rows with one duplicate give 5, 4 and 1.
        MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", locale,
                new Object[]{ResourceUtil.getMessage(LINK_KEY), importDatas.size(), needAddIpLinks.size(), err[0]});
        // 写入操作日志
        writeUserLog(resInfos, LINK_IMPORT_OPER, LINK_IMPORT_DETAIL, locale, context);

        // The exception comes after the inventory add, the summary and the logs, so valid rows
        // stay added even though the call ends in SqmException.
        if (err[0] > 0) {
            throwSqmException();
        }
    }

    /**
     * Always throws SqmException with a fixed message; processAddOper calls it once failures have
     * been counted and reported.
     */
    public static void throwSqmException() {
        throw new SqmException("Import data error!");
    }

    /**
     * Builds the destination key as interface name, underscore, device name: "GE0/0/2" on "NE-B"
     * gives "GE0/0/2_NE-B", the form qryAllIfs uses for its keys. Both template values must be
     * present, since toString is called on them.
     */
    private static String getDstKey(ImportData importData) {
        String dstDev = importData.getDataMap().get(TEMPLATE_DST_DEV_NAME).toString();
        String dstIf = importData.getDataMap().get(TEMPLATE_DST_IF_NAME).toString();
        return dstIf.concat(UNDER_LINE).concat(dstDev);
    }

    /**
     * The source interface is optional: "GE0/0/1" on "NE-A" gives "GE0/0/1_NE-A", but an empty or
     * absent interface gives just "NE-A".
     */
    private static String getSrcKey(ImportData importData) {
        String srcDev = importData.getDataMap().get(TEMPLATE_SRC_DEV_NAME).toString();
        Object srcIfObj = importData.getDataMap().get(TEMPLATE_SRC_IF_NAME);
        String srcIf = Objects.toString(srcIfObj, "");
        return StringUtils.isNotEmpty(srcIf) ? srcIf.concat(UNDER_LINE).concat(srcDev) : srcDev;
    }

    /**
     * Adds one to the shared failure count and files a UI error carrying the sheet name, the error
     * code, the template item name and the row number.
     */
    private static void fillError(UIErrors uiErrors, Integer[] err, ImportData importData, String errCode, Locale locale) {
        err[0]++;
        TemplateImportAndExportUtils.fillUIErrors(new UIErrorParams(LINK_KEY, errCode, importData.getTemplateItemName(),
                locale, importData.getRowNum()), uiErrors);
    }

    /**
     * A row is illegal when any data value is null, empty or longer than MAX_STR_LENGTH; a
     * 231-character device name fails, while 230 characters pass. anyMatch stops at the first bad
     * value, so a row with several bad values is counted once.
     */
    public static boolean isIllegal(ImportData importData, Integer[] err, Locale locale) {
        UIErrors uiErrors = new UIErrors();
        return importData.getDataMap().entrySet().stream().anyMatch(entry -> {
            Object obj = entry.getValue();
            if (obj == null || StringUtils.isEmpty(obj.toString()) || obj.toString().length() > MAX_STR_LENGTH) {
                LOGGER.error("{} valid is not passed! value is {}!", entry.getKey(), (obj == null ? "" : obj.toString()));
                fillError(uiErrors, err, importData, LINK_INFO_INCOMPLETE, locale);
                return true;
            }
            return false;
        });
    }

    /**
     * Fails the row when either endpoint key is missing from its map, counting it under the
     * not-exist error code.
     */
    private static boolean checkImportDataCorrect(ImportData importData, Map<String, Map<String, String>> srcInvs,
                                                  Map<String, Map<String, String>> dstInvs, Integer[] err, Locale locale) {
        UIErrors uiErrors = new UIErrors();
        String srcKey = getSrcKey(importData);
        String dstKey = getDstKey(importData);
        // 接口不存在的问题
        if (!srcInvs.containsKey(srcKey) || !dstInvs.containsKey(dstKey)) {
            fillError(uiErrors, err, importData, DEVINFO_NOT_EXIST_ERROR_KEY, locale);
            LOGGER.error("srcKey is {}, dstKey is {}.", srcKey, dstKey);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the link name from the row's own names and checks it against linksFromDb. Because
     * src carries no DSRC_RES_ID, genLinkName falls back to the device name here.
     */
    private static boolean checkImportDataExisted(ImportData importData, Map<String, Map<String, String>> linksFromDb,
                                                  Integer[] err, Locale locale) {
        // 链路重复的问题
        // 链路名规则：a端设备名(a端接口名)-z端设备名(z端接口名)
        UIErrors uiErrors = new UIErrors();
        Map<String, String> src = new HashMap<>();
        String srcDev = importData.getDataMap().get(TEMPLATE_SRC_DEV_NAME).toString();
        Object srcIfObj = importData.getDataMap().get(TEMPLATE_SRC_IF_NAME);
        src.put(DEV_NAME, srcDev);
        String srcIf = Objects.toString(srcIfObj, "");
        src.put(SHOW_NAME, srcIf);

        Map<String, String> dst = new HashMap<>();
        String dstDev = importData.getDataMap().get(TEMPLATE_DST_DEV_NAME).toString();
        String dstIf = importData.getDataMap().get(TEMPLATE_DST_IF_NAME).toString();
        dst.put(DEV_NAME, dstDev);
        dst.put(SHOW_NAME, dstIf);

        // For "NE-A"/"GE0/0/1" to "NE-B"/"GE0/0/2" the key is "NE-A(GE0/0/1)-NE-B(GE0/0/2)"; with
        // no source interface it is "NE-A-NE-B(GE0/0/2)".
        String key = genLinkName(src, dst);
        if (linksFromDb.containsKey(key)) {
            fillError(uiErrors, err, importData, LINK_EXIST_ERROR_KEY, locale);
            LOGGER.error("{} link already is exist!", key);
            return true;
        }
        // An empty map marks the name as taken for the rest of this import; only the key matters
        // to later lookups.
        linksFromDb.put(key, new HashMap<>());
        return false;
    }

    /**
     * Builds one link record from the two endpoint maps found in inventory. resType only changes
     * the translated linkType text; showName and dsrcResID both get the generated link name, and
     * UUID is derived from that name.
     */
    private static Map<String, Object> genInvMap(Map<String, String> src, Map<String, String> dst, String resType) {
        Map<String, Object> inv = new HashMap<>();
        inv.put("aEndDeviceName", src.get(DEV_NAME));
        inv.put("zEndDeviceName", dst.get(DEV_NAME));
        inv.put("aEndDeviceID", src.get(DEV_ID));
        inv.put("zEndDeviceID", dst.get(DEV_ID));
        inv.put("aEndInterfaceName", src.get(SHOW_NAME));
        inv.put("aEndInterfaceID", src.get(UUID));
        inv.put("zEndInterfaceName", dst.get(SHOW_NAME));
        inv.put("zEndInterfaceID", dst.get(UUID));
        inv.put("idmap", "Y");
        // The type text is translated with the system locale, not the request locale used for
        // messages.
        String linkTypeTranslate = ResourceUtil.getMessage(resType, SysEnvironment.getLocale());
        inv.put("linkType", linkTypeTranslate);
        inv.put("dsrcID", "SQM");
        String linkName = genLinkName(src, dst);
        inv.put(DSRC_RES_ID, linkName);
        inv.put(SHOW_NAME, linkName);
        // If ID generation fails, the error is only logged and UUID stays absent, which
        // processAddOper treats as an incomplete row.
        try {
            inv.put(UUID, String.valueOf(IDGenerate.getCommonLongID(linkName)));
        } catch (ServiceException e) {
            LOGGER.error("get longid error", e);
        }
        return inv;
    }

    /**
     * Names a link as aName(aIf)-zName(zIf). The a-end name is the endpoint's DSRC_RES_ID when
     * non-empty, otherwise its DEV_NAME, and an empty interface name drops its parentheses.
     */
    private static String genLinkName(Map<String, String> src, Map<String, String> dst) {
        StringBuilder linkNameBuilder = new StringBuilder();
        String linkSrcName = src.get(DSRC_RES_ID);
        if (StringUtils.isEmpty(linkSrcName)) {
            linkSrcName = src.get(DEV_NAME);
        }
        linkNameBuilder.append(linkSrcName);

        if (!StringUtils.isEmpty(src.get(SHOW_NAME))) {
            linkNameBuilder.append('(');
            linkNameBuilder.append(src.get(SHOW_NAME));
            linkNameBuilder.append(')');
        }
        // The z-end always uses DEV_NAME, even when a DSRC_RES_ID is present.
        linkNameBuilder.append('-').append(dst.get(DEV_NAME));

        if (!StringUtils.isEmpty(dst.get(SHOW_NAME))) {
            linkNameBuilder.append('(');
            linkNameBuilder.append(dst.get(SHOW_NAME));
            linkNameBuilder.append(')');
        }
        return linkNameBuilder.toString();
    }

    /**
     * Writes one success log entry per element of resInfos, with the detail message filled from
     * that element's values. With no elements it writes a single failure entry instead, and the
     * loop does nothing.
     */
    static void writeUserLog(List<Object[]> resInfos, String operKey, String detailKey, Locale loc, HttpContext context) {
        String operName = ResourceUtil.getMessage(operKey, loc);
        String srcName = ResourceUtil.getMessage("com.syberel.app.topo", loc);
        if (CollectionUtils.isEmpty(resInfos)) {
            String detail = ResourceUtil.getMessage("templateProcess.promptInfo.templateFileWrong", loc);
            OperLogUtils.writeLog(context, false, operName, srcName, detail);
        }

        for (Object[] linkInfo : resInfos) {
            String detail = ResourceUtil.getMessage(detailKey, linkInfo, loc);
            OperLogUtils.writeLog(context, true, operName, srcName, detail);
        }
    }

    /**
     * 查询出接口
     *
     * @param importDatas 待导入节点列表
     * @return 接口信息
     */
    static Map<String, Map<String, String>> qryAllIfs(List<ImportData> importDatas) {
        // An empty or null list returns an empty mutable map without querying inventory.
        if (CollectionUtil.isEmpty(importDatas)) {
            return new HashMap<>();
        }
        List<Map<String, Object>> invsFromDb = queryIfs(importDatas);

        Map<String, Map<String, String>> invs = new HashMap<>();
        Optional.of(invsFromDb).ifPresent(list -> {
            ListUtils.partition(list, 1000).forEach(sub -> {
                sub.forEach(ele -> {
                    Map<String, String> innerMap = new HashMap<>();
                    // Missing fields become empty strings, so a record without showName on device
                    // "NE-A" is keyed "_NE-A".
                    innerMap.put(UUID, MoreObjects.firstNonNull(ele.get(UUID), "").toString());
                    innerMap.put(DEV_ID, MoreObjects.firstNonNull(ele.get(DEV_ID), "").toString());
                    String showName = MoreObjects.firstNonNull(ele.get(SHOW_NAME), "").toString();
                    String devName = MoreObjects.firstNonNull(ele.get(DEV_NAME), "").toString();
                    innerMap.put(SHOW_NAME, showName);
                    innerMap.put(DEV_NAME, devName);
                    // Keys follow the interface_device form of getSrcKey and getDstKey; when two
                    // records produce the same key, the later one wins.
                    invs.put(showName.concat(UNDER_LINE).concat(devName), innerMap);
                });
            });
        });
        return invs;
    }

    /**
     * Queries IPInterface records for the device and interface names in the rows, in batches of
     * 255 rows run on a parallel stream. The list is synchronized because batch threads add to it
     * concurrently, and result order is not fixed.
     */
    private static List<Map<String, Object>> queryIfs(List<ImportData> importDatas) {
        List<Map<String, Object>> invsFromDb = Collections.synchronizedList(new ArrayList<>(importDatas.size()));
        ListUtils.partition(importDatas, 255).parallelStream().forEach(subImpoetDatas -> {
            // Both ends' device names go into one set, so a name shared across rows or ends is
            // sent once.
            Set<String> allDevNames = subImpoetDatas.stream()
                    .flatMap(importData -> Stream.of(Objects.toString(importData.getDataMap().get(TEMPLATE_SRC_DEV_NAME))
                            , Objects.toString(importData.getDataMap().get(TEMPLATE_DST_DEV_NAME))))
                    .collect(Collectors.toSet());
            // Objects.toString with one argument turns an absent interface into the text "null",
            // which is then sent like any other name.
            Set<String> allIfNames = subImpoetDatas.stream()
                    .flatMap(importData -> Stream.of(Objects.toString(importData.getDataMap().get(TEMPLATE_SRC_IF_NAME))
                            , Objects.toString(importData.getDataMap().get(TEMPLATE_DST_IF_NAME))))
                    .collect(Collectors.toSet());
            Map<String, Object> param = new HashMap<>(1);
            if (!CollectionUtil.isEmpty(allDevNames)) {
                param.put(DEV_NAME, new ArrayList<>(allDevNames));
            }
            if (!CollectionUtil.isEmpty(allIfNames)) {
                param.put(SHOW_NAME, new ArrayList<>(allIfNames));
            }
            // Requests uuid, showName, devID and devName, passing the name lists as query
            // parameters.
            invsFromDb.addAll(CommonInvUtils.getGPInv("IPInterface",
                    UUID + "," + SHOW_NAME + "," + DEV_ID + "," + DEV_NAME, param));
        });
        return invsFromDb;
    }

    /**
     * 获取所有的link数据
     *
     * @return map key:a端设备名(a端接口名)-z端设备名(z端接口名)  value： map
     */
    static Map<String, Map<String, String>> qryAllLinksFromDb() {
        // Merges existing IPLink and IGPLink records into one map; IGPLink is read second, so it
        // overwrites an IPLink entry with the same key. Each value holds only showName.
        Map<String, Map<String, String>> existedLinkMap = new HashMap<>();
        qryAllLinksFromDb(existedLinkMap, RES_IPLINK);
        qryAllLinksFromDb(existedLinkMap, RES_IGPLINK);
        return existedLinkMap;

    }

    /**
     * Fetches every record of resType with no filter and skips those without showName.
     */
    private static void qryAllLinksFromDb(Map<String, Map<String, String>> existedLinkMap, String resType) {
        List<Map<String, Object>> igpLinkData =
                CommonInvUtils.getGPInv(resType,
                        UUID
                                + "," + SHOW_NAME
                                + "," + "aEndInterfaceName"
                                + "," + "zEndInterfaceName"
                                + "," + "aEndDeviceName"
                                + "," + "zEndDeviceName"
                        , null);
        for (Map<String, Object> map : igpLinkData) {
            if (map.get(SHOW_NAME) != null) {
                Map<String, String> tmp = new HashMap<>();
                tmp.put(SHOW_NAME, MoreObjects.firstNonNull(map.get(SHOW_NAME), "").toString());
                // Keys always carry both parentheses, e.g. "NE-A(GE0/0/1)-NE-B(GE0/0/2)", with
                // missing names left empty, which is the form genLinkName gives when both
                // interface names are non-empty.
                existedLinkMap.put(
                        MoreObjects.firstNonNull(map.get("aEndDeviceName"), "").toString()
                                .concat("(")
                                .concat(MoreObjects.firstNonNull(map.get("aEndInterfaceName"), "").toString())
                                .concat(")-")
                                .concat(MoreObjects.firstNonNull(map.get("zEndDeviceName"), "").toString())
                                .concat("(")
                                .concat(MoreObjects.firstNonNull(map.get("zEndInterfaceName"), "").toString())
                                .concat(")"), tmp);
            }
        }
    }

    /**
     * 查询从sqm库获取所有的link数据
     *
     * @return map key:dsrcResID  value： map
     */
    static Map<String, Map<String, String>> qrySqmLinksFromDb() {
        // Same merge as qryAllLinksFromDb, but keyed by dsrcResID; IGPLink again overwrites IPLink
        // on equal keys.
        Map<String, Map<String, String>> existedLinkMap = new HashMap<>();
        existedLinkMap.putAll(qrySqmResInvFromDb(RES_IPLINK));
        existedLinkMap.putAll(qrySqmResInvFromDb(RES_IGPLINK));
        return existedLinkMap;
    }

    /**
     * Reads records of resType whose dsrcID is the value genInvMap writes, keyed by dsrcResID;
     * records without showName are skipped.
     */
    static Map<String, Map<String, String>> qrySqmResInvFromDb(String resType) {
        Map<String, Object> queryParam = new HashMap<>(1);
        queryParam.put("dsrcID", "SQM");
        List<Map<String, Object>> igpLinkData =
                CommonInvUtils.getGPInv(resType, DSRC_RES_ID + "," + UUID + "," + SHOW_NAME, queryParam);

        Map<String, Map<String, String>> existedLinkMap = new HashMap<>();
        for (Map<String, Object> map : igpLinkData) {
            if (map.get(SHOW_NAME) != null) {
                Map<String, String> tmp = new HashMap<>();
                // Values reuse endpoint key names: DEV_ID holds the record's uuid and DEV_NAME its
                // showName, the shape genInvMap reads for an endpoint. No UUID or SHOW_NAME
                // entries are set.
                tmp.put(DEV_ID, MoreObjects.firstNonNull(map.get(UUID), "").toString());
                tmp.put(DSRC_RES_ID, MoreObjects.firstNonNull(map.get(DSRC_RES_ID), "").toString());
                tmp.put(DEV_NAME, MoreObjects.firstNonNull(map.get(SHOW_NAME), "").toString());
                // A record without dsrcResID is keyed by the empty string, and among equal keys
                // the last record wins.
                existedLinkMap.put(MoreObjects.firstNonNull(map.get(DSRC_RES_ID), "").toString(), tmp);
            }
        }
        return existedLinkMap;
    }
}
