/*
 * Runs IP RAN management actions for RNCs, NodeBs and RNC interfaces. Each action validates its
 * input, forwards the request to a REST backend through RestSender, and writes an operation-log
 * entry built from localized source, operation and detail messages. Write methods share one
 * pattern: call the backend, catch ServiceException to mark failure, then log the outcome. The two
 * update methods first fetch the stored record and deserialize it under this class's class loader,
 * so they can log old and new values and merge fields before the put. List and lookup methods
 * return raw JSON strings; on failure they return null or the JSON of an empty Page. Instances
 * hold no state beyond constants.
 */
package com.syberel.app.ipran.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.QueryUtils;
import com.syberel.app.ipran.inf.IIPRanOperateService;
import com.syberel.app.ipran.util.IPRanValidateUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class IPRanOperateServiceImpl implements IIPRanOperateService {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(IPRanOperateServiceImpl.class);

    /**
     * Base NodeB resource, shared by add, update, list and delete. The get in updateNodeB appends
     * "/" plus the id to it.
     */
    private static final String URLNODEBS = "/rest/svc/sqm_ipran/v1/nodebmgr/nodebs";

    /**
     * Map key under which a Page query object is sent to the backend.
     */
    private static final String PAGE = "page";

    /**
     * Records-per-page limit for the probe-interface query, so the lookup reads one page of up to
     * 1000 records.
     */
    private static final int PAGE_NUM = 1000;

    @Override
    public OperationResult addRnc(Rnc rnc, HttpContext httpContext) {
        // If validation throws, the method ends here, with no backend call and no log entry.
        IPRanValidateUtils.validateRnc(rnc);
        OperationResult result = new OperationResult();
        Map<String, Object> param = new HashMap<>();
        // The RNC is sent as a JSON string here, whereas the NodeB and interface methods put the
        // object itself into the map.
        param.put("rnc", JsonUtil.toJson(rnc));
        try {
            // The backend response replaces the local result; on ServiceException the locally
            // created result is kept and marked failed, so the log entry below records the
            // failure.
            result = RestSender.post("/rest/svc/sqm_ipran/v1/rncmgr/rncs", param, OperationResult.class);
        } catch (ServiceException e) {
            result.setSuccess(false);
            LOGGER.error("addRnc ServiceException.", e);
        }
        // The log texts are resolved in the locale of the current request.
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.addRnc",loc);
        String detailInfo = ResourceUtil.getMessage("ipran.addRnc.detail",
                new Object[]{rnc.getName()}, loc);

        // Logged on both paths, with the backend outcome as the status.
        OperLogUtils.writeLog(httpContext, result.isSuccess(), operationName,
                sourceName, detailInfo);
        LOGGER.info("addRnc {} .", result.isSuccess());
        return result;
    }

    @Override
    public OperationResult addNodeB(NodeB nodeB, HttpContext httpContext) {
        IPRanValidateUtils.validateNodeB(nodeB);
        OperationResult result = new OperationResult();
        Map<String, Object> param = new HashMap<>();
        param.put("nodeb", nodeB);
        try {
            result = RestSender.post(URLNODEBS, param, OperationResult.class);
        } catch (ServiceException e) {
            result.setSuccess(false);
            LOGGER.error("addNodeB ServiceException.", e);
        }

        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.addNodeb",loc);
        // A newline is appended to the name and to every second value after it, which breaks the
        // rendered text into groups: name; IP and control IP; negotiate and TWAMP port; CSG IP and
        // interface; RSG1 IP and interface; RSG2 IP and interface.
        String detailInfo = ResourceUtil.getMessage("ipran.addNodeb.detail",
                new Object[]{nodeB.getName() + "\n",nodeB.getIpAddr(),
                        nodeB.getControIpAddr() + "\n",nodeB.isNegotiate(),
                        nodeB.getTwampServerPort() + "\n",
                        nodeB.getCsgIp(),nodeB.getCsgIfName() + "\n",
                        nodeB.getRsg1Ip(),nodeB.getRsg1IfName() + "\n",
                        nodeB.getRsg2Ip(),nodeB.getRsg2IfName()}, loc);

        OperLogUtils.writeLog(httpContext, result.isSuccess(), operationName,
                sourceName, detailInfo);
        LOGGER.info("addNodeB {} .", result.isSuccess());
        return result;
    }

    @Override
    public OperationResult updateNodeB(NodeB nodeB, HttpContext httpContext) {
        IPRanValidateUtils.validateNodeB(nodeB);
        OperationResult result = new OperationResult();

        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.updateNodeb",loc);
        String detailInfo = "";
        try {
            // Reads the currently stored NodeB by id, so the log can show old and new values and
            // the stored self-learn flag can be carried over.
            String nodeBJson =
                    RestSender.get(URLNODEBS + "/" + nodeB.getId(), null);

            // The context class loader is switched to this class's loader just for the JSON parse,
            // and the previous loader is restored on the next line but one.
            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            NodeB nodeBi = JsonUtil.fromJson(nodeBJson,NodeB.class);
            Thread.currentThread().setContextClassLoader(oldClassLoader);

            // Each field pairs the stored value (nodeBi) with the submitted one. IP and control IP
            // come only from the submitted NodeB. convertToNull makes empty values show as NULL.
            detailInfo = ResourceUtil.getMessage("ipran.updateNodeb.detail",
                    new Object[]{ nodeB.getIpAddr(),
                            nodeB.getControIpAddr() + "\n",nodeBi.getName(),nodeB.getName()+"\n",
                            nodeBi.isNegotiate(),nodeB.isNegotiate()+"\n",
                            nodeBi.getTwampServerPort(),nodeB.getTwampServerPort()+"\n",
                            convertToNull(nodeBi.getCsgIp()),convertToNull(nodeB.getCsgIp()) + "\n",
                            convertToNull(nodeBi.getCsgIfName()),convertToNull(nodeB.getCsgIfName()) + "\n",
                            convertToNull(nodeBi.getRsg1Ip()),convertToNull(nodeB.getRsg1Ip()) + "\n",
                            convertToNull(nodeBi.getRsg1IfName()),convertToNull(nodeB.getRsg1IfName()) + "\n",
                            convertToNull(nodeBi.getRsg2Ip()),convertToNull(nodeB.getRsg2Ip()) + "\n",
                            convertToNull(nodeBi.getRsg2IfName()),convertToNull(nodeB.getRsg2IfName()),
                            }, loc);

            // The self-learn flag is always taken from the stored record, so any value the caller
            // submitted is overwritten before the put.
            nodeB.setSelfLearnFlag(nodeBi.getSelfLearnFlag());
            LOGGER.info(" updated nodeB= {}",JsonUtil.toJson(nodeB));
            Map<String, Object> param = new HashMap<>();
            param.put("nodeb", nodeB);
            // The put replaces the result; a failure in either the get or the put lands in the
            // catch below.
            result = RestSender.put(URLNODEBS, param, OperationResult.class);

        } catch (ServiceException e) {
            // The failure detail lists only the submitted values, because the stored record may
            // not have been read.
            detailInfo = ResourceUtil.getMessage("ipran.updateNodeb.failed",
                    new Object[]{nodeB.getIpAddr(),
                            nodeB.getControIpAddr(),nodeB.getName()+"\n",nodeB.isNegotiate(),
                            nodeB.getTwampServerPort()+"\n",convertToNull(nodeB.getCsgIp()),
                            convertToNull(nodeB.getCsgIfName()) + "\n",convertToNull(nodeB.getRsg1Ip()),
                            convertToNull(nodeB.getRsg1IfName()) + "\n",convertToNull(nodeB.getRsg2Ip()),
                            convertToNull(nodeB.getRsg2IfName())
                    }, loc);

            OperLogUtils.writeLog(httpContext, false, operationName,
                    sourceName, detailInfo);
            LOGGER.error("updateNodeB  error", e);
            result.setSuccess(false);
            // Returns early so the success log below is not also written; this path writes exactly
            // one failed entry.
            return result;
        }

        // This entry is written with the outcome of the put as its status; a null result counts as
        // failed.
        OperLogUtils.writeLog(httpContext, null != result && result.isSuccess(), operationName,
                sourceName, detailInfo);
        return result;
    }

    /**
     * FOR : 页面更新NODEB 日志
     */
    public String convertToNull(String str){
        String temp = str;
        if ( StringUtils.isEmpty(temp) )
        {
            temp = "NULL";
        }
        return temp;
    }

    @Override
    public OperationResult updateRncInterface(RncInterface rncInf,
            HttpContext httpContext) {
        // Validates the submitted interface before any backend call; the stored copy is validated
        // again after it is read.
        IPRanValidateUtils.validateRncInterface(rncInf, httpContext);

        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.updateRncIf",loc);
        // Stays empty if the read fails, so the failure log entry then carries an empty detail.
        String detailInfo = "";

        OperationResult result = new OperationResult();
        // Starts false so that the finally block logs a failure unless the put returns a non-null,
        // successful result.
        boolean success = false;
        try {
            Map<String,Object> param = new HashMap<>();
            param.put("id", rncInf.getId());
            // Fetches the stored interface by id; the update is applied to this copy, not to the
            // submitted object.
            String rncInterfaceJson = RestSender.get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaceById", param);

            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            RncInterface inf = JsonUtil.fromJson(rncInterfaceJson, RncInterface.class);
            Thread.currentThread().setContextClassLoader(oldClassLoader);

            // 校验接口是否存在
            IPRanValidateUtils.validateRncInterface(inf, httpContext);

            // The default detail shows the stored IP, the stored name and the new name.
            detailInfo = ResourceUtil.getMessage("ipran.updateRncIf.detail",
                    new Object[]{inf.getIpAddr().getIp(), inf.getName(), rncInf.getName()},
                    loc);
            // When a probe name was submitted, the detail switches to the variant that also names
            // the probe and its interface.
            if ( !StringUtils.isEmpty( rncInf.getNeu200ProbeName() ) )
            {
                detailInfo = ResourceUtil.getMessage("ipran.updateRncIf.detail.relatedprobeif",
                        new Object[]{inf.getIpAddr().getIp(),
                                inf.getName(), rncInf.getName(),
                                rncInf.getNeu200ProbeName(),
                                rncInf.getNeu200ProbeIFName()}, loc);
            }

            // Only the name and the three probe fields are copied from the submitted interface;
            // all other stored values, such as its IP, are sent back unchanged.
            inf.setName(rncInf.getName());
            inf.setNeu200ProbeId( rncInf.getNeu200ProbeId() );
            inf.setNeu200ProbeName( rncInf.getNeu200ProbeName() );
            inf.setNeu200ProbeIFName( rncInf.getNeu200ProbeIFName() );
            
            Map<String,Object> updateParam = new HashMap<>();
            updateParam.put("rncInf", inf);
            result = RestSender
                    .put("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces",
                            updateParam, OperationResult.class);
            // A null response leaves success false, and the method then returns null.
            if ( null != result )
            {
                success = result.isSuccess();
                LOGGER.info("update rncinterface  {}", result.isSuccess());
            }
        } catch (ServiceException e) {
            LOGGER.error("create rncInf error", e);
            // The finally block still runs after this return, so the failure is logged before the
            // caller gets the locally created result.
            return result;
        } finally{
            // Runs on both the normal and the exception path, so each call that passes the first
            // validation writes one log entry.
            OperLogUtils.writeLog(httpContext, success, operationName,
                    sourceName, detailInfo);
        }

        return result;
    }

    @Override
    public OperationResult addRncInterface(RncInterface rncInf, HttpContext httpContext) {
        // Validation also returns the owning RNC's name, which is used only in the log detail.
        String rncName = IPRanValidateUtils.validateRncInterface(rncInf, httpContext);
        OperationResult result = new OperationResult();
        Map<String, Object> param = new HashMap<>();
        param.put("rncInf", rncInf);
        try {
            result = RestSender.post("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", param, OperationResult.class);
        } catch (ServiceException e) {
            result.setSuccess(false);
            LOGGER.error("addRncInterface ServiceException.", e);
        }
        
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.addRncIf",loc);
        String detailInfo = ResourceUtil.getMessage("ipran.addRncIf.detail",
                new Object[]{rncInf.getName(), rncInf.getIpAddr().getIp(),rncName}, loc);
        
        // Same probe-aware detail switch as in updateRncInterface.
        if ( !StringUtils.isEmpty( rncInf.getNeu200ProbeName() ) )
        {
            detailInfo = ResourceUtil.getMessage("ipran.addRncIf.detail.relatedprobeif",
                    new Object[]{rncInf.getName(), rncInf.getIpAddr().getIp(),rncName,
                            rncInf.getNeu200ProbeName(),rncInf.getNeu200ProbeIFName()}, loc);
        }
        OperLogUtils.writeLog(httpContext, result.isSuccess(), operationName,
                sourceName, detailInfo);
        LOGGER.info("addRncInterface {}", result.isSuccess());
        return result;
    }

    @Override
    public String getRncList(HttpContext context) {
        String resp = null;
        boolean isSuccess = true;
        // Builds the Page from the request and passes it, tagged "RNC", to addAreaInfo before the
        // query is sent.
        Page page = QueryUtils.getPage(context);
        IPRanValidateUtils.addAreaInfo("RNC", page, context);
        try {

            Map<String, Object> params = new HashMap<>();
            params.put(PAGE, page);
            resp = RestSender.get("/rest/svc/sqm_ipran/v1/rncmgr/rncs", params);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("getRncList ServiceException.", e);
        }
        LOGGER.info("getRncList {}", isSuccess);
        // Raw backend JSON, or null when the call failed.
        return resp;
    }

    @Override
    public String getNodeBList(HttpContext context) {
        String resp = null;
        boolean isSuccess = true;
        Page page = QueryUtils.getPage(context);
        IPRanValidateUtils.addAreaInfo("NodeB", page, context);
        try {
            Map<String, Object> param = new HashMap<>();
            param.put(PAGE, page);
            resp = RestSender.get(URLNODEBS, param);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("getNodeBList ServiceException.", e);
        }
        LOGGER.info("getNodeBList {}", isSuccess);
        return resp;
    }

    @Override
    public String getRncInterfaceList(HttpContext context) {

        HttpServletRequest request = context.getHttpServletRequest();
        // Read as a string from the request and validated before Long.valueOf parses it for the
        // area check and the query.
        String rncId = request.getParameter("rncId");
        IPRanValidateUtils.validateRncID(rncId);
        // The single RNC id is wrapped in an array to reuse the batch area check.
        IPRanValidateUtils.validateRncAreaInfo(new Long[] { Long.valueOf(rncId) },
                context);
        String resp = null;
        boolean isSuccess = true;
        Page page = QueryUtils.getPage(context);
        try {
            Map<String, Object> param = new HashMap<>();
            param.put(PAGE, page);
            param.put("rncId", Long.valueOf(rncId));
            resp = RestSender.get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaceList",
                    param);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("getRncInterfaceList", e);
        }
        LOGGER.info("getRncInterfaceList {}", isSuccess);
        return resp;
    }

    @Override
    public void batchDeleteRnc(Long[] ids, HttpContext context) {
        // The names are collected before the delete, so the log can still name each RNC. Each name
        // gets its own entry, and all entries share the one success flag of the batch call.
        List<String> rncNameList = IPRanValidateUtils.validateRncAreaInfo(ids, context);
        boolean isSuccess = true;
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("ids", ids);
            RestSender.delete("/rest/svc/sqm_ipran/v1/rncmgr/rncs", param);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("batchDeleteRnc ServiceException.", e);
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.deleteRnc.del",loc);
        for (String name : rncNameList) {
            String detailInfo = ResourceUtil.getMessage("ipran.deleteRnc",
                    new Object[]{name}, loc);

            OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);
        }
        LOGGER.info("batchDeleteRnc {}", isSuccess);
    }

    @Override
    public void batchDeleteNodeB(Long[] ids, HttpContext context) {
        // Starts as an empty array, so on failure the loop writes no log entries. On success the
        // backend's returned list of deleted NodeBs drives one entry per NodeB.
        NodeB[] nodeBDelete = new NodeB[0];
        boolean isSuccess = true;
        try {
            Map<String,Object> param = new HashMap<>();
            param.put("ids", ids);
            nodeBDelete = RestSender.delete(URLNODEBS, param, NodeB[].class);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("batchDeleteNodeB ServiceException.", e);
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.deleteNodeB.del",loc);
        for (NodeB nodeB : nodeBDelete) {
            String detailInfo = ResourceUtil.getMessage("ipran.deleteNodeB.detail",
                    new Object[]{nodeB.getName() + "\n", nodeB.getIpAddr(),
                            nodeB.getControIpAddr() + "\n", nodeB.isNegotiate(),
                            nodeB.getTwampServerPort() + "\n", nodeB.getCsgIp(),
                            nodeB.getCsgIfName() + "\n", nodeB.getRsg1Ip(),
                            nodeB.getRsg1IfName() + "\n", nodeB.getRsg2Ip(),
                            nodeB.getRsg2IfName()}, loc);
            OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);
        }
        LOGGER.info("batchDeleteNodeB {}.", isSuccess);
    }

    @Override
    public void batchDeleteRncInf(Long[] ids, HttpContext context) {
        // The validation returns two lists: the first holds the RNC name at index 0, the second
        // holds one entry per interface to delete.
        List<List<String>> rncAndInfInfo = IPRanValidateUtils
                .validateRncInterfaceIsCanDelete(ids, context);
        boolean isSuccess = true;
        try {
            Map<String,Object> param = new HashMap<>();
            param.put("ids", ids);
            RestSender.delete("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", param);
        } catch (ServiceException e) {
            isSuccess = false;
            LOGGER.error("batchDeleteRncInf error", e);
        }
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("network.ipRanTestManage",loc);
        String operationName = ResourceUtil.getMessage("ipran.deleteRncInf.del",loc);
        // All interfaces in the batch are logged against this one RNC name.
        String rncName = rncAndInfInfo.get(0).get(0);
        for (String rncInfName2IP : rncAndInfInfo.get(1)) {
            String detailInfo = ResourceUtil.getMessage("ipran.deleteRncInf",
                    new Object[]{rncInfName2IP,rncName}, loc);
            OperLogUtils.writeLog(context, isSuccess, operationName, sourceName, detailInfo);
        }
        LOGGER.info("batchDeleteRncInf {}", isSuccess);
    }

    @Override
    public String getRelatedProbeIfByRncIfIp(int ipAddr) {
        // Converts the integer IP to the string form sent as the query parameter.
        String ipAddress = IPAddress.ipInt2String(ipAddr);
        try {
            Map<String,Object> param = new HashMap<>();
            param.put("ipAddr", ipAddress);
            String rncInterfaceJson = RestSender.get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncIfByIp", param);
            ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            RncInterface rncIf = JsonUtil.fromJson(rncInterfaceJson, RncInterface.class);
            Thread.currentThread().setContextClassLoader(oldClassLoader);
            // A null result, meaning no interface matched, falls through to the empty-page
            // response.
            if ( null != rncIf )
            {
                return queryProbeIfByName( rncIf.getNeu200ProbeId(), rncIf.getNeu200ProbeIFName());
            }
        } catch (ServiceException e) {
           LOGGER.error("getIfByIpNotNulls", e);
        }
        // An empty Page is serialized on no match or on failure, so the caller always gets JSON
        // rather than null.
        return JsonUtil.toJson(new Page());
    }

    private String queryProbeIfByName(String neu200ProbeId, String neu200ProbeIFName) {
        try {
            Page page = new Page();
            // Filters online probes by class NEU200, probe id and interface name, and reads only
            // the first page of up to PAGE_NUM records.
            page.setRecNumPerPage(PAGE_NUM);
            page.getQryParaMap().put( "probeClass", "NEU200" );
            page.getQryParaMap().put( "probeId", neu200ProbeId );
            page.getQryParaMap().put( "probeInterfaceName", neu200ProbeIFName );
            Map<String,Object> param = new HashMap<>();
            param.put(PAGE, page);
            return RestSender.get("/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs",
                    param);
        } catch (ServiceException e) {
            LOGGER.error("queryProbeIfByName error", e);
        }
        // Reached only after a ServiceException, and returns the same empty-page JSON as the
        // caller's fallback.
        return JsonUtil.toJson(new Page());
    }
}
