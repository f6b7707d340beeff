/*
 * Static helpers that send Y1731 OAM and pseudowire performance requests to a REST service and
 * turn the JSON replies into result objects. Each send2 method posts its request bean to a fixed
 * path, reads the reply as a string and parses it into a two-parameter ProxyResult.
 * getResultsByTaskId fetches results for a task id with a GET. The perf-instance methods post a
 * collection of EvpnInfo to a path that ends in the period and return a task id. In every method a
 * ServiceException is caught and logged, and the method returns its starting value: null, an empty
 * result object, or 0.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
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
import com.syberel.cbb.common.api.RestSender;
import com.syberel.y1731.model.EvpnInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state apart from its logger and a constant, so the methods can be called from any
 * thread without setup or call order.
 */
public final class Y1731RestUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731RestUtil.class);

    private static final String CHAR_PROMPT = "/%d";

    /**
     * The private constructor stops instantiation, so the static methods are the only entry
     * points.
     */
    private Y1731RestUtil() {
    }

    @SuppressWarnings({"unchecked"})
    public static ProxyResult<MDBase, BeanCreateMDRsp> send2CreateMd(BeanCreateMDReq req) {
        // The default is null, so callers must check for null when the post or the parse fails.
        ProxyResult<MDBase, BeanCreateMDRsp> rsp = null;
        try {
            // The request bean is sent as the body and the reply is asked for as a String, which
            // the cast relies on.
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/createMD", req, String.class);
            // The template and class array describe the nested generic type to parse into; it
            // matches the declared return type ProxyResult<MDBase, BeanCreateMDRsp>.
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, MDBase.class, BeanCreateMDRsp.class});
        } catch (ServiceException e) {
            // Only the message is logged, not the exception, and only ServiceException is caught;
            // other runtime exceptions reach the caller.
            LOGGER.error("deployOamMD failed !");
        }
        return rsp;
    }

    @SuppressWarnings({"unchecked"})
    public static ProxyResult<MABase, BeanCreateMARsp> send2CreateMa(BeanCreateMAReq req) {
        // Like send2CreateMd, this returns null on failure; only the path and the two payload
        // classes differ.
        ProxyResult<MABase, BeanCreateMARsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/createMA", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, MABase.class, BeanCreateMARsp.class});
        } catch (ServiceException e) {
            LOGGER.error("deployOamMA failed !");
        }
        return rsp;
    }

    @SuppressWarnings({"unchecked"})
    public static ProxyResult<MEPModel, BeanAddMEPRsp> send2CreateMep(BeanAddMEPReq req) {
        // Same pattern with the addMEP path; the result is typed with MEPModel and BeanAddMEPRsp.
        ProxyResult<MEPModel, BeanAddMEPRsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/addMEP", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, MEPModel.class, BeanAddMEPRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("deployOamMEP failed !");
        }
        return rsp;
    }

    @SuppressWarnings({"unchecked"})
    public static ProxyResult<RMEPModel, BeanAddRMEPRsp> send2CreateRmep(BeanAddRMEPReq req) {
        // Same pattern with the addRMEP path; on failure the caller gets null.
        ProxyResult<RMEPModel, BeanAddRMEPRsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/addRMEP", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, RMEPModel.class, BeanAddRMEPRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("deployOamRMEP failed !");
        }
        return rsp;
    }

    public static ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> send2GetAllOamMeasure(BeanGetAllOAMMeasureReq req) {
        // The read methods also start from null, so a failed query gives null, not an empty list.
        ProxyResult<NeIDStruct, BeanGetAllOAMMeasureRsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/getAllOAMMeasure", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, NeIDStruct.class, BeanGetAllOAMMeasureRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("getAllOAMMeasure failed !");
        }
        return rsp;
    }

    public static ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> send2GetAllOAM(BeanGetEthOamByNeReq req) {
        // Posts to getEthOamByNe and parses with NeIDStruct and BeanGetEthOamByNeRsp as the type
        // parameters.
        ProxyResult<NeIDStruct, BeanGetEthOamByNeRsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/getEthOamByNe", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, NeIDStruct.class, BeanGetEthOamByNeRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("getAllOAMMeasure failed !");
        }
        return rsp;
    }

    public static ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> send2CreateOamMeasure(BeanCreateOAMMeasureReq req) {
        // Null default, as in the create methods above; the result pairs EthOAMLMDMMeasureInfo
        // with BeanCreateOAMMeasureRsp.
        ProxyResult<EthOAMLMDMMeasureInfo, BeanCreateOAMMeasureRsp> rsp = null;
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/createOAMMeasure", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, EthOAMLMDMMeasureInfo.class, BeanCreateOAMMeasureRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("createOamMeasure failed !");
        }
        return rsp;
    }

    public static ProxyResult<MeasureRecEnableReq, MeasureRecBatchEnableRsp> send2EnableMeasure(MeasureRecBatchEnableReq req) {
        // Unlike the methods above, this starts from an empty ProxyResult, so a ServiceException
        // returns a non-null empty object.
        ProxyResult<MeasureRecEnableReq, MeasureRecBatchEnableRsp> rsp = new ProxyResult<>();
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/measureRecBatchEnable", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, MeasureRecEnableReq.class, MeasureRecBatchEnableRsp.class});
        } catch (ServiceException e) {
            LOGGER.error("enableMeasure failed !");
        }
        return rsp;
    }

    public static ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> send2StartMeasure(EthOAMLMDMInstanceKeyList req) {
        // Empty ProxyResult default, as in send2EnableMeasure; the body is a key list and the
        // start path is used.
        ProxyResult<EthOAMLMDMInstanceKey, LstStartOAMMeasureRspBean> rsp = new ProxyResult<>();
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/startOAMMeasure", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, EthOAMLMDMInstanceKey.class, LstStartOAMMeasureRspBean.class});
        } catch (ServiceException e) {
            LOGGER.error("startMeasure failed !");
        }
        return rsp;
    }

    public static ProxyResult<EthOAMLMDMInstanceKey, LstDelOAMMeasureRspBean> send2DelMeasure(EthOAMLMDMInstanceKeyList req) {
        // Same as send2StartMeasure except for the delete path and the LstDelOAMMeasureRspBean
        // payload type.
        ProxyResult<EthOAMLMDMInstanceKey, LstDelOAMMeasureRspBean> rsp = new ProxyResult<>();
        try {
            String rspResult = (String) RestSender.postParamWithBody("/rest/svc/sqm_network/v1/y1731/oam/delOAMMeasure", req, String.class);
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1},{2}>",
                new Class[] {ProxyResult.class, EthOAMLMDMInstanceKey.class, LstDelOAMMeasureRspBean.class});
        } catch (ServiceException e) {
            LOGGER.error("delMeasure failed !");
        }
        return rsp;
    }

    public static ResOperResult<EvpnInfo> getResultsByTaskId(long taskId) {
        // Starts from an empty ResOperResult, so a failed GET returns a non-null empty object.
        ResOperResult<EvpnInfo> rsp = new ResOperResult<>();
        try {
            // Formatting with Locale.ENGLISH keeps the digits ASCII whatever the default locale;
            // taskId 42 gives "/rest/svc/sqm_network/v1/y1731/pwtest/42".
            String url = String.format(Locale.ENGLISH, "/rest/svc/sqm_network/v1/y1731/pwtest/%d", taskId);
            String rspResult = RestSender.get(url, null);
            // The whole response body is logged at warn level, so large replies appear in full in
            // the log.
            LOGGER.warn("getResultsByTaskId resp is {}", rspResult);
            // This template has one type argument, giving ResOperResult<EvpnInfo>.
            rsp = JsonUtil.fromJson(rspResult, "{0}<{1}>",
                new Class[] {ResOperResult.class, EvpnInfo.class});
        } catch (ServiceException e) {
            LOGGER.error("getResultsByTaskId failed !");
        }
        return rsp;
    }

    /**
     * Takes the thread's two operation-log values, enables the PM mode on the network elements
     * involved, then posts the collection and returns the task id, or 0 on failure.
     */
    public static long createPerfIns(int period, Collection<EvpnInfo> superRess) {
        // 设置pw性能mode
        LOGGER.warn("start enableY1731PmMode");
        // Both values are read before any other step, so they are taken once for this call and
        // passed to enableY1731PmMode.
        String userName = CommonUtil.getAndRemoveFromThreadLoadl("operlogUserName");
        String loginAddress = CommonUtil.getAndRemoveFromThreadLoadl("operlogLoginAddress");
        // When superRess is null the PM mode step is skipped, but the post below still runs with a
        // null body.
        Optional.ofNullable(superRess).ifPresent(list -> {
            // Collecting into a Set removes duplicates: three EvpnInfo entries on two network
            // elements give two uuids.
            Set<String> collect = list.stream().map(EvpnInfo::getNeEmsUuid).collect(Collectors.toSet());
            CommonUtil.enableY1731PmMode(collect, "commonuuid", userName, loginAddress);
        });
        // 创建性能实例
        long taskId = 0;
        try {
            // The period goes into the path, so period 15 gives
            // "/rest/svc/sqm_network/v1/y1731/pwtest/15"; this is the same base path that
            // getResultsByTaskId reads with GET.
            String url = String.format(Locale.ENGLISH, "/rest/svc/sqm_network/v1/y1731/pwtest/%d", period);
            // The reply is read as a Long and unboxed into taskId.
            taskId = RestSender.postParamWithBody(url, superRess, Long.class);
        } catch (ServiceException e) {
            LOGGER.error("createPerfIns failed !");
        }
        // This runs after both success and failure; a taskId of 0 marks the failed case.
        LOGGER.warn("success deployY1731PmMode , taskId :{}", taskId);
        return taskId;
    }

    /**
     * Same flow as createPerfIns without the PM mode step or the thread-local reads; "delete"
     * comes before the period in the path.
     */
    public static long delPerfIns(int period, Collection<EvpnInfo> superRess) {
        long taskId = 0;
        try {
            String url = String.format(Locale.ENGLISH, "/rest/svc/sqm_network/v1/y1731/pwtest/delete/%d", period);
            taskId = RestSender.postParamWithBody(url, superRess, Long.class);
        } catch (ServiceException e) {
            LOGGER.error("delPerfIns failed !");
        }
        return taskId;
    }

    /**
     * Posts to the start path for the period and returns the task id, or 0 when a ServiceException
     * is caught.
     */
    public static long startPerfIns(int period, Collection<EvpnInfo> superRess) {
        long taskId = 0;
        try {
            String url = String.format(Locale.ENGLISH, "/rest/svc/sqm_network/v1/y1731/pwtest/start/%d", period);
            taskId = RestSender.postParamWithBody(url, superRess, Long.class);
        } catch (ServiceException e) {
            LOGGER.error("startPerfIns failed !");
        }
        return taskId;
    }

    /**
     * Posts to the stop path for the period; as in the other perf-instance methods, 0 means the
     * post failed.
     */
    public static long stopPerfIns(int period, Collection<EvpnInfo> superRess) {
        long taskId = 0;
        try {
            String url = String.format(Locale.ENGLISH, "/rest/svc/sqm_network/v1/y1731/pwtest/stop/%d", period);
            taskId = RestSender.postParamWithBody(url, superRess, Long.class);
        } catch (ServiceException e) {
            LOGGER.error("stopPerfIns failed !");
        }
        return taskId;
    }
}
