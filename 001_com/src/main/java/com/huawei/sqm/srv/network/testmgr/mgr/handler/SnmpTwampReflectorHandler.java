/*
 * Deploys and removes TWAMP test reflectors on network elements over SNMP, keeping a stored
 * reflector record and a per-NE responder id in step with the device. create stores a new
 * reflector with an allotted responder id and may swap its local and remote endpoints by device
 * version. For PTN-family targets it also fills interface index and VPN from the IPInterface
 * inventory, then distributes an SNMP create task whose response handler reports to the caller's
 * OperResultHandler. delete removes the record and frees the id, and sends an SNMP delete only for
 * records whose status is success. The allotter field is shared by every call on this component.
 */
package com.huawei.sqm.srv.network.testmgr.mgr.handler;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.collector.snmp.EnumSnmpExecCode;
import com.huawei.sqm.collector.snmp.ResponseHandler;
import com.huawei.sqm.collector.snmp.SnmpOperResult;
import com.huawei.sqm.collector.snmp.SnmpTask;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.I18nUtils;
import com.huawei.sqm.util.NumAllotter;
import com.syberel.srv.network.testmgr.mgr.ConfigDeployMgr;
import com.syberel.srv.network.testmgr.util.SessionIdProcessor;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Data
@Component
public class SnmpTwampReflectorHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpTwampReflectorHandler.class);
    private static final String STR_SUCCESS = "success";

    /**
     * First part of the i18n error keys, composed as prefix, deploy type, then a result or error
     * code.
     */
    private static final String REFLECTOR_SNMP_ERROR_MSG_PREFIX = "sqm.srv.network.deployReflector.snmp";

    private static final String IFINDEX = "ifIndex";

    private static final String QUERY_INTERFACE_FIELDS = "showName,ipAddress,ifIndex";

    /**
     * Inventory page size; the paging loop in processSpecialReflector fetches another page only
     * when a page comes back with at least this many rows.
     */
    private static final int PER_PAGE_SIZE = 3000;

    /**
     * Hands out responder ids per NE uuid; create takes one through sessionIdProcessor and the
     * private delete gives it back, so each stored reflector should hold exactly one id.
     */
    private final NumAllotter reflectorAllotter = new NumAllotter();

    @Autowired
    private GenericDao dao;
    @Autowired
    private SessionIdProcessor sessionIdProcessor;
    @Autowired
    @Qualifier("configDeployMgr")
    private ConfigDeployMgr configDeployMgr;

    /**
     * vrp default version
     */
    private double defaultVrpVersion;

    /**
     * Copies id and responderId from the first existing record onto the caller's reflector so it
     * names the deleted record; existReflectors must be non-empty here, since get(0) throws before
     * delete's own empty check is reached.
     */
    public void twampDeleteHandler(EnumDeployType deployType, OperResultHandler handler, NetworkElement ne,
        TwampTestReflector reflector, List<TwampTestReflector> existReflectors) {
        // 补充初始的deleteReflector数据
        reflector.setId(existReflectors.get(0).getId());
        reflector.setResponderId(existReflectors.get(0).getResponderId());
        delete(handler, ne, existReflectors);
    }

    /**
     * Wraps the caller's handler: for CREATE a failed result removes the record and frees its id,
     * for any other type a successful result does; finally makes sure the caller's handler still
     * runs if that cleanup throws.
     */
    public OperResultHandler getTwampTestHandler(NetworkElement ne, EnumDeployType deployType,
        OperResultHandler handler, TwampTestReflector reflector) {
        if (deployType == EnumDeployType.CREATE) {
            return result -> {
                try {
                    if (!result.isSuccess()) {
                        delete(ne, reflector);
                    }
                } finally {
                    handler.handle(result);
                }
            };
        } else {
            return result -> {
                try {
                    if (result.isSuccess()) {
                        delete(ne, reflector);
                    }
                } finally {
                    handler.handle(result);
                }
            };
        }
    }

    /**
     * Only the first existing record is handled.
     */
    public void delete(OperResultHandler handler, NetworkElement ne, List<TwampTestReflector> existReflectors) {
        if (CollectionUtils.isEmpty(existReflectors)) {
            LOGGER.info("the twampReflector is not exists");
            return;
        }
        TwampTestReflector reflector = existReflectors.get(0);
        // The record and id are dropped before the device is asked to delete, so they are gone
        // whatever the SNMP outcome.
        delete(ne, reflector);
        // A record not in success status was never confirmed on the device, so success is reported
        // at once without an SNMP call.
        if (STR_SUCCESS.equals(reflector.getDeployStatus())) {
            SnmpProtocolPara para = ne.getSnmpProtocolPara();
            SnmpTask task = new SnmpTask(ne, para, reflector, "deleteTwampReflector",
                getResponseHandler(handler, "deleteTwampReflector", EnumDeployType.DELETE,
                    Arrays.asList(reflector.listArgs())));
            configDeployMgr.distribute(task);
        } else {
            handler.handle(new OperationResult(true, StringUtils.EMPTY));
        }
    }

    private void delete(NetworkElement ne, TwampTestReflector reflector) {
        int responderId = reflector.getResponderId();
        long id = reflector.getId();
        dao.remove(TwampTestReflector.class, id);
        // Release is keyed by the NE uuid, matching how create allots the id.
        reflectorAllotter.releaseNum(ne.getUuid(), responderId);
    }

    /**
     * Reports "reuse" as soon as any existing record has success status; otherwise reports failure
     * carrying the last record iterated. Callers pass a non-empty list, so that record is not
     * null.
     */
    private void processWhenExistRepaet(OperResultHandler handler, List<TwampTestReflector> existReflectors) {
        TwampTestReflector existReflector = null;
        for (TwampTestReflector r : existReflectors) {
            existReflector = r;
            if (STR_SUCCESS.equals(r.getDeployStatus())) {
                LOGGER.warn("TwampTestReflector exist. {}", r);
                handler.handle(new OperationResult(true, "reuse"));
                return;
            }
        }

        // 返回部署失败的已存在sink
        LOGGER.error("exist deploy fail TwampTestReflector. {}", existReflector);
        handler.handle(
            new OperationResult(false, "sqm.srv.network.deployReflector.snmp.existFailReflector", existReflector));
    }

    /**
     * 创建sink， sink的remotePort和localPort在此需要进行替换 原remotePOrt–LocalPort remoteIp–localIP 原
     * LocalPort–remotePort LOcalIP-RemoteIP
     *
     * @param handler       resultHandler
     * @param ne            networkElement
     * @param reflector     twampTestReflector
     * @param existReflectors existReflector
     */
    public void create(OperResultHandler handler, NetworkElement ne, TwampTestReflector reflector,
        List<TwampTestReflector> existReflectors) {
        // An id of zero or less marks a reflector not yet stored.
        if (reflector.getId() <= 0) {
            if (!existReflectors.isEmpty()) {
                processWhenExistRepaet(handler, existReflectors);
                // The id copied is always the first record's, even when the reused one found above
                // was a later entry.
                reflector.setId(existReflectors.get(0).getId());
                return;
            }

            int responderId = sessionIdProcessor.getSessionId(reflectorAllotter, ne.getUuid(), "SinkSession");
            reflector.setResponderId(responderId);
            // The status is set to success before the device has answered.
            reflector.setDeployStatus(STR_SUCCESS);
            // 填充虚接口
            putServiceName(reflector);
            dao.persist(reflector);
        } else {
            // A stored reflector keeps the responder id of the first matching record;
            // existReflectors must be non-empty on this path.
            reflector.setResponderId(existReflectors.get(0).getResponderId());
            reflector.setDeployStatus(STR_SUCCESS);
        }

        // 判断老的sink端口与下发互换入参
        boolean isHigh = checkNeReflectorIsHighVersion(ne, reflector.getTargetDeviceType());
        // 为低版本时，本端的ip和端口与远端对调。
        if (!isHigh) {
            // Low-version devices take the endpoints reversed, so local and remote IP and port are
            // swapped before the task is built.
            String tempIp = reflector.getRemoteIp();
            int tempPort = reflector.getRemotePort();
            reflector.setRemoteIp(reflector.getLocalIp());
            reflector.setLocalIp(tempIp);
            reflector.setRemotePort(reflector.getLocalPort());
            reflector.setLocalPort(tempPort);
        }

        // ptn79k 同时处理vpn
        processReflectorForPtn79(reflector);
        // ptn990 需要设置 ifIndex, vpn
        processReflectorForPtn990(reflector);
        // ptn970 处理ifindex,vpn
        processReflectorForPtn970(reflector);

        SnmpProtocolPara para = ne.getSnmpProtocolPara();
        // The args list is built from listArgs here, before the high-version swap below, so
        // failure messages carry the values as sent.
        SnmpTask task = new SnmpTask(ne, para, reflector, "createTwampReflector",
            getResponseHandler(handler, "createTwampReflector", EnumDeployType.CREATE,
                Arrays.asList(reflector.listArgs())));
        configDeployMgr.distribute(task);
        // 若为高版本，下发后将本端与远端的ip和端口对调。
        if (isHigh) {
            // On high-version devices the task gets the original orientation and the swap happens
            // afterwards, leaving the in-memory reflector in the reversed form.
            String tempIp = reflector.getRemoteIp();
            int tempPort = reflector.getRemotePort();
            reflector.setRemoteIp(reflector.getLocalIp());
            reflector.setLocalIp(tempIp);
            reflector.setRemotePort(reflector.getLocalPort());
            reflector.setLocalPort(tempPort);
        }
    }

    private void putServiceName(TwampTestReflector reflector) {
        /*适配虚接口下发,inv中获取出serviceName,传给设备*/
        String vrfName = reflector.getVpn();
        // Without a VPN name there is nothing to look up.
        if (StringUtils.isBlank(vrfName)) {
            return;
        }
        // 按vrf从inv中查出serviceName字段，下发给设备
        Map<String, Object> param = new HashMap<>();
        param.put("vrf", vrfName);
        List<Map<String, Object>> ipInterfaceData = CommonInvUtils.getGPInv("IPInterface", "vrf,serviceName",
            param);
        LOGGER.info("ipinterface:{}", JsonUtil.toJson(ipInterfaceData));
        if (!ipInterfaceData.isEmpty()) {
            LOGGER.warn("serviceName:{}", JsonUtil.toJson(String.valueOf(ipInterfaceData.get(0).get("serviceName"))));
            // Takes serviceName from the first matching interface; a missing value becomes the
            // string "null" through String.valueOf.
            reflector.setServiceName(String.valueOf(ipInterfaceData.get(0).get("serviceName")));
        }
    }

    /**
     * Returns true when the target type has no "PTN" or the NE is a PTN 6900. Otherwise it parses
     * the VRP version from osVersion: an unparsed version counts as high. If the version parses,
     * it is compared with defaultVrpVersion. For example, osVersion "VRP8.180" parses to 8.18,
     * which is high against a default of 8.1 and low against 8.18.
     */
    private boolean checkNeReflectorIsHighVersion(NetworkElement ne, String targetDeviceType) {
        if (validateParam(ne, targetDeviceType)) {
            return true;
        }
        String vrpVersion = ne.getOsVersion();
        Double vrp = convertVrp(vrpVersion);
        if (validateVrp(vrp)) {
            return true;
        }
        // Strictly greater: a version equal to the default counts as low.
        return (vrp - this.defaultVrpVersion) > 0;
    }

    private boolean validateVrp(Double vrp) {
        return vrp == 0;
    }

    private boolean validateParam(NetworkElement ne, String targetDeviceType) {
        // The && binds tighter than ||, so the product-type test only applies to PTN targets;
        // targetDeviceType must not be null.
        return !targetDeviceType.contains("PTN") || StringUtils.isNotEmpty(ne.getProductType()) && (ne.getProductType()
            .contains("PTN 6900") || ne.getProductType().contains("PTN6900"));
    }

    private Double convertVrp(String vrpVersion) {
        Double rst = Double.valueOf("0");
        if (StringUtils.isEmpty(vrpVersion)) {
            return rst;
        }
        // Case-insensitive, and the digits must follow "vrp" directly: "vrp8.1" yields 8.1, while
        // "VRP V800" yields no match and so 0.
        String patternStr = "vrp(\\d+\\.\\d+)";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(vrpVersion);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1));
        }
        return rst;
    }

    private ResponseHandler getResponseHandler(final OperResultHandler handler, final String operName,
        final EnumDeployType deployType, final List<Object> args) {
        return new ResponseHandler() {
            @Override
            public void handleResponse(List<?> results) {
                // isDeploySuccess is true for an empty list too, so a response with no results
                // counts as success.
                if (isDeploySuccess(results)) {
                    handler.handle(new OperationResult(true, StringUtils.EMPTY));
                } else {
                    LOGGER.error("{} failed.", operName);
                    // A null result list gets its own "resultNull" key instead of a code.
                    if (results == null) {
                        handler.handle(new OperationResult(false,
                            I18nUtils.composeKey(
                                new Object[] {REFLECTOR_SNMP_ERROR_MSG_PREFIX, deployType, "resultNull"})));
                        return;
                    }
                    // Reports only the first non-success SnmpOperResult; isDeploySuccess returns
                    // false only when such an entry exists, so the handler is called exactly once
                    // per response.
                    for (Object result : results) {
                        if (!(result instanceof SnmpOperResult)) {
                            continue;
                        }
                        SnmpOperResult res = (SnmpOperResult) result;
                        if (res.getSuccess() != EnumSnmpExecCode.SUCCESS) {
                            handler.handle(new OperationResult(false,
                                I18nUtils.composeKey(
                                    new Object[] {REFLECTOR_SNMP_ERROR_MSG_PREFIX, deployType, res.getSuccess()}),
                                new Object[] {args}));
                            return;
                        }
                    }
                }
            }

            @Override
            public void handleError(SqmException exception) {
                LOGGER.error("exception is {}.", operName, exception);
                // The failure key ends with the exception's special error code.
                handler.handle(new OperationResult(false, I18nUtils.composeKey(
                    new Object[] {REFLECTOR_SNMP_ERROR_MSG_PREFIX, deployType, exception.getSpecialErrCode()})));
            }
        };
    }

    /**
     * Null means failure; entries that are not SnmpOperResult are ignored, and any result not
     * equal to SUCCESS makes the whole list fail.
     */
    private boolean isDeploySuccess(List<?> data) {
        if (data == null) {
            return false;
        }
        boolean isSuccess = true;
        for (Object tmp : data) {
            if (tmp instanceof SnmpOperResult) {
                SnmpOperResult res = (SnmpOperResult) tmp;
                if (res.getSuccess() != EnumSnmpExecCode.SUCCESS) {
                    isSuccess = false;
                    LOGGER.error("NE Distribute Error! Detail: SnmpExecCode [{}],ErrorStatus [{}],ErrorMsg [{}],"
                        + "ErrorVB [{}].", res.getSuccess(), res.getErrCode(), res.getMsg(), res.getErrorVB());
                }
                LOGGER.error("NE Distribute success! Detail: SnmpExecCode [{}],ErrorStatus [{}],ErrorMsg [{}],"
                    + "ErrorVB [{}].", res.getSuccess(), res.getErrCode(), res.getMsg(), res.getErrorVB());
            }
        }
        return isSuccess;
    }

    /**
     * Looks up records with the same localId, local and remote IP and port, and VPN; a null VPN is
     * matched with isNull rather than an equality test.
     */
    public List<TwampTestReflector> getExistReflectors(TwampTestReflector reflector) {
        return this.dao.findByCriteria(TwampTestReflector.class,
            new Criterion[] {Restrictions.equal("localId", reflector.getLocalId()),
                Restrictions.equal("localPort", reflector.getLocalPort()),
                Restrictions.equal("localIp", reflector.getLocalIp()),
                Restrictions.equal("remoteIp", reflector.getRemoteIp()),
                Restrictions.equal("remotePort", reflector.getRemotePort()), reflector.getVpn() == null
                    ? Restrictions.isNull("vpn") : Restrictions.equal("vpn", reflector.getVpn())});
    }

    /**
     * 为ptn990处理VPN和接口索引
     *
     * @param reflector sink
     */
    private void processReflectorForPtn990(TwampTestReflector reflector) {
        // Uses substring matching, so any target type containing "PTN99" qualifies;
        // setInterfaceIfIndex runs after the shared VPN step and overrides any ifIndex it set.
        if (!reflector.getTargetDeviceType().contains("PTN99")) {
            return;
        }
        processSpecialReflector(reflector);
        setInterfaceIfIndex(reflector);
    }

    /*
     * 根据sink所在的devId和ipAddress查询IPInterface的inv数据,设置ifindex值
     * @param reflector sink数据
     */
    private void setInterfaceIfIndex(TwampTestReflector reflector) {
        Map<String, Object> queryParam = new HashMap<>();
        // The query values are single-element lists: one device id and one local IP.
        queryParam.put("devID", Collections.singletonList(reflector.getLocalId()));
        queryParam.put("ipAddress", Collections.singletonList(reflector.getLocalIp()));
        List<Map<String, Object>> invs = CommonInvUtils.getGPInv("IPInterface", QUERY_INTERFACE_FIELDS, queryParam);

        LOGGER.warn("get interface inv data:{} by devID and ipAddress", JsonUtil.toJson(invs));
        if (CollectionUtils.isNotEmpty(invs)) {
            // Uses the first row's ifIndex, or -1 when the key is absent; a non-numeric value
            // throws NumberFormatException.
            reflector.setIfIndex(Integer.parseInt(String.valueOf(invs.get(0).getOrDefault(IFINDEX, -1))));
        }
    }

    /**
     * 为ptn970处理VPN和接口索引
     *
     * @param reflector sink
     */
    private void processReflectorForPtn970(TwampTestReflector reflector) {
        if (!reflector.getTargetDeviceType().contains("PTN97")) {
            return;
        }
        processSpecialReflector(reflector);
    }

    /**
     * 为ptn79处理VPN和接口索引
     *
     * @param reflector sink
     */
    private void processReflectorForPtn79(TwampTestReflector reflector) {
        if (!reflector.getTargetDeviceType().contains("PTN79")) {
            return;
        }
        processSpecialReflector(reflector);
    }

    /**
     * Scans every IPInterface row of the local device and matches rows by showName equal to
     * infName or ifIndex equal to the reflector's. A matching row with no IP address sets ifIndex,
     * clears the VPN and ends the scan. A matching row with an address sets ifIndex to -1, takes
     * the row's vrf as VPN and keeps scanning, so later matches override. After that only name
     * matches apply, unless a row's ifIndex is -1.
     */
    private void processSpecialReflector(final TwampTestReflector reflector) {
        // 获取设备接口盘表
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("devID", Collections.singletonList(reflector.getLocalId()));
        LOGGER.warn("queryParam size is {}. Get first data is {}", queryParam.size(), reflector.getLocalId());

        List<Map<String, Object>> invs;
        int currentPage = 1;
        // Pages are fetched from page 1 on. With 3000 rows per page, a device with 6000 rows needs
        // a third, empty fetch, which ends the loop through the break.
        do {
            invs = CommonInvUtils.getGPInv("IPInterface", "showName,vrf,ipAddress,ifIndex", queryParam,
                PER_PAGE_SIZE, currentPage);
            if (AnlyCollectionUtils.isEmpty(invs)) {
                break;
            }
            currentPage++;

            // 盘表有数据, 设置VPN
            LOGGER.warn("invs size is {}, demo inv is {}", invs.size(), invs.get(0));
            for (Map<String, Object> inv : invs) {
                Object ifIndexObj = inv.get(IFINDEX);
                Object showName = inv.get("showName");
                // Rows missing ifIndex or showName cannot be matched and are skipped.
                if (ifIndexObj == null || showName == null) {
                    LOGGER.error("Inventory property ifindex is null,continue process next data, nename:{},ifname :{}",
                        reflector.getLocalName(), reflector.getInfName());
                    continue;
                }
                // 按接口显示名或接口索引匹配
                if (showName.toString().equals(reflector.getInfName()) || reflector.getIfIndex() == Integer.parseInt(
                    inv.get(IFINDEX).toString())) {
                    Object ipAddress = inv.get("ipAddress");
                    if (ipAddress == null) {
                        reflector.setIfIndex(Integer.parseInt(inv.get(IFINDEX).toString()));
                        reflector.setVpn(null);
                        LOGGER.error("when interface ipAddress is null. Twamp Reflector json is : {}", reflector);
                        return;
                    }
                    reflector.setIfIndex(-1);
                    Object vrf = inv.get("vrf");
                    reflector.setVpn(vrf == null ? null : vrf.toString());
                    LOGGER.error("when interface ipAddress have value. Twamp Reflector json is : {}", reflector);
                }
            }
        }
        while (invs.size() >= PER_PAGE_SIZE);
    }
}
