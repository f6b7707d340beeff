/*
 * Exposes REST delegate operations that create, batch-delete and list TWAMP reflectors by
 * forwarding them to the network service under /rest/svc/sqm_network/v1/twampcrosstestreflector.
 * Creation copies the incoming model into a TwampTestReflector, resolves the target device's uuid
 * from inventory by its decoded name, validates the result and posts it. The device type picks
 * which inventory query is used. Deletion first fetches the reflectors being removed so that one
 * operation log can be written for each of them. Listing restricts non-admin users to the
 * reflector ids in their area before querying. Every remote reply is mapped into this module's
 * OperationResult by convertRsp.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TwampReflectorMgrServiceDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.cloudsop.sqmipranwebsite.model.TwampReflector;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.security.AreaFilter;
import com.huawei.sqm.util.CodecUtils;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.QueryUtils;
import com.syberel.app.network.impl.ReflectorValidator;
import com.syberel.app.network.impl.WriteOperLog;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stateless Spring bean: each call builds its own query maps and results, so no data is shared
 * between requests.
 */
@Component
public class TwampReflectorMgrServiceDelegateImpl implements TwampReflectorMgrServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampReflectorMgrServiceDelegateImpl.class);

    /**
     * The device type is stored on the model before conversion so that convertReflector carries it
     * into the TwampTestReflector. Because EnumTargetDeviceType.valueOf is used, a name that is
     * not an enum constant throws IllegalArgumentException and a null name throws
     * NullPointerException, before anything is logged. A constant with no case falls to the
     * default branch, which leaves opRst as a freshly built OperationResult. An operation log is
     * written whatever the outcome, using the reflector as it stands after the create helper has
     * changed it.
     */
    @Override
    public OperationResult createReflectorOnPtn(HttpContext context, String targetDeviceType,
                                                final TwampReflector twampReflector) throws ServiceException {
        if (twampReflector == null) {
            throw new ServiceException("twampReflector can not be null.");
        }
        twampReflector.setTargetDeviceType(targetDeviceType);

        TwampTestReflector reflector = convertReflector(twampReflector);
        // Both objects are logged here, before the helpers decode the local name and set the
        // resolved local id.
        LOGGER.warn("src twampreflector: {} convert reflector: {}", JsonUtil.toJson(twampReflector),
                JsonUtil.toJson(reflector));
        OperationResult opRst = new OperationResult();
        switch (EnumTargetDeviceType.valueOf(targetDeviceType)) {
            case PTN79:
                opRst = createReflectorOnPtn79(reflector);
                break;
            case NE:
                opRst = createReflectorOnATN(reflector);
                break;
            case PTN69:
            case PTN6900:
            case L2PTN:
            case L3PTN_TMPLS:
            case L3PTN_TMPLS_MPLS_TP:
                opRst = createReflectorOnOtherPTN(reflector);
                break;
            default:
                LOGGER.error("error targetDeviceType: {}", targetDeviceType);
        }
        String opName = ResourceUtil.getMessage("com.syberel.app.network.createNeReflector");
        WriteOperLog.addReflectorOperLog(context, opRst.getSuccess(), reflector, opName);
        return opRst;
    }

    /**
     * The name is decoded first because the inventory query and the name comparison both use the
     * decoded form. The query asks for NE records with productName "79", and each hit is checked
     * again. Its showName must equal the name exactly and its productName must match the PTN 79
     * pattern. The loop does not break, so if several records qualify the last one's uuid wins.
     * When nothing matches, the result is unsuccessful and no message is set.
     */
    private OperationResult createReflectorOnPtn79(TwampTestReflector reflector) {
        OperationResult opRst = new OperationResult();
        reflector.setLocalName(CodecUtils.decode(reflector.getLocalName()));
        String targetDevName = reflector.getLocalName();
        Map<String, Object> qryParas = new HashMap<String, Object>(0);
        String targetDevId = null;
        qryParas.put("showName", targetDevName);
        qryParas.put("productName", "79");
        List<Map<String, Object>> invPtnNeList =
                CommonInvUtils.getGPInv("NE", "uuid,showName,productName", qryParas);
        for (Map<String, Object> invNe : invPtnNeList) {
            if (validateTargetDevName(targetDevName, invNe) && null != invNe.get("productName")
                    && mtchesProductName(invNe)) {
                targetDevId = invNe.get("uuid").toString();
            }
        }
        if (targetDevId == null) {
            LOGGER.error("Cannot get targetDeviceId");
            opRst.setSuccess(false);
            return opRst;
        }
        reflector.setLocalId(targetDevId);
        if (!validateReflector(reflector)) {
            opRst.setSuccess(false);
            opRst.setMsg("reflector validate error");
            LOGGER.error("reflector validate error");
            return opRst;
        }
        return sendToSrv(reflector);
    }

    /**
     * Returns false for a null name, so a reflector without a local name never matches any record.
     */
    private boolean validateTargetDevName(String targetDevName, Map<String, Object> invNe) {
        return null != targetDevName && targetDevName.equals(invNe.get("showName").toString());
    }

    /**
     * The pattern is case-insensitive and matches anywhere in the string. For example, "ptn
     * 7900-12" matches, while "PTN79" without the space does not.
     */
    private boolean mtchesProductName(Map<String, Object> invNe) {
        return invNe.get("productName").toString().matches("(?i).*PTN 79.*");
    }

    /**
     * Same flow as createReflectorOnPtn79, except that it queries the PTN_NE inventory with no
     * product filter and matches on showName alone. Records without a showName are skipped, and
     * the last matching record's uuid is kept.
     */
    private OperationResult createReflectorOnOtherPTN(TwampTestReflector reflector) {
        OperationResult opRst = new OperationResult();
        reflector.setLocalName(CodecUtils.decode(reflector.getLocalName()));
        String targetDevName = reflector.getLocalName();
        Map<String, Object> qryParas = new HashMap<String, Object>(0);
        String targetDevId = null;
        qryParas.put("showName", targetDevName);
        List<Map<String, Object>> invPtnNeList =
                CommonInvUtils.getGPInv("PTN_NE", "uuid,showName", qryParas);
        for (Map<String, Object> invNe : invPtnNeList) {
            if (null != invNe.get("showName") && invNe.get("showName").toString().equals(targetDevName)) {
                targetDevId = invNe.get("uuid").toString();
            }
        }
        if (targetDevId == null) {
            LOGGER.error("Cannot get targetDeviceId");
            opRst.setSuccess(false);
            return opRst;
        }
        reflector.setLocalId(targetDevId);
        if (!validateReflector(reflector)) {
            opRst.setSuccess(false);
            opRst.setMsg("reflector validate error");
            LOGGER.error("reflector validate error");
            return opRst;
        }
        return sendToSrv(reflector);
    }

    /**
     * Same flow again, but against the NE inventory with no product filter. Unlike the PTN 79
     * path, it does not check the product name, so any NE whose showName equals the decoded name
     * is accepted.
     */
    private OperationResult createReflectorOnATN(TwampTestReflector reflector) {
        OperationResult opRst = new OperationResult();
        reflector.setLocalName(CodecUtils.decode(reflector.getLocalName()));
        String targetDevName = reflector.getLocalName();
        String targetDevId = null;
        Map<String, Object> qryParas = new HashMap<String, Object>(0);
        qryParas.put("showName", targetDevName);
        List<Map<String, Object>> invPtnNeList =
                CommonInvUtils.getGPInv("NE", "uuid,showName", qryParas);
        for (Map<String, Object> invNe : invPtnNeList) {
            if (null != invNe.get("showName") && invNe.get("showName").toString().equals(targetDevName)) {
                targetDevId = invNe.get("uuid").toString();
            }
        }
        if (targetDevId == null) {
            LOGGER.error("Cannot get targetDeviceId");
            opRst.setSuccess(false);
            return opRst;
        }
        reflector.setLocalId(targetDevId);
        if (!validateReflector(reflector)) {
            opRst.setSuccess(false);
            opRst.setMsg("reflector validate error");
            LOGGER.error("reflector validate error");
            return opRst;
        }
        return sendToSrv(reflector);
    }

    /**
     * Turns the validator's SqmException into false. The error is logged, but its detail does not
     * reach the caller's result, which only says "reflector validate error".
     */
    private boolean validateReflector(TwampTestReflector reflector) {
        try {
            ReflectorValidator validator = new ReflectorValidator();
            validator.validateNeReflector(reflector);
            return true;
        } catch (SqmException e) {
            LOGGER.error("reflector validate error", e);
            return false;
        }
    }

    /**
     * On ServiceException the result only has success set to false, with no message. A null reply
     * from RestSender yields the empty OperationResult produced by convertRsp.
     */
    private OperationResult sendToSrv(TwampTestReflector reflector) {
        OperationResult opRst = new OperationResult();
        try {
            com.huawei.sqm.common.OperationResult operRst = RestSender
                    .postParamWithBody(
                            "/rest/svc/sqm_network/v1/twampcrosstestreflector",
                            reflector, com.huawei.sqm.common.OperationResult.class);
            opRst = convertRsp(operRst);
        } catch (ServiceException e) {
            LOGGER.error("{} create serviceException", reflector.getTargetDeviceType());
            opRst.setSuccess(false);
        }
        return opRst;
    }

    /**
     * The copy is made field by field, so a field added to TwampReflector reaches the service only
     * once a line for it is added here.
     */
    private TwampTestReflector convertReflector(final TwampReflector twampReflector) {
        TwampTestReflector reflector = new TwampTestReflector();
        reflector.setAntiLoop(twampReflector.getAntiLoop());
        reflector.setDeployStatus(twampReflector.getDeployStatus());
        reflector.setId(twampReflector.getId());
        reflector.setIfIndex(twampReflector.getIfIndex());
        reflector.setInfName(twampReflector.getInfName());
        reflector.setLocalId(twampReflector.getLocalId());
        reflector.setLocalIp(twampReflector.getLocalIp());
        reflector.setLocalName(twampReflector.getLocalName());
        reflector.setLocalPort(twampReflector.getLocalPort());
        reflector.setRemoteIp(twampReflector.getRemoteIp());
        reflector.setRemotePort(twampReflector.getRemotePort());
        reflector.setResponderId(twampReflector.getResponderId());
        reflector.setServiceName(twampReflector.getServiceName());
        reflector.setTargetDeviceType(twampReflector.getTargetDeviceType());
        reflector.setTwampInstanceId(twampReflector.getTwampInstanceId());
        reflector.setVpn(twampReflector.getVpn());
        reflector.setControlSessionTime(twampReflector.getControlSessionTime());
        reflector.setTestSessionTime(twampReflector.getTestSessionTime());
        return reflector;
    }

    /**
     * The ids argument is a JSON array string, for example "[\"a\",\"b\"]", which parses to a list
     * of two. An empty or null list fails at once, writing a single operation log with the
     * empty-ids message.
     */
    @Override
    public OperationResult batchDeleteReflectorOnPtn(HttpContext context, final String ids)
            throws ServiceException {
        String opName = ResourceUtil.getMessage("com.syberel.app.network.deleteNeReflector");
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.neReflector");
        @SuppressWarnings("unchecked")
        List<String> idList = JsonUtil.fromJson(ids, List.class);
        OperationResult opRst = new OperationResult();
        if (CollectionUtils.isEmpty(idList)) {
            LOGGER.error("ids is empty batchDeleteReflector");
            OperLogUtils.writeLog(context, false, opName, sourceName,
                    ResourceUtil.getMessage("com.syberel.app.network.emptyIDs"));
            opRst.setSuccess(false);
            opRst.setMsg(ResourceUtil.getMessage("com.syberel.app.network.emptyIDs"));
            return opRst;
        }
        Map<String, Object> param = new HashMap<String, Object>(0);
        // The raw JSON string goes to the list query, while the parsed list is added later for the
        // delete call.
        param.put("idLstJson", ids);
        List<TwampTestReflector> reflectorList = Collections.emptyList();
        try {
            String resJson = RestSender.get("/rest/svc/sqm_network/v1/twampcrosstestreflector/list", param);
            reflectorList = JsonUtil.fromJson(resJson, "{0}<{1}>",
                    new Class<?>[] {List.class, TwampTestReflector.class});
        } catch (ServiceException e) {
            LOGGER.error("get reflectors error", e);
        }
        // Only a null result from JSON parsing reaches this branch, and it stops before anything
        // is deleted.
        if (null == reflectorList) {
            LOGGER.error("get reflectors error reflectorList is null");
            opRst.setSuccess(false);
            return opRst;
        }
        param.put("idList", idList);
        try {
            com.huawei.sqm.common.OperationResult operRst = RestSender
                    .delete("/rest/svc/sqm_network/v1/twampcrosstestreflector",
                            param,
                            com.huawei.sqm.common.OperationResult.class);
            opRst = convertRsp(operRst);
        } catch (ServiceException e) {
            LOGGER.error("batchDeleteReflector error", e);
            opRst.setSuccess(false);
        }
        if (opRst.getSuccess()) {
            LOGGER.info("batchDeleteReflector Successfully.");
        }
        // One log entry is written per fetched reflector, each carrying the overall delete
        // outcome. In the example above, a successful delete of the two fetched reflectors writes
        // two success entries.
        for (TwampTestReflector reflector : reflectorList) {
            WriteOperLog.addReflectorOperLog(context, opRst.getSuccess(), reflector, opName);
        }
        return opRst;
    }

    /**
     * Admins get the full paged list with no id filter. A non-admin user without area information
     * gets null, and no operation log is written.
     */
    public String getReflector(HttpContext context) throws ServiceException {
        String opName = ResourceUtil.getMessage("com.syberel.app.network.getNeReflectors");
        String sourceName = ResourceUtil.getMessage("com.syberel.app.network.neReflector");
        try {
            Page page = QueryUtils.getPage(context);
            Map<String, Object> param = new HashMap<String, Object>(0);
            param.put("page", page);
            boolean admin = AreaFilter.isAdmin(context);
            String areaInfo = AreaFilter.getAreaInfo(context);
            if (!admin && areaInfo == null) {
                LOGGER.error("validate user and areaInfo error when getReflectorList.");
                return null;
            }
            if (!admin) {
                // A non-admin user must also have at least one "reflectors" entry in the area id
                // map, and sees only those reflectors. Otherwise null is returned without an
                // operation log.
                Collection<String> values = AreaFilter.getIdMap(areaInfo, "reflectors").values();
                if (CollectionUtils.isEmpty(values)) {
                    LOGGER.error("validate areaInfo of ptnReflector error when getReflectorList.");
                    return null;
                }
                // param holds a reference to page, so this id filter, a JSON array of the allowed
                // ids, is still included in the request sent below.
                page.getQryParaMap().put("id", JsonUtil.toJson(values));
            }
            String resp = RestSender.get("/rest/svc/sqm_network/v1/twampcrosstestreflector", param);
            LOGGER.info("getReflectorList Successfully.");
            // A null response is logged as a failure but is still returned to the caller.
            OperLogUtils.writeLog(context, resp != null, opName, sourceName, opName);
            return resp;
        } catch (ServiceException e) {
            LOGGER.error("getReflectorList", e);
            OperLogUtils.writeLog(context, false, opName, sourceName, "ServiceException");
            return null;
        }
    }

    /**
     * A null reply leaves every field at the new object's defaults. Non-null args are wrapped by
     * Arrays.asList, which gives a fixed-size list view backed by the reply's array.
     */
    private OperationResult convertRsp(com.huawei.sqm.common.OperationResult operRst) {
        OperationResult opRst = new OperationResult();
        if (null != operRst) {
            opRst.setSuccess(operRst.isSuccess());
            opRst.setArgs(operRst.getArgs() == null
                    ? null : Arrays.asList(operRst.getArgs()));
            opRst.setMsg(operRst.getMsg());
        }
        return opRst;
    }
}
