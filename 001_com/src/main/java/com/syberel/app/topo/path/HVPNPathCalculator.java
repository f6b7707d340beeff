/*
 * Discovers the device hops of an HVPN path and publishes them as messages. calc tries the L3VPN
 * calculator when the service's VRF exists, then falls back to calcByU2000. That method starts an
 * asynchronous discovery on an EMS, registers the session ID in static maps, and polls once a
 * second until receiveMessage stores the matching notification. The notification's up-flow links
 * are flattened into a per-session source-to-destination Dev map, walked from a virtual "start"
 * device into an ordered hop list, post-processed and sent to MsgContainer. ini must run after
 * setMessagePuller so that notifications reach this listener.
 */
package com.syberel.app.topo.path;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.utraffic.cbb.ipfpm.path.IPPathEntryV2;
import com.huawei.utraffic.cbb.ipfpm.path.IPPathQueryNotifyV2;
import com.huawei.utraffic.cbb.ipfpm.path.Link;
import com.huawei.utraffic.cbb.ipfpm.path.PathInfoV2;
import com.huawei.utraffic.cbb.ipfpm.path.TPBaseInfo;
import com.syberel.app.ipran.util.IpPathEntryUtils;
import com.syberel.app.topo.util.TopoInventoryUtils;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.utraffic.cbb.common.model.ResultObj;
import com.utraffic.cbb.common.sbi.notify.ChangeRecoderMO;
import com.utraffic.cbb.common.sbi.notify.IMessageListener;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class HVPNPathCalculator extends PathCalculator implements IMessageListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(HVPNPathCalculator.class);

    /**
     * 2 × 60 × 1000 = 120000 ms is the longest pollLoadResult waits; with 1 s steps that is at
     * most 120 checks.
     */
    private static final long CALCULATOR_TIMEOUT = 2 * 60 * 1000;

    /**
     * Session IDs still awaiting results, mapped to their start time in milliseconds; addResult
     * drops any notification whose ID is not listed here.
     */
    private static final ConcurrentHashMap<String, Long> SESSIONMAP = new ConcurrentHashMap<>();

    /**
     * Per session, each Dev is mapped to the Dev its L2 link leads to; the key instances carry the
     * source-side data that fillOutIf copies back.
     */
    private static final ConcurrentHashMap<String, Map<Dev, Dev>> CACHE = new ConcurrentHashMap<>();

    /**
     * The only link type loadLinks caches; it is also the message key used in process.
     */
    private static final int L2LINK = 0;

    /**
     * Per session, the IPPathQueryNotifyV2 stored by addResult and read by pollLoadResult. These
     * static maps are shared by all instances and threads.
     */
    private static final ConcurrentHashMap<String, Object> RESULTMAP = new ConcurrentHashMap<>();

    /**
     * Uuid and name of the virtual devices that bound the chain; getHops finds them through Dev
     * equality with a freshly built Dev holding these values.
     */
    private static final String START = "start";
    private static final String END = "end";

    /**
     * Name given to devices whose node type is 3; such hops are walked through but left out of the
     * hop list.
     */
    private static final String CLOUD = "CLOUD";

    private static final double MILLI_2_SECOND = 1000.0;

    private MessagePuller messagePuller;

    @Autowired
    @Lazy
    private IPRANL3VpnPathCalculator ipranL3VpnPathCalculator;

    /**
     * 去除除首个网元外其余网元的ip
     */
    private static void removeUnreachableDevIP(List<Dev> devList) {
        // Index 0 keeps its IP; an empty or one-element list is left unchanged.
        for (int i = 0; i < devList.size(); i++) {
            if (i == 0)
                continue;
            devList.get(i).setIp(null);
        }
    }

    /**
     * 目的端为nodeb时，拓扑中没有其数据，追加nodeb网元
     */
    private static void processSpecialDev(PathParamVo vo, List<Dev> devList) {
        if (Objects.equals(EnumTargetDeviceType.NODEB, vo.getTargetDevType())) {
            devList.add(TopoUtils.findNodebByIp(vo.getTargetDevIp()));
        }
    }

    /**
     * 根据缓存的关系组装排序的网元
     */
    private static List<Dev> getHops(String sessionID) {

        // Follows each device's mapped successor from the start device until there is no successor
        // or the END device is reached; CLOUD devices advance the walk but are not added. For
        // example, start→A, A→CLOUD, CLOUD→B, B→end gives [A, B].
        final Map<Dev, Dev> fromToMap = CACHE.get(sessionID);

        final Dev startVirtualDev = new Dev().setUuid(START).setName(START);
        Dev firstDev = fromToMap.get(startVirtualDev);
        final LinkedList<Dev> devList = new LinkedList<>();
        // No successor for the start device means no path was cached; the resulting empty list is
        // treated as failure by calcByU2000.
        if (firstDev == null) {
            return devList;
        }

        // The first hop keeps its own IP, while later hops take the IP of their equal key
        // instance.
        fillOutIf(sessionID, firstDev, false);
        devList.add(firstDev);

        final Dev endVirtualDev = new Dev().setUuid(END).setName(END);
        Dev dev = firstDev;
        while (!dev.equals(endVirtualDev)) {
            Dev nextDev = fromToMap.get(dev);
            if (nextDev == null || nextDev.equals(endVirtualDev)) {
                break;
            }

            fillOutIf(sessionID, nextDev, true);

            dev = nextDev;

            // 不加 CLOUD 节点
            if (CLOUD.equalsIgnoreCase(nextDev.getName())) {
                continue;
            }
            devList.add(nextDev);
        }

        return devList;
    }


    /**
     * Scans the keys for the instance equal to dev, which may be a different object built from the
     * link's source end, and copies its out-port ID and name onto dev; with changeIp it also
     * copies that key's IP. A dev with no equal key is left unchanged.
     */
    private static void fillOutIf(String sessionID, Dev dev, boolean changeIp) {
        final Map<Dev, Dev> fromToMap = CACHE.get(sessionID);
        for (Dev next : fromToMap.keySet()) {
            if (dev.equals(next)) {
                dev.setOutPortId(next.getOutPortId()).setOutPortName(next.getOutPortName());
                if (changeIp) {
                    dev.setIp(next.getIp());
                }
                break;
            }
        }
    }

    /**
     * Registers this object for EMS notifications; messagePuller must already be set.
     */
    public void ini() {
        messagePuller.addListener(this);
    }

    /**
     * Elapsed time is logged in seconds; for example, 2500 ms / 1000.0 = 2.5.
     */
    @Override
    public boolean calc(PathParamVo vo) {
        long startTime = System.currentTimeMillis();
        LOGGER.warn("----------start path discover for hvpn-------------");
        boolean isSuccessful = false;
        // VRF存在时先按L3VPN计算
        if (TopoInventoryUtils.checkVrfExist(vo.getL3VpnServiceID())) {
            LOGGER.warn("----------calc by L3VPN -------------");
            isSuccessful = ipranL3VpnPathCalculator.calc(vo);
        }
        // U2000 discovery runs when the VRF is absent or the L3VPN calculation returns false.
        if (!isSuccessful) {
            LOGGER.warn("---------- L3VPN calc failed ,continue by U2000 calc-------------");
            isSuccessful = calcByU2000(vo);
        }
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("----------end path discover for hvpn, cost time {} s-------------", (System.currentTimeMillis() - startTime) / MILLI_2_SECOND);
        }
        return isSuccessful;
    }


    /**
     * Stores only final notifications (session count 0) for a session still in SESSIONMAP;
     * anything arriving after closeSession is dropped. A second notification for the same session
     * replaces the first.
     */
    public void addResult(final ChangeRecoderMO result) {
        IPPathQueryNotifyV2 ipPathQueryNotify = JsonUtil.fromJson(JsonUtil.toJson(result.getData()), IPPathQueryNotifyV2.class);
        if (ipPathQueryNotify == null) {
            LOGGER.warn("read json from IPPathQueryNotifyV2 is null");
            return;
        }
        if (ipPathQueryNotify.getISessionCnt() != 0) {
            LOGGER.warn("sessionCnt:{} is not zero,discard", ipPathQueryNotify.getISessionCnt());
            return;
        }

        if (!SESSIONMAP.containsKey(ipPathQueryNotify.getStrSessionID())) {
            LOGGER.error("sessionID:{} is not in session cache, may be timout.Throw", ipPathQueryNotify.getStrSessionID());
            return;
        }


        if (LOGGER.isWarnEnabled()) {
            LOGGER.info(JsonUtil.toJson(ipPathQueryNotify));
        }

        RESULTMAP.put(ipPathQueryNotify.getStrSessionID(), ipPathQueryNotify);
    }

    public void timeout(final String paramString) {
        LOGGER.info("there is null");
    }

    @Override
    public void receiveMessage(final ChangeRecoderMO paramChangeRecoderMO) {
        addResult(paramChangeRecoderMO);

    }

    public boolean getStatus() {
        return false;
    }

    /**
     * Every early return before sessionID is set leaves it null, so the finally block does
     * nothing; once the ID is set, closeSession runs on every exit, including after a
     * ServiceException.
     */
    private boolean calcByU2000(PathParamVo vo) {
        boolean isSuccessful = false;
        String sessionID = null;
        int emsId = -1;

        try {
            Optional<IPPathEntryV2> req = IpPathEntryUtils.buildIpPathEntry(vo);
            if (!req.isPresent()) {
                LOGGER.error("path request is null");
                return false;
            }
            LOGGER.warn("U2000 path discovery reqest: {} ", JsonUtil.toJson(req));
            Object[] serviceInfos = IpPathEntryUtils.getService(vo);
            if (ArrayUtils.isEmpty(serviceInfos)) {
                LOGGER.error("not find ems");
                return false;
            }
            // serviceInfos is read as [EMS id as int, EmsConnectService].
            emsId = (int) serviceInfos[0];
            EmsConnectService emsService = (EmsConnectService) serviceInfos[1];
            ResultObj<List<String>> rsp = emsService.post("/utraffic/ippath/start_discover_ippath", req.get(), SQMCastUtils.castObject(ResultObj.class));
            // The first element of mo is the session ID; a missing response, list or element ends
            // as failure.
            if (rsp == null || rsp.getMo() == null || rsp.getMo().isEmpty() || rsp.getMo().get(0) == null) {
                LOGGER.error("discovery path failed! response is null");
                return false;
            }
            LOGGER.warn("U2000 path discovery response: {}", JsonUtil.toJson(rsp));

            // A nonzero error code is only logged; the returned session is still used.
            if (rsp.getResult() != null && rsp.getResult().getErrCode() != 0) {
                LOGGER.error("discovery path failed! {}", JsonUtil.toJson(rsp.getResult()));
            }
            sessionID = rsp.getMo().get(0);
            // The session is registered before messagePuller.add, so addResult already accepts a
            // notification for it when one arrives.
            SESSIONMAP.put(sessionID, System.currentTimeMillis());
            CACHE.put(sessionID, new HashMap<>());
            messagePuller.add(emsId, sessionID, emsService);
            isSuccessful = pollLoadResult(sessionID);
            if (!isSuccessful) {
                return isSuccessful;
            }
            // Hops are built only after polling succeeds, and an empty hop list turns the result
            // into failure.
            List<Dev> devList = getHops(sessionID);
            if (CollectionUtils.isEmpty(devList)) {
                return false;
            }
            this.process(vo, devList);
        } catch (ServiceException e) {
            LOGGER.error("path discover failed", e);
            return isSuccessful;
        } finally {
            closeSession(sessionID, emsId);
        }
        return isSuccessful;
    }

    /**
     * For non-TWAMP tests, IPs after the first hop are cleared before the NodeB device is
     * appended, so the appended device keeps its IP. Each Dev is then queued as JSON under key
     * L2LINK.
     */
    private void process(PathParamVo vo, final List<Dev> devList) {
        if (EnumTestType.TWAMP != vo.getTestType()) {
            removeUnreachableDevIP(devList);
        }
        processSpecialDev(vo, devList);

        for (Dev dev : devList) {
            MsgContainer.INSTANCE.addMsg(L2LINK, JsonUtil.toJson(dev));
        }
    }

    private void closeSession(String sessionID, int emsId) {
        // A null sessionID means nothing was registered, so there is nothing to remove.
        if (sessionID != null) {
            SESSIONMAP.remove(sessionID);
            CACHE.remove(sessionID);
            RESULTMAP.remove(sessionID);
            messagePuller.remove(emsId, sessionID);
        }
    }

    /**
     * Sleeps before each check, so the earliest a result is seen is after 1 s. An interrupt
     * restores the thread's interrupt flag and ends the wait, which is then reported like a
     * timeout. Only the up-flow links of the stored path are loaded.
     */
    private boolean pollLoadResult(String sessionID) {
        long sleepTime = 1000L;
        long waitTime = 0L;
        boolean isSuccessful;
        Object result = null;
        while (waitTime < CALCULATOR_TIMEOUT) {
            try {
                TimeUnit.MILLISECONDS.sleep(1000);
                waitTime += sleepTime;
            } catch (InterruptedException e) {
                LOGGER.error("sleep error", e);
                Thread.currentThread().interrupt();
                break;
            }
            result = RESULTMAP.get(sessionID);
            if (result != null) {
                break;
            }
        }
        if (result != null) {
            IPPathQueryNotifyV2 ipPathQueryNotify = (IPPathQueryNotifyV2) result;
            PathInfoV2 pathInfo = ipPathQueryNotify.getMIPPath();
            if (pathInfo == null) {
                LOGGER.error("pathInfo null");
                return false;
            }
            List<Link> links = pathInfo.getPolstUpFlowLink();
            if (CollectionUtils.isEmpty(links)) {
                LOGGER.error("up links is empty or null");
                return false;
            }
            loadLinks(sessionID, links, true);
            isSuccessful = true;
        } else {
            LOGGER.error("HVPN pollLoadResult timeout !");
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Only links of type L2LINK are cached, but each link's polstBelowLink children are visited
     * recursively whatever the parent's type, so nested L2 links are found at any depth. isUp
     * appears only in the log.
     */
    private void loadLinks(String sessionID, List<Link> links, boolean isUp) {

        if (CollectionUtils.isEmpty(links)) {
            return;
        }

        for (Link lLink : links) {
            if (lLink.getILinkType() == L2LINK) {
                addToCache(sessionID, lLink);
                LOGGER.error("xxxxxxxxxxxx .up:{},srcdev:{},srcifname:{},dstdev:{},destifname:{}", isUp,
                        lLink.getOSrcTP().getOBaseInfo().getStrDevName(),
                        lLink.getOSrcTP().getOBaseInfo().getStrIfName(),
                        lLink.getODestTP().getOBaseInfo().getStrDevName(),
                        lLink.getODestTP().getOBaseInfo().getStrIfName());

                LOGGER.info("link {}", JsonUtil.toJson(lLink));
            }
            if ((lLink.getPolstBelowLink() != null) && (lLink.getPolstBelowLink().size() != 0)) {
                loadLinks(sessionID, lLink.getPolstBelowLink(), isUp);
            }
        }
    }

    /**
     * Ends with node type 3 become CLOUD placeholders whose uuid is the NE ID; other ends are
     * resolved through TopoInventoryUtils. The link ID is stored on the destination device, and a
     * later link from an equal source replaces the earlier successor in the cache.
     */
    private void addToCache(String sessionID, Link lLink) {
        TPBaseInfo srcInfo = lLink.getOSrcTP().getOBaseInfo();
        TPBaseInfo dstInfo = lLink.getODestTP().getOBaseInfo();
        Dev srcDev;
        if (srcInfo.getINodeType() == 3) {
            srcDev = new Dev().setUuid(String.valueOf(srcInfo.getNeID())).setName(CLOUD);
        } else {
            srcDev = TopoInventoryUtils.getSrcDev(srcInfo.getNeID(), srcInfo.getStrDevName(), srcInfo.getStrIfName());
        }

        Dev dstDev;
        if (dstInfo.getINodeType() == 3) {
            dstDev = new Dev().setUuid(String.valueOf(dstInfo.getNeID())).setName(CLOUD);
        } else {
            dstDev = TopoInventoryUtils.getDstDev(dstInfo.getNeID(), dstInfo.getStrDevName(), dstInfo.getStrIfName());
        }
        String linkLongId = TopoInventoryUtils.getIGPLinkLongId(srcDev, dstDev);
        dstDev.setLinkId(linkLongId);
        CACHE.get(sessionID).put(srcDev, dstDev);
    }

    public void setMessagePuller(MessagePuller messagePuller) {
        this.messagePuller = messagePuller;
    }
}
