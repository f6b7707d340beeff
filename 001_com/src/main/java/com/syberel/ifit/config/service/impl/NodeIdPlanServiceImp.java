/*
 * Manages node-id plan segments, each a range of node numbers from segmentStart to segmentEnd.
 * Creation first checks the range and rejects any overlap with stored segments, then inserts it.
 * Creation and deletion both call nodeIdPlanUtil.refreshNodeIdCfgState, but only after the DAO
 * write raised no DataAccessException. Listing either forwards the request over REST, keyed by
 * ownerId, when JudgeSceneUtil.isSuper() holds, or reads the DAO directly and adds the count of
 * network elements needing reassignment. DAO and forwarding errors are logged and returned as a
 * FAIL status with a message key rather than thrown.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeIdPlanDao;
import com.syberel.ifit.config.service.NodeIdPlanService;
import com.syberel.ifit.config.util.NodeIdPlanUtil;
import com.syberel.ifit.util.JudgeSceneUtil;
import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryCountResponse;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;

/**
 * NodeIdPlanServiceImp
 */
@Component
public class NodeIdPlanServiceImp implements NodeIdPlanService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeIdPlanServiceImp.class);

    /**
     * These constants are message keys, not display text; each one names a single failure cause
     * and is placed in errMsg of a FAIL response.
     */
    private static final String ERROR_MSG_START_GT_END = "com.syberel.ifit.config.nodeid.error.param.start.gt.end";

    private static final String ERROR_MSG_EXIST_OVERLAP = "com.syberel.ifit.config.nodeid.error.param.overlap";

    private static final String ERROR_MSG_CREATE_FAIL = "com.syberel.ifit.config.nodeid.error.create.faile";

    private static final String ERROR_MSG_DELETE_FAIL = "com.syberel.ifit.config.nodeid.error.delete.faile";

    private static final String ERROR_MSG_QUERY_FAIL = "com.syberel.ifit.config.nodeid.error.query.faile";

    /**
     * Map key for the Boolean outcome of validateNodeId. createNodeIdPlanInfo casts this value
     * straight to Boolean, and constructValidateResult always puts it, so the two must keep using
     * the same key.
     */
    private static final String VALIDATE_KEY = "validate";

    /**
     * Path that a super user's list request is POSTed to through RestForwardProxy, with the
     * original query as the body.
     */
    private static final String QUERY_NODE_ID_LIST_URL = "/rest/sqmipranservice/v1/nodeid/planinfo/list";

    private final NodeIdPlanDao nodeIdPlanDao;

    private final NodeIdPlanUtil nodeIdPlanUtil;

    private final NodeCfgStateDao nodeCfgStateDao;

    /**
     * NodeIdPlanServiceImp
     *
     * @param nodeIdPlanDao    nodeIdPlanDao
     * @param nodeIdPlanUtil   nodeIdPlanUtil
     * @param nodeCfgStateDao nodeCfgStateDao
     */
    @Autowired
    public NodeIdPlanServiceImp(NodeIdPlanDao nodeIdPlanDao, NodeIdPlanUtil nodeIdPlanUtil,
                                NodeCfgStateDao nodeCfgStateDao) {
        this.nodeIdPlanDao = nodeIdPlanDao;
        this.nodeIdPlanUtil = nodeIdPlanUtil;
        this.nodeCfgStateDao = nodeCfgStateDao;
    }

    /**
     * Synchronized, so within this instance the overlap check in validateNodeId and the insert run
     * as one step. Without it, two concurrent creates could each see no overlap and both insert.
     */
    @Override
    public synchronized NodeIdPlanInfoRsp createNodeIdPlanInfo(NodeIdPlanInfo nodeIdPlanInfo) {
        NodeIdPlanInfoRsp nodeIdPlanInfoRsp = new NodeIdPlanInfoRsp();
        // The map returned by validation carries both the outcome and the message key; on failure
        // the key is copied into errMsg and nothing is written.
        Map<String, Object> validateResutl = validateNodeId(nodeIdPlanInfo);
        if (!((Boolean) validateResutl.get(VALIDATE_KEY))) {
            nodeIdPlanInfoRsp.setErrMsg((String) validateResutl.get("errorMsg"));
            nodeIdPlanInfoRsp.setStatus(NodeIdPlanInfoRsp.StatusEnum.FAIL);
            return nodeIdPlanInfoRsp;
        }
        try {
            // createTime is the current epoch time in milliseconds, stored as a decimal string,
            // and is set only after validation has passed.
            nodeIdPlanInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
            nodeIdPlanDao.createNodeIdPlanInfo(nodeIdPlanInfo);
            nodeIdPlanInfoRsp.setStatus(NodeIdPlanInfoRsp.StatusEnum.SUCCESS);
            // The config state is refreshed only after the insert returned without a
            // DataAccessException.
            nodeIdPlanUtil.refreshNodeIdCfgState();
        } catch (DataAccessException e) {
            LOGGER.error("[Node-Id] fail to create node-id", e);
            nodeIdPlanInfoRsp.setErrMsg(ERROR_MSG_CREATE_FAIL);
            nodeIdPlanInfoRsp.setStatus(NodeIdPlanInfoRsp.StatusEnum.FAIL);
        }
        return nodeIdPlanInfoRsp;
    }

    /**
     * deleteNodeIdPlanInfo
     *
     * @param segmentNo segmentNo
     * @return NodeIdPlanInfoRsp
     */
    @Override
    public NodeIdPlanInfoRsp deleteNodeIdPlanInfo(int segmentNo) {
        // Deletes by segment number with no existence check in this method; the refresh follows
        // only a delete that raised no DataAccessException.
        NodeIdPlanInfoRsp result = new NodeIdPlanInfoRsp();
        try {
            nodeIdPlanDao.deleteNodeIdPlanInfo(segmentNo);
            result.setStatus(NodeIdPlanInfoRsp.StatusEnum.SUCCESS);
            nodeIdPlanUtil.refreshNodeIdCfgState();
        } catch (DataAccessException e) {
            LOGGER.error("[Node-Id] fail to delete node-id", e);
            result.setErrMsg(ERROR_MSG_DELETE_FAIL);
            result.setStatus(NodeIdPlanInfoRsp.StatusEnum.FAIL);
        }
        return result;
    }

    /**
     * queryNodeIdPlanInfoList
     *
     * @param queryNodeIdPlanInfoReq queryNodeIdPlanInfoReq
     * @param ownerId                ownerId
     * @return NodeIdPlanInfoRsp
     */
    @Override
    public NodeIdPlanInfoRsp queryNodeIdPlanInfoList(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq, String ownerId) {
        // 判断是否为超管
        if (JudgeSceneUtil.isSuper()) {
            // Created up front so the catch has an object to mark FAIL; on success it is replaced
            // by the response deserialized from the forwarded call.
            NodeIdPlanInfoRsp result = new NodeIdPlanInfoRsp();
            try {
                result = RestForwardProxy.forwardRequest(ownerId, ForwardRequest.newForwardRequest(
                    RestForwardDefine.RestMethod.POST, QUERY_NODE_ID_LIST_URL, queryNodeIdPlanInfoReq, null),
                    NodeIdPlanInfoRsp.class);
            } catch (ServiceException e) {
                LOGGER.error("[Node-Id] fail to query node-id list for super:", e);
                result.setErrMsg(ERROR_MSG_QUERY_FAIL);
                result.setStatus(NodeIdPlanInfoRsp.StatusEnum.FAIL);
            }
            return result;
        }
        // 非超管获取网元信息
        return queryNodeIdInfos(queryNodeIdPlanInfoReq);
    }

    /**
     * getAssignedNodeId
     *
     * @param segmentStart segmentStart
     * @param segmentEnd   segmentEnd
     * @return nodeIdCount nodeIdCount
     */
    @Override
    public QueryCountResponse getAssignedNodeIdIfitNeAmount(int segmentStart, int segmentEnd) {
        // No exception handling here, so a DAO failure propagates to the caller instead of
        // becoming a FAIL response.
        QueryCountResponse result = new QueryCountResponse();
        Integer total = nodeIdPlanDao.getAssignedNodeIdIfitNeAmount(segmentStart, segmentEnd);
        result.setCount(total);
        return result;
    }

    /**
     * getNeedReassignedNodeId
     *
     * @param cfgType cfgType
     * @return QueryCountResponse
     */
    @Override
    public QueryCountResponse getNeedReassignedNodeIdNeAmount(String cfgType) {
        // cfgType is passed through unchanged, and DAO failures propagate to the caller.
        QueryCountResponse result = new QueryCountResponse();
        Integer total = nodeCfgStateDao.getNeedReassignedNodeIdNeAmount(cfgType);
        result.setCount(total);
        return result;
    }

    /**
     * queryNodeIdPlanInfoListForSuper
     *
     * @param queryNodeIdPlanInfoReq queryNodeIdPlanInfoReq
     * @return NodeIdPlanInfoRsp
     */
    @Override
    public NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq) {
        // 获取网元信息
        return queryNodeIdInfos(queryNodeIdPlanInfoReq);
    }

    /**
     * queryNodeIdInfos
     *
     * @param queryNodeIdPlanInfoReq queryNodeIdPlanInfoReq
     * @return NodeIdPlanInfoRsp
     */
    private NodeIdPlanInfoRsp queryNodeIdInfos(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq) {
        // totalNum is the size of the returned list, so it always matches the number of items
        // rather than coming from a separate count.
        NodeIdPlanInfoRsp result = new NodeIdPlanInfoRsp();
        try {
            List<NodeIdPlanInfo> nodeIdList = nodeIdPlanDao.queryNodeIdPlanInfoList(queryNodeIdPlanInfoReq);
            result.setTotalNum(nodeIdList.size());
            result.setItems(nodeIdList);
            result.setStatus(NodeIdPlanInfoRsp.StatusEnum.SUCCESS);
            // The reassignment count always uses cfgType "all". If this second read fails, the
            // catch sets FAIL even though items and totalNum were already filled in.
            int reassignedCount = nodeCfgStateDao.getNeedReassignedNodeIdNeAmount("all");
            result.setReallocatedNeCount(reassignedCount);
        } catch (DataAccessException e) {
            LOGGER.error("[Node-Id] fail to query node-id list", e);
            result.setErrMsg(ERROR_MSG_QUERY_FAIL);
            result.setStatus(NodeIdPlanInfoRsp.StatusEnum.FAIL);
        }
        return result;
    }

    /**
     * check node id
     *
     * @param nodeIdPlanInfo nodeIdPlanInfo
     * @return Map<String, Object>
     */
    private Map<String, Object> validateNodeId(NodeIdPlanInfo nodeIdPlanInfo) {
        // The cheap range check runs before any DAO read, so a reversed range never touches the
        // database.
        int segmentStart = nodeIdPlanInfo.getSegmentStart();
        int segmentEnd = nodeIdPlanInfo.getSegmentEnd();
        // 起始节点号不可大于截止节点号
        if (segmentStart > segmentEnd) {
            return constructValidateResult(false, ERROR_MSG_START_GT_END);
        }
        // Loads the stored segments with an empty query request, and each new range is compared
        // against them.
        List<NodeIdPlanInfo> nodeIds = nodeIdPlanDao.queryNodeIdPlanInfoList(new QueryNodeIdPlanInfoReq());
        // 节点号不可重合
        boolean existOverlap = nodeIds.stream().anyMatch(nodeId ->
                Math.max(nodeId.getSegmentStart(), segmentStart) <= Math.min(nodeId.getSegmentEnd(), segmentEnd));
        // Both ranges are treated as closed. For example, stored 10–20 against new 20–30 gives max
        // 20 <= min 20, which is an overlap. New 21–30 gives 21 <= 20, which is accepted.
        if (existOverlap) {
            return constructValidateResult(false, ERROR_MSG_EXIST_OVERLAP);
        }
        // On success the message is the empty string, and createNodeIdPlanInfo does not read it.
        return constructValidateResult(true, "");
    }

    /**
     * Returns a new mutable map each time, holding exactly the two keys that createNodeIdPlanInfo
     * reads.
     */
    private Map<String, Object> constructValidateResult(boolean validate, String errorMsg) {
        Map<String, Object> result = new HashMap<>();
        result.put(VALIDATE_KEY, validate);
        result.put("errorMsg", errorMsg);
        return result;
    }
}
