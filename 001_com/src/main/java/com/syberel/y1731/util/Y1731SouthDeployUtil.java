/*
 * Sends Y.1731 OAM deployment and query commands to a southbound forwarding service and turns each
 * JSON reply into a typed result. Each public method builds a RequestModel from an owner id, a
 * command key, an HTTP method and a payload, then passes it to sendRequest. sendRequest logs the
 * request, forwards it through RestForwardProxy and returns the raw reply string. The caller's
 * method then parses that string with JsonUtil into a ProxyResult, a ResOperResult or a Long. All
 * members are static, and no state is shared between calls apart from the logger.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.ProxyResult;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.y1731.ems.BeanAddMEPReq;
import com.huawei.sqm.network.y1731.ems.BeanAddMEPRsp;
import com.huawei.sqm.network.y1731.ems.BeanAddRMEPReq;
import com.huawei.sqm.network.y1731.ems.BeanAddRMEPRsp;
import com.huawei.sqm.network.y1731.ems.BeanCreateMAReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateMARsp;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateMDRsp;
import com.huawei.sqm.network.y1731.ems.BeanCreateOAMMeasureReq;
import com.huawei.sqm.network.y1731.ems.BeanCreateOAMMeasureRsp;
import com.huawei.sqm.network.y1731.ems.BeanGetAllOAMMeasureReq;
import com.huawei.sqm.network.y1731.ems.BeanGetAllOAMMeasureRsp;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeReq;
import com.huawei.sqm.network.y1731.ems.BeanGetEthOamByNeRsp;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKey;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKeyList;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.huawei.sqm.network.y1731.ems.LstDelOAMMeasureRspBean;
import com.huawei.sqm.network.y1731.ems.LstStartOAMMeasureRspBean;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.MDBase;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.MeasureRecBatchEnableReq;
import com.huawei.sqm.network.y1731.ems.MeasureRecBatchEnableRsp;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableReq;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.network.y1731.ems.RMEPModel;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.syberel.y1731.model.EvpnInfo;
import com.syberel.y1731.model.RequestModel;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper: it is final and its constructor is private, so it cannot be subclassed or
 * instantiated.
 */
public final class Y1731SouthDeployUtil {

    /**
     * Used only by sendRequest, which logs every outgoing request.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731SouthDeployUtil.class);


    private Y1731SouthDeployUtil() {
    }


    /**
     * Posts the query under key Y1731_GET_OAM. The pattern "{0}<{1},{2}>" with the class array
     * describes the generic target type ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp>. The cast is
     * raw because fromJson returns an untyped result.
     */
    public static ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> send2GetOam(
            String ownerId, BeanGetEthOamByNeReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_GET_OAM",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, NeIDStruct.class, BeanGetEthOamByNeRsp.class});
    }

    /**
     * Uses the same key, payload type and result type as send2GetAllOAMMeasure, so the two calls
     * send identical requests for the same bean.
     */
    public static ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> send2GetOamMeasure(
            String ownerId, BeanGetAllOAMMeasureReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_GET_OAM_MEASURE",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, NeIDStruct.class, BeanGetAllOAMMeasureRsp.class});
    }

    /**
     * Posts the MD creation bean under Y1731_ADD_MD. The reply is parsed as a ProxyResult keyed by
     * MDBase and carrying BeanCreateMDRsp.
     */
    public static ProxyResult<MDBase, BeanCreateMDRsp> send2CreateMd(
            String ownerId, BeanCreateMDReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ADD_MD",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, MDBase.class, BeanCreateMDRsp.class});
    }

    /**
     * Same flow as send2CreateMd, with key Y1731_ADD_MA and result types MABase and
     * BeanCreateMARsp.
     */
    public static ProxyResult<MABase, BeanCreateMARsp> send2CreateMa(
            String ownerId, BeanCreateMAReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ADD_MA",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, MABase.class, BeanCreateMARsp.class});
    }

    /**
     * Posts the MEP bean under Y1731_ADD_MEP. The reply is parsed with MEPModel as the first type
     * argument.
     */
    public static ProxyResult<MEPModel, BeanAddMEPRsp> send2CreateMep(
            String ownerId, BeanAddMEPReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ADD_MEP",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, MEPModel.class, BeanAddMEPRsp.class});
    }

    /**
     * Posts the remote MEP bean under Y1731_ADD_RMEP. The reply is parsed with RMEPModel as the
     * first type argument.
     */
    public static ProxyResult<RMEPModel, BeanAddRMEPRsp> send2CreateRmep(
            String ownerId, BeanAddRMEPReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ADD_RMEP",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, RMEPModel.class, BeanAddRMEPRsp.class});
    }

    /**
     * Identical in key and types to send2GetOamMeasure.
     */
    public static ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> send2GetAllOAMMeasure(
            String ownerId, BeanGetAllOAMMeasureReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_GET_OAM_MEASURE",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, NeIDStruct.class, BeanGetAllOAMMeasureRsp.class});
    }

    /**
     * Identical in key and types to send2GetOam.
     */
    public static ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> send2GetAllOAM(
            String ownerId, BeanGetEthOamByNeReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_GET_OAM",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, NeIDStruct.class, BeanGetEthOamByNeRsp.class});
    }

    /**
     * Posts the measurement creation bean under Y1731_ADD_MEASURE. The reply is parsed with
     * EthOAMLMDMMeasureInfo as the first type argument.
     */
    public static ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> send2CreateOamMeasure(
            String ownerId, BeanCreateOAMMeasureReq bean) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ADD_MEASURE",
                RestForwardDefine.RestMethod.POST, bean);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, EthOAMLMDMMeasureInfo.class, BeanCreateOAMMeasureRsp.class});
    }

    /**
     * Sends the batch request object as the body. The reply's first type argument is the single
     * MeasureRecEnableReq type, not the batch type.
     */
    public static ProxyResult<MeasureRecEnableReq, MeasureRecBatchEnableRsp> send2EnableMeasure(
            String ownerId, MeasureRecBatchEnableReq req) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_ENABLE_MEASURE",
                RestForwardDefine.RestMethod.POST, req);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, MeasureRecEnableReq.class, MeasureRecBatchEnableRsp.class});
    }

    /**
     * Sends a list of instance keys. The result is parsed per EthOAMLMDMInstanceKey together with
     * LstStartOAMMeasureRspBean.
     */
    public static ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> send2StartMeasure(
            String ownerId, EthOAMLMDMInstanceKeyList req) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_START_OAM_MEASURE",
                RestForwardDefine.RestMethod.POST, req);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, EthOAMLMDMInstanceKey.class, LstStartOAMMeasureRspBean.class});
    }


    /**
     * Same shape as send2StartMeasure, but with key Y1731_DELETE_OAM_MEASURE and result type
     * LstDelOAMMeasureRspBean.
     */
    public static ProxyResult<EthOAMLMDMInstanceKey, LstDelOAMMeasureRspBean> send2DelMeasure(
            String ownerId, EthOAMLMDMInstanceKeyList req) {
        RequestModel requestModel = new RequestModel<>(ownerId, "Y1731_DELETE_OAM_MEASURE",
                RestForwardDefine.RestMethod.POST, req);
        String rspStr = sendRequest(requestModel);
        return (ProxyResult) JsonUtil.fromJson(rspStr, "{0}<{1},{2}>", new Class[]{
                ProxyResult.class, EthOAMLMDMInstanceKey.class, LstDelOAMMeasureRspBean.class});
    }

    /**
     * Uses GET with a null body. The task id is appended after ":/" in the key. The reply uses the
     * one-argument pattern "{0}<{1}>", so it becomes ResOperResult<EvpnInfo>.
     */
    public static ResOperResult<EvpnInfo> getResultsByTaskId(String ownerId, long taskId) {
        // The id goes through String.valueOf because MessageFormat would apply locale number
        // grouping to a raw long. For taskId 1234567 the key is "Y1731_OPERATE_RESULT:/1234567",
        // not "…/1,234,567".
        RequestModel requestModel = new RequestModel<>(ownerId,
                MessageFormat.format("Y1731_OPERATE_RESULT:/{0}", String.valueOf(taskId)),
                RestForwardDefine.RestMethod.GET, null);
        String rspStr = sendRequest(requestModel);
        return (ResOperResult) JsonUtil.fromJson(rspStr, "{0}<{1}>",
                new Class[]{ResOperResult.class, EvpnInfo.class});
    }

    /**
     * Embeds the cycle in the key, for example cycle 15 gives "Y1731_ADD_PERF_INSTANCE:/15", and
     * posts the EvpnInfo collection as the body. The reply must be a JSON number: it is parsed as
     * Long and unboxed to the long return value.
     */
    public static long createPerfIns(String ownerId, int cycle, Collection<EvpnInfo> superRess) {
        RequestModel requestModel = new RequestModel<>(ownerId,
                MessageFormat.format("Y1731_ADD_PERF_INSTANCE:/{0}", String.valueOf(cycle)),
                RestForwardDefine.RestMethod.POST, superRess);
        String rspStr = sendRequest(requestModel);
        return (Long) JsonUtil.fromJson(rspStr, Long.class);
    }

    /**
     * Same as createPerfIns apart from the key prefix Y1731_START.
     */
    public static long startPerfIns(String ownerId, int cycle, Collection<EvpnInfo> superRess) {
        RequestModel requestModel = new RequestModel<>(ownerId,
                MessageFormat.format("Y1731_START:/{0}", String.valueOf(cycle)),
                RestForwardDefine.RestMethod.POST, superRess);
        String rspStr = sendRequest(requestModel);
        return (Long) JsonUtil.fromJson(rspStr, Long.class);
    }

    /**
     * Same as createPerfIns apart from the key prefix Y1731_STOP.
     */
    public static long stopPerfIns(String ownerId, int cycle, Collection<EvpnInfo> superRess) {
        RequestModel requestModel = new RequestModel<>(ownerId,
                MessageFormat.format("Y1731_STOP:/{0}", String.valueOf(cycle)),
                RestForwardDefine.RestMethod.POST, superRess);
        String rspStr = sendRequest(requestModel);
        return (Long) JsonUtil.fromJson(rspStr, Long.class);
    }

    /**
     * Same as createPerfIns apart from the key prefix Y1731_DELETE.
     */
    public static long delPerfIns(String ownerId, int cycle, Collection<EvpnInfo> superRess) {
        RequestModel requestModel = new RequestModel<>(ownerId,
                MessageFormat.format("Y1731_DELETE:/{0}", String.valueOf(cycle)),
                RestForwardDefine.RestMethod.POST, superRess);
        String rspStr = sendRequest(requestModel);
        return (Long) JsonUtil.fromJson(rspStr, Long.class);
    }

    /**
     * The single path to the remote side for every public method. It returns the reply body as a
     * String, so each caller does its own typed parsing.
     */
    private static <T> String sendRequest(RequestModel requestModel) {
        try {
            // Serialises the whole request, payload included, at warn level. This happens before
            // forwarding, so the request is logged even when the call then fails.
            LOGGER.warn("[SendReqForSuper]RequestModel is {}.",
                    JsonUtil.toJson(requestModel));
            // Routes the call by the model's owner id. Method, URL and data are copied into a new
            // ForwardRequest, with null as its fourth argument. String.class asks for the reply
            // untyped.
            return RestForwardProxy.forwardRequest(requestModel.getOwnerId(),
                    ForwardRequest.newForwardRequest(requestModel.getRestMethod(),
                            requestModel.getUrl(),
                            requestModel.getData(),
                            null),
                    String.class);
        } catch (ServiceException e) {
            // Converts the checked ServiceException into SqmException, carrying over its message,
            // so callers do not have to declare the checked exception.
            throw new SqmException(e.getMessage());
        }
    }
}
