/*
 * Exposes Y.1731 Ethernet OAM operations as POST endpoints and forwards each one to the EMS
 * instances that hold the affected objects. Every endpoint names four things: the EMS URL, the
 * request property that holds the list of objects to act on, a type string for the reply and the
 * converters for those objects. It then calls proxySend, which reads that list by reflection and
 * lets EmsModelConverter group it by EMS id. createReqSortByEms builds one request copy per EMS,
 * and send2Ems posts the copies. The replies are converted back, and per-object failures and
 * responses are gathered in one ProxyResult that the endpoint returns.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.common.ProxyResult;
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
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.ems.EmsConnector;
import com.huawei.sqm.platform.ems.EmsConnectorFactory;
import com.syberel.cbb.common.util.ReflectUtils;
import com.syberel.srv.network.y1731.ems.AbstractEmsObjConverter;
import com.syberel.srv.network.y1731.ems.EmsModelConverter;
import com.syberel.srv.network.y1731.ems.EthOAMLMDMInstanceKeyConverter;
import com.syberel.srv.network.y1731.ems.EthOAMMeasureParaInfoConverter;
import com.syberel.srv.network.y1731.ems.EthOAMModelKeyConverter;
import com.syberel.srv.network.y1731.ems.MEPModelCTPConverter;
import com.syberel.srv.network.y1731.ems.MaBaseConverter;
import com.syberel.srv.network.y1731.ems.MeasureRecEnableReqConverter;
import com.syberel.srv.network.y1731.ems.MeasureRecEnableRspConverter;
import com.syberel.srv.network.y1731.ems.NeIDStructConverter;
import com.utraffic.cbb.common.model.ResultObj;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 执行Y1731OAM业务的处理类
 */
@Service
@Path("/svc/sqm_network/v1/y1731/oam")
@Target("y1731oam")
@Lazy(false)
public class Y1731OamResourceDelegateImpl {

    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731OamResourceDelegateImpl.class);

    /**
     * The type string fills the pattern with ResultObj, List and the response bean, describing the
     * shape send2Ems parses each EMS reply into. Every endpoint below has this same form and
     * differs only in URL, list property, response bean and converter list.
     */
    @POST
    @Path(value = "getEthOamByNe")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> getEthOamByNe(BeanGetEthOamByNeReq req)
            throws ServiceException {
        return proxySend("/utraffic/getEthOamByNe", req, "neIdList",
                JsonUtil.constructJavaTypeCannoical("{0}<{1}<{2}>>",
                        ResultObj.class, List.class, BeanGetEthOamByNeRsp.class), new NeIDStructConverter(),
                new EthOAMModelKeyConverter(), new MaBaseConverter(), new MEPModelCTPConverter());
    }

    /**
     * The property name, here MDBaseList, is resolved only at run time, since proxySend reads it
     * and createReqSortByEms writes it by reflection. It must therefore match the request bean's
     * property exactly.
     */
    @POST
    @Path(value = "createMD")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<MDBase, BeanCreateMDRsp> createMD(BeanCreateMDReq req) throws ServiceException {
        return proxySend("/utraffic/createMD", req, "MDBaseList", JsonUtil
                .constructJavaTypeCannoical("{0}<{1}<{2}>>", ResultObj.class, List.class,
                        BeanCreateMDRsp.class), new EthOAMModelKeyConverter());
    }

    @POST
    @Path(value = "createMA")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<MABase, BeanCreateMARsp> createMA(BeanCreateMAReq req) throws ServiceException {
        return proxySend("/utraffic/createMA", req, "maBaseList", JsonUtil
                .constructJavaTypeCannoical("{0}<{1}<{2}>>", ResultObj.class, List.class,
                        BeanCreateMARsp.class), new EthOAMModelKeyConverter(), new MaBaseConverter());
    }

    @POST
    @Path(value = "addMEP")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<MEPModel, BeanAddMEPRsp> addMEP(BeanAddMEPReq req) throws ServiceException {
        return proxySend("/utraffic/addMEP", req, "mepModeList", JsonUtil
                .constructJavaTypeCannoical("{0}<{1}<{2}>>", ResultObj.class, List.class,
                        BeanAddMEPRsp.class), new EthOAMModelKeyConverter(), new MEPModelCTPConverter());
    }

    @POST
    @Path(value = "addRMEP")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<RMEPModel, BeanAddRMEPRsp> addRMEP(BeanAddRMEPReq req) throws ServiceException {
        return proxySend("/utraffic/addRMEP", req, "rmepModeList", JsonUtil
                .constructJavaTypeCannoical("{0}<{1}<{2}>>", ResultObj.class, List.class,
                        BeanAddRMEPRsp.class), new EthOAMModelKeyConverter(), new MEPModelCTPConverter());
    }

    /**
     * Like getEthOamByNe, this endpoint takes neIdList as its operated list, but it passes a
     * different set of converters and parses replies as BeanGetAllOAMMeasureRsp.
     */
    @POST
    @Path(value = "getAllOAMMeasure")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> getAllOAMMeasure(BeanGetAllOAMMeasureReq req)
            throws ServiceException {
        return proxySend("/utraffic/getAllOAMMeasure", req,
                "neIdList", JsonUtil
                        .constructJavaTypeCannoical("{0}<{1}<{2}>>", ResultObj.class,
                                List.class, BeanGetAllOAMMeasureRsp.class), new NeIDStructConverter(),
                new EthOAMLMDMInstanceKeyConverter(), new EthOAMModelKeyConverter(),
                new EthOAMMeasureParaInfoConverter());
    }

    @POST
    @Path(value = "createOAMMeasure")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> createOAMMeasure(
            BeanCreateOAMMeasureReq req) throws ServiceException {
        return proxySend("/utraffic/createOAMMeasure", req,
                "lmDmInfoList", JsonUtil.constructJavaTypeCannoical(
                        "{0}<{1}<{2}>>", ResultObj.class, List.class,
                        BeanCreateOAMMeasureRsp.class), new EthOAMLMDMInstanceKeyConverter(),
                new EthOAMModelKeyConverter(), new EthOAMMeasureParaInfoConverter());
    }

    /**
     * Here the operated objects are MeasureRecEnableReq entries, so the returned ProxyResult pairs
     * those entries with MeasureRecBatchEnableRsp replies.
     */
    @POST
    @Path(value = "measureRecBatchEnable")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<MeasureRecEnableReq, MeasureRecBatchEnableRsp> measureRecBatchEnable(
            MeasureRecBatchEnableReq req) throws ServiceException {
        return proxySend("/utraffic/measureRecBatchEnable", req,
                "lstMeasureRecEnableInfo", JsonUtil.constructJavaTypeCannoical(
                        "{0}<{1}<{2}>>", ResultObj.class, List.class,
                        MeasureRecBatchEnableRsp.class), new MeasureRecEnableReqConverter(),
                new MeasureRecEnableRspConverter());
    }

    /**
     * Start and delete share the lstOAMMeasureIndex property and the same single converter; they
     * differ only in URL and response bean.
     */
    @POST
    @Path(value = "startOAMMeasure")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> startOAMMeasure(
            EthOAMLMDMInstanceKeyList req) throws ServiceException {
        return proxySend("/utraffic/startOAMMeasure", req,
                "lstOAMMeasureIndex", JsonUtil.constructJavaTypeCannoical(
                        "{0}<{1}<{2}>>", ResultObj.class, List.class,
                        LstStartOAMMeasureRspBean.class), new EthOAMLMDMInstanceKeyConverter());
    }

    @POST
    @Path(value = "delOAMMeasure")
    @Consumes({ "application/json", "application/xml" })
    @Produces({ "application/json", "application/xml" })
    public ProxyResult<EthOAMLMDMInstanceKey, LstDelOAMMeasureRspBean> delOAMMeasure(
            EthOAMLMDMInstanceKeyList req) throws ServiceException {
        return proxySend("/utraffic/delOAMMeasure", req,
                "lstOAMMeasureIndex", JsonUtil.constructJavaTypeCannoical(
                        "{0}<{1}<{2}>>", ResultObj.class, List.class,
                        LstDelOAMMeasureRspBean.class), new EthOAMLMDMInstanceKeyConverter());
    }

    /**
     * 根据EMS id对操作对象进行分类，为每个EMS构造请求.
     *
     * @param emsID2OperObjs
     *            按EMS id分组的操作对象
     * @param req
     *            输入请求
     * @param operTypePropertyName
     *            操作对象属性名称
     * @return Map<emsId, Pair<请求, 操作对象列表>>
     * @throws ServiceException
     */
    private <ReqTypeT, OperTypeT> Map<Integer, Pair<ReqTypeT, List<OperTypeT>>> createReqSortByEms(
            Map<Integer, Map<OperTypeT, OperTypeT>> emsID2OperObjs, ReqTypeT req,
            String operTypePropertyName) throws ServiceException {
        // The request is serialized once and read back for each EMS. This gives every EMS its own
        // copy, so replacing the object list on one copy leaves the caller's request and the other
        // copies unchanged. For objects spread over EMS 1 and 2, two copies are built, each
        // carrying only its own objects.
        String reqStr = JsonUtil.toJson(req);
        Map<Integer, Pair<ReqTypeT, List<OperTypeT>>> emsID2SendObjs = new HashMap<>(0);
        for (Entry<Integer, Map<OperTypeT, OperTypeT>> emsID2OperObjEntry : emsID2OperObjs.entrySet()) {
            int emsID = emsID2OperObjEntry.getKey();
            Map<OperTypeT, OperTypeT> operObjs = emsID2OperObjEntry.getValue();
            // The map values are what gets written into the outgoing request. The keys are stored
            // beside it in the Pair so that send2Ems can record failures against them.
            List<OperTypeT> tmpOperObjs = new ArrayList<>(operObjs.values());
            @SuppressWarnings("unchecked")
            ReqTypeT tmpReq = (ReqTypeT) JsonUtil.fromJson(reqStr, req.getClass());
            ReflectUtils.setPropertyValue(tmpReq, operTypePropertyName, tmpOperObjs);
            emsID2SendObjs.put(emsID, new Pair<>(tmpReq, new ArrayList<>(operObjs.keySet())));
        }
        return emsID2SendObjs;
    }

    @SuppressWarnings("unchecked")
    private <ReqTypeT extends U2AMO, RspTypeT extends U2AMO, OperObjTypeT extends U2AMO>
            ProxyResult<OperObjTypeT, RspTypeT> proxySend(String url, ReqTypeT req,
                    String operTypePropertyName, String emsResultType,
                    AbstractEmsObjConverter<?>... converters) throws ServiceException {
        // The start time is taken here so that the closing log line can report the whole call
        // duration, including every EMS round trip.
        long startTime = System.currentTimeMillis();
        LOGGER.warn("send start: url={},req={}", url, JsonUtil.toJson(req));
        // 构造返回结果类型
        ProxyResult<OperObjTypeT, RspTypeT> totalResult = new ProxyResult<>();
        new EmsModelConverter<>(totalResult.getProxyErrorResult(), converters);
        // 获取需要操作的对象属性
        List<OperObjTypeT> operObjs = (List<OperObjTypeT>) ReflectUtils
                .getPropertyValue(req, operTypePropertyName);
        if (CollectionUtils.isEmpty(operObjs)) {
            LOGGER.error("operObjs is empty.");
            return totalResult;
        }
        EmsModelConverter<OperObjTypeT, RspTypeT> converter = new EmsModelConverter<>(
                totalResult.getProxyErrorResult(), converters);
        // The converter shares totalResult's error part. If the grouping comes back empty, the
        // call returns at once, and whatever the converter recorded there is what the caller
        // receives.
        Map<Integer, Map<OperObjTypeT, OperObjTypeT>> emsID2OperObjs = converter
                .convertReqs(operObjs);
        if (MapUtils.isEmpty(emsID2OperObjs)) {
            LOGGER.error("emsID2OperObjs is empty.");
            return totalResult;
        }
        Map<Integer, Pair<ReqTypeT, List<OperObjTypeT>>> emsID2SendObjs = createReqSortByEms(
                emsID2OperObjs, req, operTypePropertyName);
        // send2Ems writes send failures and parsed replies into totalResult directly; its return
        // value only carries the replies for the conversion step.
        Map<Integer, List<RspTypeT>> emsID2Rsps = send2Ems(url, emsID2SendObjs, emsResultType,
                totalResult);
        // The replies are passed back through the same converter, keyed by EMS id. An EMS whose
        // send failed has no entry in this map.
        converter.convertRsps(emsID2Rsps);
        // The guard avoids serializing the whole result to JSON when warn logging is off.
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("send end: use time:{}(ms), url={},result={}",
                    System.currentTimeMillis() - startTime, url, JsonUtil.toJson(totalResult));
        }
        return totalResult;
    }

    /**
     * 调用EMS接口，并将结果统计到totalResult.
     *
     * @param url
     *            请求的url
     * @param emsID2SendObjs
     *            经过转换后的请求集合
     * @param resultType
     *            json字符串转换为java类型
     * @param totalResult
     *            汇总结果
     * @return Map<emsId, List < Entity >> 结果集合
     */
    private <ReqTypeT, RspTypeT, OperTypeT> Map<Integer, List<RspTypeT>> send2Ems(String url,
            Map<Integer, Pair<ReqTypeT, List<OperTypeT>>> emsID2SendObjs, String resultType,
            ProxyResult<OperTypeT, RspTypeT> totalResult) {
        // 结果集
        Map<Integer, List<RspTypeT>> emsID2Rsps = new HashMap<>(0);
        // 分别提交到各EMS
        for (Entry<Integer, Pair<ReqTypeT, List<OperTypeT>>> emsID2SendObjEntry : emsID2SendObjs
                .entrySet()) {
            // Each EMS is handled in isolation, so one failing EMS does not stop the remaining
            // ones. Exception types other than ServiceException are not caught and end the whole
            // call.
            int emsID = emsID2SendObjEntry.getKey();
            Pair<ReqTypeT, List<OperTypeT>> sendObjPair = emsID2SendObjEntry.getValue();
            try {
                // 向EMS发送请求
                EmsConnector emsConnector = EmsConnectorFactory.getEmsConnector(emsID);
                String result = emsConnector.post(url, sendObjPair.getFirst());
                // A null reply marks every object sent to this EMS as failed with sendEmsEx, and
                // the loop moves on to the next EMS.
                if (result == null) {
                    LOGGER.error("result is null. emsID={}", emsID);
                    totalResult.getProxyErrorResult().addResult(sendObjPair.getSecond(),
                            new OperationResult(false, "sendEmsEx"));
                    continue;
                }
                // 解析json
                ResultObj<List<RspTypeT>> resultObj = (ResultObj<List<RspTypeT>>) JsonUtil
                        .fromJson(result, resultType, ResultObj.class, List.class,
                                BeanGetEthOamByNeRsp.class);
                // The reply's mo list is kept per EMS for the later response conversion and is
                // also added to the overall result.
                List<RspTypeT> rsps = resultObj.getMo();
                // 记录结果
                emsID2Rsps.put(emsID, rsps);
                // 汇总每一个MO的结果
                totalResult.addRspResults(rsps);
            } catch (ServiceException e) {
                // A ServiceException from the connector lookup, the post or parsing fails all of
                // this EMS's objects with the same sendEmsEx result as a null reply.
                LOGGER.error("send ems exception. emsID={}, error message {}", emsID, e.getMessage());
                totalResult.getProxyErrorResult().addResult(sendObjPair.getSecond(),
                        new OperationResult(false, "sendEmsEx"));
            }
        }
        // Only EMS that answered with a parsable reply appear in the returned map.
        return emsID2Rsps;
    }

}
