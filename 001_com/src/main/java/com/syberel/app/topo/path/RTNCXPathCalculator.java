/*
 * Computes a path from a CX device toward an RTN or NodeB target. It runs a trace, takes the first
 * device of the trace's last entry as the last hop, and runs the HVPN calculator toward that hop
 * by temporarily retargeting the request. It then adds an L2 leg chosen by the original target
 * type. Results are streamed as JSON device messages at percent 0 into MsgContainer. Collaborators
 * are injected through setters, and a missing one makes its step log and stop.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.uiframework.MsgContainer;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * calculate the path from CX to RTN or nodeb
 *
 */
public class RTNCXPathCalculator extends PathCalculator {
    /**
     * Unlike the trace and HVPN calculators, this may be null; then only the L2 leg is skipped and
     * calc still returns true.
     */
    private L2RTNCalculator l2RTNCalculator;
    private HVPNPathCalculator hvpnPathCaculator;
    private TraceCaculator traceCaculator;

    /**
     * Looks up the NodeB uuid from the caller's original target IP, emits each computed device,
     * then emits the NodeB itself last.
     */
    private void calcPathForNodeb(PathParamVo pathParamVo, Dev lastHopDev){
        if(null == l2RTNCalculator){
            LOGGER.error("init l2RTNCalculator failed, pelease check your code");
            return;
        }
        String nodebUUId = TopoUtils.findNodebIdByIp(pathParamVo.getTargetDevIp());
        if(nodebUUId ==null){
            LOGGER.error("get uuid error");
            return;
        }
        Set<Dev> devs = l2RTNCalculator.calcCX2Nodeb(lastHopDev.getUuid(), nodebUUId);
        for(Dev dev : devs){
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
        }
        LOGGER.warn(" getRTNHops add nodeb uuid is {}",nodebUUId);
        MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(TopoUtils.findNodebById(nodebUUId)));
    }


    /**
     * When no hops are found, the target RTN device, looked up by id and interface name, is
     * emitted alone so it still appears in the result.
     */
    private void calcPathForRtn(Dev lastHopDev, String targetRTNId, String targetRTNIfName) {
        if(null == l2RTNCalculator){
            LOGGER.error("init l2RTNCalculator failed, pelease check your code");
            return;
        }
        Set<Dev> devs = l2RTNCalculator.calcCx2RTN(lastHopDev.getUuid(), targetRTNId, targetRTNIfName);
        for(Dev dev : devs){
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
        }
        if(devs.isEmpty()){
            LOGGER.error("cannot find getRTNHops, rtn:{},cx:{}", targetRTNId, lastHopDev.getUuid());
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(TopoUtils.findDevByDevIdAndOutIf(targetRTNId, targetRTNIfName)));
        }
    }

    @Override
    protected boolean calc(PathParamVo pathParamVo) {
        // Only these two are required here; the L2 calculator is checked later, inside the leg
        // methods.
        if (!ObjectUtils.allNotNull(traceCaculator, hvpnPathCaculator)) {
            LOGGER.error("init traceCaculator failed, pelease check your code");
            return false;
        }

        Map<String, List<Dev>> traceResult = traceCaculator.calc(pathParamVo);
        // An empty trace ends the calculation as failed, showing at most the target device.
        if (MapUtils.isEmpty(traceResult)) {
            Dev dev = TopoUtils.findTargetDev(pathParamVo);
            if (dev != null) {
                MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
            }
            return false;
        }
        Dev lastHopDev = getLastHop(traceResult);

        if(null == lastHopDev){
            LOGGER.error("lastHop is null");
            return false;
        }

        // The caller's target is saved because the HVPN step below overwrites it on the same
        // object.
        String targetDevIp = pathParamVo.getTargetDevIp();
        String targetDevId = pathParamVo.getTargetDevId();
        EnumTargetDeviceType targetDevType = pathParamVo.getTargetDevType();

        // Retargets to the last hop as an ATN so the HVPN calculator computes the path only up to
        // that hop.
        pathParamVo.setTargetDevIp(lastHopDev.getIp());
        pathParamVo.setTargetDevId(lastHopDev.getUuid());
        pathParamVo.setTargetDevType(EnumTargetDeviceType.ATN);

        // An HVPN failure does not abort the calculation: the first device of each trace entry is
        // emitted instead, and calc still returns true.
        if (!hvpnPathCaculator.calc(pathParamVo)) {
            fillFailedMessage(traceResult);
        }

        // Restores the caller's request, so later steps and the caller see the original target
        // again.
        pathParamVo.setTargetDevIp(targetDevIp);
        pathParamVo.setTargetDevId(targetDevId);
        pathParamVo.setTargetDevType(targetDevType);

        String lastHopDevUuid = lastHopDev.getUuid();
        String targetUuid = pathParamVo.getTargetDevId();
        // If the last hop already is the target, no L2 leg is needed.
        if(lastHopDevUuid.equalsIgnoreCase(targetUuid)){
            return true;
        }
        // Dispatches on the caller's target type, restored after the HVPN step. Other types add no
        // L2 leg.
        calcL2PathByTargetDevType(pathParamVo, lastHopDev, targetDevId);
        return true;
    }

    /**
     * Only the final entry in the map's iteration order is used. For example, A→[d1], B→[] gives
     * null, and A→[], B→[d2, d3] gives d2; earlier empty entries make no difference.
     */
    private Dev getLastHop(Map<String, List<Dev>> traceResult){
        Dev lastHopDev = null;
        for (Iterator<Map.Entry<String, List<Dev>>> it = traceResult.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, List<Dev>> entry = it.next();
            if (!it.hasNext())  //last dev
            {
                if (!CollectionUtils.isNotEmpty(entry.getValue()))  // last hop has no device
                {
                    lastHopDev = null;
                    break;
                }
                lastHopDev = entry.getValue().get(0);
            }
        }
        return lastHopDev;
    }


    private void calcL2PathByTargetDevType(PathParamVo pathParamVo, Dev lastHopDev, String targetDevId) {
        switch (pathParamVo.getTargetDevType()) {
            case NODEB:
                calcPathForNodeb(pathParamVo, lastHopDev);
                break;
            case RTN:
                // targetDevId is the caller's original id saved before the HVPN step.
                calcPathForRtn(lastHopDev, targetDevId, pathParamVo.getTargetDeviceIfName());
                break;
            default:
                break;
        }

    }

    /**
     * Emits one device per non-empty trace entry, in map iteration order, so a partial path is
     * still shown.
     */
    private void fillFailedMessage(Map<String, List<Dev>> traceResult) {
        for(Map.Entry<String, List<Dev>> entry : traceResult.entrySet()){
            List<Dev> devList = entry.getValue();
            if (CollectionUtils.isEmpty(devList)) {
                continue;
            }
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(devList.get(0)));
        }
    }

    /**
     * The setters must be called before calc; otherwise calc returns false or skips the L2 leg.
     */
    public void setL2RTNCalculator(L2RTNCalculator l2RTNCalculator) {
        this.l2RTNCalculator = l2RTNCalculator;
    }

    public void setHvpnPathCaculator(HVPNPathCalculator hvpnPathCaculator) {
        this.hvpnPathCaculator = hvpnPathCaculator;
    }

    public void setTraceCaculator(TraceCaculator traceCaculator) {
        this.traceCaculator = traceCaculator;
    }
}
