package com.syberel.ifit.config.service;

import com.syberel.sqmipranservice.model.NodeIdPlanInfo;
import com.syberel.sqmipranservice.model.NodeIdPlanInfoRsp;
import com.syberel.sqmipranservice.model.QueryCountResponse;
import com.syberel.sqmipranservice.model.QueryNodeIdPlanInfoReq;

/**
 * Plan ids are plain ints. queryNodeIdPlanInfoList needs a whiteFlag String, and
 * getAssignedNodeIdIfitNeAmount takes the card-set size from the caller instead of computing it.
 */
public interface NodeIdPlanService {

    /**
     * Add a Node ID plan, the filter node should exist in the network use card query result
     * @param nodeIdPlanInfo
     * @return
     */
    NodeIdPlanInfoRsp createNodeIdPlanInfo(NodeIdPlanInfo nodeIdPlanInfo);

    /**
     * Remove a Node ID plan, if ne has ifit nodeID to be reassigned, should change ifitNullNodeFlag, ifitStatus, isNeedReassignedNodeId
     * @param nodeIdPlanId
     * @return
     */
    NodeIdPlanInfoRsp deleteNodeIdPlanInfo(int nodeIdPlanId);

    /**
     * Query Node ID plan list
     * @param queryNodeIdPlanInfoReq
     * @return
     */

    public NodeIdPlanInfoRsp queryNodeIdPlanInfoList(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq, String whiteFlag);

    /**
     * Query the total number of network elements that deploy iFIT for a certain node allocation plan
     * @param totalInfoNetworkUseCardSize
     * @param nodeIdPlanId
     * @return
     */
    QueryCountResponse getAssignedNodeIdIfitNeAmount(int totalInfoNetworkUseCardSize, int nodeIdPlanId);

    /**
     * Query the total number of network elements waiting to be reallocated under various node types
     * @param nodeType
     * @return
     */
    QueryCountResponse getNeedReassignedNodeIdNeAmount(String nodeType);


    /**
     * Same request type as queryNodeIdPlanInfoList but with no whiteFlag argument.
     */
    NodeIdPlanInfoRsp queryNodeIdPlanInfoListForSuper(QueryNodeIdPlanInfoReq queryNodeIdPlanInfoReq);
}
