/*
 * Computes a native IP path through a trace calculator and publishes the result as JSON messages
 * with code 0, one for each traced entry. The target device is added at the end when the trace
 * does not already end on it. The trace calculator must be set with the setter before calc runs.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.uiframework.MsgContainer;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *   原生路径计算
 */
public class NativeIpPathCalculator extends PathCalculator {

    private TraceCaculator traceCaculator;

    public NativeIpPathCalculator() {
    }

    @Override
    protected boolean calc(PathParamVo vo) {
        if (null == traceCaculator) {
            LOGGER.error("init traceCaculator failed, pelease check your code");
            return false;
        }

        Map<String, List<Dev>> l3Devs = traceCaculator.calc(vo);

        // An empty trace still publishes the target device alone, yet calc reports false.
        if (l3Devs.isEmpty()) {
            Dev dev = TopoUtils.findTargetDev(vo);
            if (dev != null) {
                MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
            }

            return false;
        }

        // Only the first device of each entry's list is published, in the map's iteration order.
        // The last-entry check keeps the target from being sent twice.
        for (Iterator<Map.Entry<String, List<Dev>>> it = l3Devs.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, List<Dev>> entry = it.next();

            List<Dev> devList = entry.getValue();

            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(devList.get(0)));

            // 若最后一个端点也是目的端IP，则不再增加返回
            if ((!it.hasNext()) && (!StringUtils.equals(vo.getTargetDevId(), devList.get(0).getUuid()))) {
                Dev dev = TopoUtils.findTargetDev(vo);

                if (dev != null) {
                    MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
                }
            }
        }

        return true;
    }

    public void setTraceCaculator(TraceCaculator traceCaculator) {
        this.traceCaculator = traceCaculator;
    }


}
