/*
 * Imports IPRAN equipment rows from template sheets and reports a count summary to the web client
 * when each template finishes. Each template item with an item class is routed by its item name to
 * an RNC import or a NodeB import. The RNC path works row by row against in-memory maps of
 * existing RNCs (keyed by name) and RNC interfaces (keyed by IP), and refreshes those maps after
 * each add so later rows see the new records. The NodeB path first validates every row into a map
 * keyed by IP, then splits that map into an update list and an add list against the current NodeBs
 * and saves each list in one call. At startup, a background task runs ConvertJson2Excel over the
 * app's template config directory.
 */
package com.syberel.app.ipran.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.ConvertJson2Excel;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;
import com.huawei.sqm.uiframework.validate.UIErrors;
import com.syberel.app.ipran.util.AddOrUpdateWirelessEuipmentUtil;
import com.syberel.app.ipran.util.IpranImportUtils;
import com.syberel.app.ipran.util.QueryWirelessEquipmentUtil;
import com.syberel.app.ipran.vo.NodeBImportVo;
import com.syberel.app.ipran.vo.RncImportVo;
import com.syberel.app.topo.util.FilePathCleanUtil;
import com.syberel.cbb.common.util.StringTools;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * ipran节点导入
 *
 */
public class IpranTemplateProcessServiceImpl extends TemplateProcessServiceImpl{

    private static final Logger LOGGER = LoggerFactory.getLogger(IpranTemplateProcessServiceImpl.class);

    /**
     * Checked only for NodeBs that match an existing record; a longer name means that row is
     * neither updated nor added, so it lands in the final error count.
     */
    private static final int MAX_NAME_LENGTH = 255;

    /**
     * 用于IP地址中特殊字符的替换
     */
    private static final String SPECIAL_CHAR_REG = "\\s*|\t|\r|\n";

    /**
     * Message key for the RNC summary; its arguments are, in order, the item label, total rows,
     * added and updated RNCs, added and updated interfaces, and errors.
     */
    private static final String TEMPLATE_PROMPTINFO_KEY_SUMMARYINFOOFTEMPLATEMSG = "templateProcess.promptInfo.summaryInfoOfTemplateMsg";


    private TemplateConfigFactory templateConfigFactory;

    /**
     * Runs the template conversion on a one-thread pool so startup does not wait for it;
     * shutdown() lets the queued task finish but takes no new work.
     */
    @PostConstruct
    public void init(){
        ExecutorService json2ExcelTemplate = SQMExecutors.newFixedThreadPool(1, "Json2ExcelTemplate");
        json2ExcelTemplate.execute(() -> {
            // Builds the path as OSS root, "apps", the app name, then the fixed module template
            // directory, and passes it through FilePathCleanUtil before use.
            String path1 = DefaultEnvUtil.getOssRoot() + File.separatorChar + "apps" +File.separatorChar+DefaultEnvUtil.getAppName()+"/module/sqm_app_ipran/com.syberel.app.ipran/config/template";
            String path = FilePathCleanUtil.checkFileInput(path1);
            ConvertJson2Excel.executeConverting(path);
        });
        json2ExcelTemplate.shutdown();
    }


    /**
     * 覆写父类的方法，用于应用自己的导入
     */
    @Override
    public void extendProcessImportData(Map<TemplateItem, List<ImportData>> resultDataMap,Locale locale,HttpContext httpContext){
        IpranImportUtils.validateMapIsEmpty(resultDataMap,locale);

        // Templates are handled one at a time in the map's iteration order, each with its own
        // summary message.
        for(Map.Entry<TemplateItem, List<ImportData>> mapEntry:resultDataMap.entrySet()){
            TemplateItem templateItem = mapEntry.getKey();
            // Items without an item class are passed over without any message.
            if(templateItem.haveItemClass()){
                saveImportData(templateItem,mapEntry.getValue(),locale,httpContext);
            }
        }
    }



    private void saveImportData(TemplateItem templateItem, List<ImportData> dataList,Locale locale,HttpContext httpContext) {
        IpranImportUtils.validateListIsEmpty(templateItem,dataList,locale);
        IpranImportUtils.isOverMaxNum(templateItem,dataList,locale);
        // Binds the import locale to this thread through Spring's LocaleContextHolder before
        // either import runs.
        LocaleContextHolder.setLocale(locale);

        // Item names other than "rncTemplate" and "nodeBTemplate" do nothing after the checks
        // above.
        if ("rncTemplate".equals(templateItem.getItemName())) {
            importRncVo(dataList, templateItem,locale,httpContext);
        }
        // 用于导入基站判断逻辑
        else if("nodeBTemplate".equals(templateItem.getItemName())){
            importNodeBVo(dataList, templateItem,locale,httpContext);
        }
    }

    private void importRncVo(List<ImportData> dataList, TemplateItem templateItem,Locale locale,HttpContext httpContext) {
        // Both lookups are loaded once per template and then kept current by hand as rows add or
        // change records.
        Map<String, Rnc> rncMap = QueryWirelessEquipmentUtil.queryRncDev();
        Map<String, RncInterface> infMap = QueryWirelessEquipmentUtil.queryRncInterfaceDev();
        RncStatisticsInfo rncStatisticsInfo = new RncStatisticsInfo();
        for (ImportData data : dataList) {
            rncStatisticsInfo.setRowNum(data.getRowNum());
            Object dataObj = data.getDataObj();
            // Rows failing the framework check count as errors; rows whose object is not an
            // RncImportVo are skipped with no count at all.
            if(!validateImportData(data, dataObj, locale)){
                rncStatisticsInfo.increaseErrorCount();
                LOGGER.error("ipran import data validate error");
                continue;
            }
            if (!(dataObj instanceof RncImportVo)) {
                continue;
            }
            RncImportVo rncImportVo = (RncImportVo) dataObj;
            UIErrors uiErrorss = new UIErrors();
            IpranImportUtils.validateRncImportVo(rncImportVo, uiErrorss, locale, data.getRowNum());

            if (uiErrorss.isHaveError()) {
                rncStatisticsInfo.increaseErrorCount();
                LOGGER.error("import data is error");
                continue;
            }
            Rnc rnc = new Rnc();
            rnc.setName(rncImportVo.getName());
            rnc.setType(rncImportVo.getType());
            String rncName = rncImportVo.getName();
            // An existing RNC is updated only when the sheet gives a different type; a same-type
            // row still goes on to handle its interface, with the id taken from the database
            // record.
            if (rncMap.containsKey(rncName)) {
                Rnc rncFromDB = rncMap.get(rncName);
                rnc.setId(rncFromDB.getId());
                if (!rncImportVo.getType().equals(rncFromDB.getType())) {
                    AddOrUpdateWirelessEuipmentUtil.updateRnc(rnc,httpContext);
                    rncStatisticsInfo.increaseUpdatedRncCount();
                    rncFromDB.setType(rncImportVo.getType());
                    // Keeps the cached type in step so a later row with the same name and type
                    // does not trigger a second update.
                    rncMap.remove(rncName);
                    rncMap.put(rncName,rncFromDB);
                }
            } else {
                OperationResult result = AddOrUpdateWirelessEuipmentUtil.addRnc(rnc,httpContext);
                // A null or unsuccessful result counts as an error, and the row's interface is not
                // imported.
                if (isOperationSuccess(result)) {
                    rncStatisticsInfo.increaseErrorCount();
                    LOGGER.error("add rnc error");
                    continue;
                }
                rncStatisticsInfo.increaseAddedRncCount();
                // The whole RNC list is re-queried so the new record's id is known; the interface
                // built below needs that id, and later rows with this name then take the update
                // branch.
                rncMap = QueryWirelessEquipmentUtil.queryRncDev();//restore the map
                Rnc rncFromDB = rncMap.get(rncName);
                rnc.setId(rncFromDB.getId());
            }

            // Must come after the RNC id is set above, because buildRncInterface copies
            // rnc.getId() into the interface.
            RncInterface rncInf = buildRncInterface(rncImportVo, rnc);
            String infIP = StringTools.defaultString(rncImportVo.getIpAddress(), rncImportVo.getIpAddress().getIp());
            // An interface already present at this IP is updated, whether or not it belongs to
            // this RNC, and keeps its stored name when the sheet leaves the interface name blank.
            if (infMap.containsKey(infIP)) {
                RncInterface infFromDB = infMap.get(infIP);
                String infName = rncImportVo.getInterfaceName();
                rncInf.setName(infName);
                if (StringUtils.isEmpty(infName)) rncInf.setName(infFromDB.getName());
                rncInf.setId(infFromDB.getId());
                AddOrUpdateWirelessEuipmentUtil.updateRncInterface(rncInf, rnc.getName(),httpContext);
                rncStatisticsInfo.increaseUpdatedRncInterfaceCount();
                infMap.remove(infIP);
                // Replaces the cached entry so a later row with the same IP is treated as an
                // update of this interface.
                infMap.put(infIP,rncInf);
            } else {
                OperationResult result= AddOrUpdateWirelessEuipmentUtil.addRncInterface(rncInf, rnc.getName(),httpContext);
                if(isOperationSuccess(result)){
                    rncStatisticsInfo.increaseErrorCount();
                    LOGGER.error("addRncInterface error");
                    continue;
                }
                rncStatisticsInfo.increaseAddedRncInterfaceCount();
                // Re-queried so a later row with the same IP finds this interface and updates it
                // instead of adding it again.
                infMap = QueryWirelessEquipmentUtil.queryRncInterfaceDev();//restore the map
                RncInterface infFromDB = infMap.get(infIP);
                infMap.put(infIP,infFromDB);//restore the map
            }
        }
        // The total is dataList.size(), so rows skipped without a count still make up the gap
        // between the total and the added, updated and error figures.
        MsgToWebClientUtil.addMsg2WebClient(0, TEMPLATE_PROMPTINFO_KEY_SUMMARYINFOOFTEMPLATEMSG, locale,
                new Object[]{templateItem.getItemMsgValue(locale), dataList.size(),
                rncStatisticsInfo.getAddedRncCount(), rncStatisticsInfo.getUpdatedRncCount(),
                rncStatisticsInfo.getAddedRncInterfaceCount(), rncStatisticsInfo.getUpdatedRncInterfaceCount(),
                rncStatisticsInfo.getErrorCount()});
    }

    private boolean isOperationSuccess(OperationResult result) {
        return null == result || !result.isSuccess();
    }

    /**
     * Interface name falls back to String.valueOf of the IP address object when the sheet leaves
     * it blank; the NEU200 probe id, name and interface name are copied only when the probe
     * interface name is filled in.
     */
    private RncInterface buildRncInterface(RncImportVo rncImportVo, Rnc rnc ) {
        RncInterface rncInf = new RncInterface();
        rncInf.setRnc(rnc);
        if (StringUtils.isEmpty(rncImportVo.getInterfaceName()))
            rncInf.setName(String.valueOf(rncImportVo.getIpAddress()));
        else
            rncInf.setName(rncImportVo.getInterfaceName());
        if (!StringUtils.isEmpty(rncImportVo.getNeu200ProbeIFName())) {
            rncInf.setNeu200ProbeId(rncImportVo.getNeu200ProbeId());
            rncInf.setNeu200ProbeName(rncImportVo.getNeu200ProbeName());
            rncInf.setNeu200ProbeIFName(rncImportVo.getNeu200ProbeIFName());
        }
        rncInf.setIpAddr(rncImportVo.getIpAddress());
        rncInf.setRncId(rnc.getId());
        return rncInf;
    }


    /**
     * 用于导入基站模板
     *
     * @param templateItem 模板项
     */
    private void importNodeBVo(List<ImportData> dataList,
                               TemplateItem templateItem,Locale locale,HttpContext httpContext) {

        // Returns without sending any summary message on empty input.
        if (CollectionUtils.isEmpty(dataList) || null == templateItem) {
            LOGGER.error("app start import nodeb, dataList=null or templateItem=null ");
            return;
        }
        LOGGER.error("app start import nodeb and QueryWirelessEquipmentUtil queryNodeBDev time is : {}" , System.currentTimeMillis());
        Pair<Integer, Map<String, NodeB>> importResults = processNodeBImportData(dataList, locale);
        Map<String, NodeB> importNodeBMap = importResults.getSecond();
        // 模板导入数据中会将所有正确数据放入importNodeBMap
        if(CollectionUtils.isEmpty(importNodeBMap)){
            LOGGER.error("import nodeb fail, importNodeBMap size is 0 ");
            return;
        }
        int updatedNodeBCount = 0;
        List<NodeB> updateList = new ArrayList<>(importNodeBMap.size());
        List<NodeB> addList = new ArrayList<>(importNodeBMap.size());
        // 获取现网基站数据，用于判断响应数据是否已经存在
        Map<String, NodeB> nodebMap = QueryWirelessEquipmentUtil.queryNodeBDev();
        int errorCount = importResults.getFirst();
        // Entries are removed as they are read, so importNodeBMap is empty afterwards and the
        // NodeBs live only in the two lists.
        Iterator<Map.Entry<String, NodeB>> nodebIterator = importNodeBMap.entrySet().iterator();
        while (nodebIterator.hasNext()) {
            Map.Entry<String, NodeB> importNodeB = nodebIterator.next();
            nodebIterator.remove();
            if (nodebMap.containsKey(importNodeB.getKey())) {
                //1.基站客户化名称应该是0~255个字符 若超过了最大值长度255 则计为错误
                String name = importNodeB.getValue().getName();

                if(name.length() > MAX_NAME_LENGTH){
                    errorCount ++ ;
                    continue;
                }
                // Carries over the stored id and self-learn flag so the update targets the
                // existing record and keeps its flag.
                NodeB nodeBInDB = nodebMap.get(importNodeB.getKey());
                importNodeB.getValue().setId(nodeBInDB.getId());
                importNodeB.getValue().setSelfLearnFlag(nodeBInDB.getSelfLearnFlag());
                updateList.add(importNodeB.getValue());
                updatedNodeBCount++;
            } else {
                addList.add(importNodeB.getValue());
            }
        }

        String loginAddress = HttpContextUtil.getLoginAddress(httpContext);
        String userName = HttpContextUtil.getUserName(httpContext);
        AddOrUpdateWirelessEuipmentUtil.updateNodeBs(updateList,loginAddress,userName);
        // addNodeB returns how many were added, while updatedNodeBCount counts the entries handed
        // to updateNodeBs.
        int addedNodeBCount = AddOrUpdateWirelessEuipmentUtil.addNodeB(addList, loginAddress, userName,locale);
        //未新增也未更新的数据均计为错误数
        errorCount = dataList.size() - addedNodeBCount - updatedNodeBCount;
        MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplateNodeb", locale,
                new Object[]{templateItem.getItemMsgValue(locale), dataList.size(), addedNodeBCount, updatedNodeBCount,
                errorCount});
        LOGGER.error("app start import nodeb time is : {}" , System.currentTimeMillis());
    }

    /**
     * Returns the count of rows that failed validation, together with the valid NodeBs keyed by
     * their cleaned IP; a later row with the same IP replaces the earlier one in the map.
     */
    private Pair<Integer, Map<String, NodeB>> processNodeBImportData(List<ImportData> dataList,Locale locale) {
        int importErrorCount = 0;
        UIErrors uiErrorss;
        Map<String, NodeB> importNodeBMap = new HashMap<>();
        // 获取现网基站数据，用于校验导入数据
        Map<String, NodeB> nodebMapTmp = QueryWirelessEquipmentUtil.queryNodeBDev();
        for (ImportData next : dataList) {
            Object dataObj;
            boolean result;
            result = validateImportData(next, dataObj = next.getDataObj(), locale);
            if (!result) {
                importErrorCount++;
                continue;
            }
            if (!(dataObj instanceof NodeBImportVo)) {
                continue;
            }
            uiErrorss = new UIErrors();
            NodeBImportVo nodeBImprtVo = (NodeBImportVo) dataObj;
            // 去除ip的特殊字符
            nodeBImprtVo.getIpAddress().setIp(replaceSpecialChars(nodeBImprtVo.getIpAddress().getIp()));
            IpranImportUtils.validateNodeBImportVo(nodeBImprtVo, uiErrorss, locale, next.getRowNum(),nodebMapTmp);

            if (uiErrorss.isHaveError()) {
                importErrorCount++;
                continue;
            }
            NodeB nodeb = buildNodeB(nodeBImprtVo);
            importNodeBMap.put(nodeb.getIpAddr(), nodeb);
        }
        return new Pair<>(importErrorCount, importNodeBMap);
    }

    /**
     * 替换输入中的空格 回车 等特殊字符，得到一个干净的不包含任何空格以及回车等字符的字符串
     *
     * @param ipStr 需要过滤的IP
     * @return 去除特殊字符后的IP
     */
    private String replaceSpecialChars(String ipStr) {
        if (ipStr != null) {
            Pattern p = Pattern.compile(SPECIAL_CHAR_REG);
            Matcher m = p.matcher(ipStr);
            return m.replaceAll("");
        }
        return "";
    }

    private NodeB buildNodeB(NodeBImportVo nodeBImprtVo) {
        NodeB nodeb = new NodeB();
        nodeb.setIpAddr(nodeBImprtVo.getIpAddress().getIp());
        nodeb.setTwampServerPort(nodeBImprtVo.getTwampServerPort());
        nodeb.setName(nodeBImprtVo.getName());
        if (isIpAddressValidate(nodeBImprtVo.getCsgIpAddress())) {
            nodeb.setCsgIp(nodeBImprtVo.getCsgIpAddress().getIp());
        }
        // 设置CSG接口名称
        nodeb.setCsgIfName(nodeBImprtVo.getCsgIfName());

        // 设置关联RSG IP
        if (isIpAddressValidate(nodeBImprtVo.getRsg1IpAddress())) {
            nodeb.setRsg1Ip(nodeBImprtVo.getRsg1IpAddress().getIp());
        }
        // 设置关联RSG接口
        nodeb.setRsg1IfName(nodeBImprtVo.getRsg1IfName());
        // 设置关联RSG1备节点IP
        if (isIpAddressValidate(nodeBImprtVo.getRsg2IpAddress())) {
            nodeb.setRsg2Ip(nodeBImprtVo.getRsg2IpAddress().getIp());
        }
        // 设置关联RSG1备节点接口
        nodeb.setRsg2IfName(nodeBImprtVo.getRsg2IfName());

        // A blank name is replaced by the cleaned IP, so the name checked later is not null as
        // long as the IP string is not null.
        if (StringUtils.isEmpty(nodeBImprtVo.getName())) {
            nodeb.setName(nodeBImprtVo.getIpAddress().getIp());
        }
        // IP地址有效时才取值
        if (isIpAddressValidate(nodeBImprtVo.getControIpAddr())) {
            nodeb.setControIpAddr(nodeBImprtVo.getControIpAddr().getIp());
        }
        if (isIpAddressValidate(nodeBImprtVo.getManageIpAddr())) {
            nodeb.setManageIpAddr(nodeBImprtVo.getManageIpAddr().getIp());
        }
        String str = nodeBImprtVo.getNegotiate();
        // Only "yes", in any case, turns negotiation on; any other text or null turns it off.
        nodeb.setNegotiate("Yes".equalsIgnoreCase(str));
        // The site ID is kept only when it is made entirely of word characters: "A_12" is kept,
        // while "A-12" leaves the site ID unset.
        if (Pattern.matches("[\\w]*", String.valueOf(nodeBImprtVo.getSiteID()))) {
            nodeb.setSiteID(nodeBImprtVo.getSiteID());
        }
        return nodeb;
    }

    private boolean isIpAddressValidate(IPAddress ipAddress) {
        return Objects.nonNull(ipAddress) && Objects.nonNull(ipAddress.getIp());
    }

    public TemplateConfigFactory getTemplateConfigFactory() {
        return templateConfigFactory;
    }

    public void setTemplateConfigFactory(TemplateConfigFactory templateConfigFactory) {
        this.templateConfigFactory = templateConfigFactory;
    }

    /**
     * RNC导入模板统计数据
     * 用于导入完成后，提示使用
     */
    private static class RncStatisticsInfo {
        private int addedRncCount;
        private int updatedRncCount;
        private int addedRncInterfaceCount;
        private int updatedRncInterfaceCount;
        private int errorCount;
        private int rowNum;

        void increaseAddedRncCount() {
            this.addedRncCount++;
        }

        void increaseUpdatedRncCount() {
            this.updatedRncCount++;
        }

        void increaseAddedRncInterfaceCount() {
            this.addedRncInterfaceCount++;
        }

        void increaseUpdatedRncInterfaceCount() {
            this.updatedRncInterfaceCount++;
        }

        void increaseErrorCount() {
            this.errorCount++;
        }

        public int getAddedRncCount() {
            return addedRncCount;
        }

        public int getUpdatedRncCount() {
            return updatedRncCount;
        }

        public int getAddedRncInterfaceCount() {
            return addedRncInterfaceCount;
        }

        public int getUpdatedRncInterfaceCount() {
            return updatedRncInterfaceCount;
        }

        public int getErrorCount() {
            return errorCount;
        }

        public int getRowNum() {
            return rowNum;
        }

        public void setRowNum(int rowNum) {
            this.rowNum = rowNum;
        }
    }

}
