/*
 * Rebuilds the device path of tunnels at a given time and publishes each device through
 * MsgContainer. queryHistoryPath resolves each tunnel interface id to a long id, posts that id
 * with the time to the tunnel path service and maps every hop to a device via getDevs. setDevMsg
 * then merges repeated devices and publishes them. Any failure returns false before anything is
 * published.
 */
package com.syberel.app.topo.resource;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.uiframework.MsgContainer;
import com.syberel.app.topo.path.TopoUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.QuerySwitchResultHistoryRsp;
import com.syberel.app.topo.vo.QueryUuid;
import com.syberel.app.topo.vo.TunnelHop;
import com.syberel.app.topo.vo.TunnelPath;
import com.syberel.app.topo.vo.TunnelPathInfo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class QueryL3vpnHistoryPath {

    private static final Logger LOGGER = LoggerFactory.getLogger(QueryL3vpnHistoryPath.class);

    private static final  int CONST_TEN = 10;

    private final static int SUCCESS_CODE = 200;


    /**
     * Returns true only when every entry resolves and at least one device is found; time is sent
     * unchanged as the time query parameter.
     */
    public boolean queryHistoryPath(List<QuerySwitchResultHistoryRsp> querySwitchResultHistoryRsps, long time) {
        if (querySwitchResultHistoryRsps == null || querySwitchResultHistoryRsps.isEmpty()) {
            LOGGER.error("querySwitchResultHistoryRsps is null or empty!");
            return false;
        }

        try {

            List<Dev> devList = new ArrayList<>(CONST_TEN);


            for (QuerySwitchResultHistoryRsp querySwitchResultHistoryRsp : querySwitchResultHistoryRsps) {
                LOGGER.info("querySwitchResultHistoryRsp is {}", JsonUtil.toJson(querySwitchResultHistoryRsp));

                // Each entry makes its own long id request with only its own tunnel interface id;
                // null means the request or the parsing failed.
                Map<String, String> result = queryLongIds(querySwitchResultHistoryRsp.getTunnelInterfaceOid());
                if (result == null || result.isEmpty()) {
                    LOGGER.error("Query longIds result is null or empty!");
                    return false;
                }

                String tunnelId = result.get(querySwitchResultHistoryRsp.getTunnelInterfaceOid());
                if (tunnelId == null) {
                    LOGGER.error("Long id of the tunnel interface is not found!");
                    return false;
                }

                Long queryTime = time;

                // 查询路径
                Map<String, Object> paramPath = new HashMap<>();
                paramPath.put("needStandby", false);
                // The tunnel id and time go in the query string; the body carries only
                // needStandby.
                String url = "/rest/anlyidn5gservice/v1/tunnelpath?tunnelId=" + tunnelId + "&time=" + queryTime
                        + "&needStandby=" + false;
                LOGGER.warn("url is {}", url);
                TunnelPathInfo tunnelPathInfo = RestSender.post(url, paramPath, TunnelPathInfo.class);

                LOGGER.warn("tunnelPathInfo is {}", JsonUtil.toJson(tunnelPathInfo));
                if (tunnelPathInfo == null) {
                    LOGGER.error("get tunnel path is null");
                    return false;
                }

                //设备路径存在多条，找到各条路径对应设备和连接信息，返回
                List<TunnelPath> tunnelPaths = tunnelPathInfo.getTunnelPaths();
                List<Dev> devs = getDevs(tunnelPaths);
                // Devices from all entries and all their paths are appended in order into one
                // list; merging happens later in setDevMsg.
                devList.addAll(devs);
            }

            if (devList.isEmpty()) {
                LOGGER.error("devList is empty!");
                return false;
            }
            // Reached only with a non-empty list, which setDevMsg needs because it reads the first
            // element directly.
            setDevMsg(devList);

        } catch (ServiceException e) {
            MsgContainer.INSTANCE.addMsg(100, "com.app.topo.calcIfitPathFailed");
            LOGGER.error("get path failed.", e);
            return false;
        }

        return true;
    }

    /**
     * Merges devices that recur by uuid and publishes the result. The first device is kept as is.
     * Each middle device either updates the out port id, name and link type of an already kept
     * device with the same uuid, or is appended. The last device is appended without that check.
     * Example: [A, B, C, B2, D], with B2 sharing B's uuid, gives [A, B, C, D], where B now carries
     * B2's out port.
     */
    private void setDevMsg(List<Dev> devs) {
        LOGGER.info("devList is {}", JsonUtil.toJson(devs));

        List<Dev> devList = new ArrayList<>(CONST_TEN);

        devList.add(devs.get(0));
        for (int i = 1; i< devs.size() - 1;i++) {

            Dev devTmp = devs.get(i);
            devTmp.setOutPortId(devs.get(i).getOutPortId());
            devTmp.setOutPortName(devs.get(i).getOutPortName());
            devTmp.setOutLinkType(devs.get(i).getOutLinkType());

            boolean isExist = false;

            for (Dev dev3 : devList) {
                // StringUtils.compare is null-safe and treats two null uuids as equal, so devices
                // lacking a uuid merge with each other.
                if (StringUtils.compare(dev3.getUuid(), devTmp.getUuid()) == 0) {
                    dev3.setOutPortId(devTmp.getOutPortId());
                    dev3.setOutPortName(devTmp.getOutPortName());
                    dev3.setOutLinkType(devTmp.getOutLinkType());

                    isExist = true;

                }
            }

            if (!isExist) {
                devList.add(devTmp);
            }



        }

        // A single-device list would otherwise add that device twice.
        if (devs.size() > 1) {
            devList.add(devs.get(devs.size() - 1));
        }

        for (Dev dev : devList) {
            // Each kept device is published as JSON under message code 0, in path order.
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
        }

        LOGGER.info("devList is {}", JsonUtil.toJson(devList));
    }

    /**
     * Maps each requested uuid to its long id through a GET with the uuids parameter. A missing
     * response, a non-200 status or an empty body becomes a ServiceException that is caught here.
     * Callers therefore get null on request or parse failure, and an empty map when the body
     * parses to null.
     */
    public Map<String, String> queryLongIds(String ids) {
        Map<String, String> resultMap = new HashMap<>();
        String url = "/rest/utrafficinvidgenservice/v3/ids";
        RestfulParametes restParameters = new RestfulParametes();
        restParameters.put("uuids", ids);
        try {
            LOGGER.warn("Start to send long id request with url:{}", url);
            RestfulResponse rsp = RestfulProxy.get(url, restParameters);

            if (rsp == null || rsp.getStatus() != SUCCESS_CODE
                    || StringUtils.isEmpty(rsp.getResponseContent())) {
                if (rsp != null) {
                    LOGGER.error("Long id query  Failed! Response status : {},content is {}", rsp.getStatus(), rsp.getResponseContent());
                }
                throw new ServiceException("Long id query failed!");
            }

            LOGGER.warn("Long id query success! Content is {}", rsp.getResponseContent());
            QueryUuid uuids = com.huawei.bsp.roa.util.clientsdk.JsonUtil.getMapper()
                    .readValue(rsp.getResponseContent(), QueryUuid.class);
            if (uuids != null) {
                for(QueryUuid uuid : uuids.getIds()){
                    resultMap.put(uuid.getUuid(), uuid.getLongid());
                }
            }
        } catch (ServiceException e) {
            LOGGER.error("send long id request ex." , e);
            return null;
        } catch (IOException e) {
            LOGGER.error("Response parse failed!");
            return null;
        }
        return resultMap;
    }

    /**
     * Flattens the hops of all paths, in path order and then hop order, into one device per hop,
     * looked up by the hop's in and out port ids.
     */
    private List<Dev> getDevs(List<TunnelPath> tunnelPaths) {
        List<Dev> devs = new ArrayList<>(CONST_TEN);
        for (TunnelPath tunnelPath : tunnelPaths) {
            for (TunnelHop tunnelHop : tunnelPath.getTunnelhops()) {
                Dev dev = TopoUtils.findDevByIfId(tunnelHop.getInPortId(),tunnelHop.getOutPortId());
                LOGGER.warn("get dev is {}", JsonUtil.toJson(dev));
                devs.add(dev);
            }
        }
        LOGGER.warn("getDevs is {}", JsonUtil.toJson(devs));
        return  devs;
    }
}
