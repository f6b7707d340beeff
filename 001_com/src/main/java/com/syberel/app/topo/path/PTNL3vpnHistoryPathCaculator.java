/*
 * Looks up the historical path of an L3VPN by trying its static route segments one by one. For
 * each segment it finds the tunnel trails at the requested time, asks for their interface switch
 * history, then passes that history to the history path query. The first segment for which all
 * three steps succeed ends the search with true. An empty segment map, or no successful segment,
 * gives false.
 */
package com.syberel.app.topo.path;

import com.syberel.app.topo.resource.QueryL3vpnHistoryPath;
import com.syberel.app.topo.resource.QueryL3vpnSegment;
import com.syberel.app.topo.resource.QueryTunnelInterfaceHistorySwitchResult;
import com.syberel.app.topo.resource.QueryTunnelTrailbyL3vpn;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.QueryStaticRoutePath;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryReq;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryRsp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("PTNL3vpnHistoryPathCaculator")
public class PTNL3vpnHistoryPathCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(PTNL3vpnHistoryPathCaculator.class);

    @Autowired
    private QueryL3vpnSegment l3vpnSegment;

    @Autowired
    private QueryTunnelTrailbyL3vpn tunnelTrailbyL3vpn;

    @Autowired
    private QueryTunnelInterfaceHistorySwitchResult tunnelInterfaceHistorySwitchResult;

    @Autowired
    private QueryL3vpnHistoryPath queryL3vpnHistoryPath;


    /**
     * Map entries are visited in the map's own iteration order. Within an entry, segments are
     * tried in their natural sort order.
     */
    public boolean calL3VPNHistoryPath(PathParamVo vo) {
        // 查询l3vpn下所有静态段，并对每组静态段排序
        Map<String, List<QueryStaticRoutePath>> segmentMap = l3vpnSegment.queryL3vpnSegment(vo);
        if (segmentMap.isEmpty()) {
            LOGGER.error("query L3vpn segment error, response is empty.");
            return false;
        }

        for (Map.Entry<String, List<QueryStaticRoutePath>> mapEntry : segmentMap.entrySet()) {
            List<QueryStaticRoutePath> segmentGroups = mapEntry.getValue();
            // Sorts in place the list held by the returned map.
            Collections.sort(segmentGroups);
            boolean result = false;
            for (QueryStaticRoutePath sg : segmentGroups) {
                result = calL3VPNHistoryPathbySegment(sg, vo);
                if (result) {
                    break;
                }
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each step depends on the previous one, and an empty result at any step fails only this
     * segment, so the caller moves on to the next.
     */
    private boolean calL3VPNHistoryPathbySegment(QueryStaticRoutePath segmentList, PathParamVo vo) {
        // 根据选择的静态段获取tunnel组
        List<QuerySwitchResultHistoryReq> switchHisReqList = tunnelTrailbyL3vpn.queryTunnelTrailbyL3vpn(segmentList, vo.getL3vpnResid(), vo.getTime());
        if (switchHisReqList.isEmpty()) {
            LOGGER.error("query TunnelTrail by L3VPN error, response is null");
            return false;
        }

        // 根据查询端口tunnel组切换结果
        List<QuerySwitchResultHistoryRsp> switchResultHistoryRsp = tunnelInterfaceHistorySwitchResult.queryTunnelInterfaceHistorySwitchResult(switchHisReqList);
        if (switchResultHistoryRsp.isEmpty()) {
            LOGGER.error("query tunnelInterface switch result history error, response is null");
            return false;
        }
        LOGGER.warn("switchResultHistoryRsp is {}", JsonUtil.toJson(switchResultHistoryRsp));

        // 根据返回端口切换结果，获取最终的历史业务路径
        boolean calresult = queryL3vpnHistoryPath.queryHistoryPath(switchResultHistoryRsp, vo.getTime());
        if (!calresult) {
            LOGGER.error("query history path error.");
            return false;
        }

        return calresult;
    }
}
