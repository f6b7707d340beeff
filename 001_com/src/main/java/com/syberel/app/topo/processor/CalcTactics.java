/*
 * Runs a configured sequence of path-calculation strategies between two devices and returns the
 * paths found. The sequence comes from the caller's CalcProcessVo. When its property map is empty,
 * it is loaded from a JSON resource mapping step index to config map, and a single LOCAL step is
 * used if loading yields nothing. For each step in index order, each injected processor whose
 * matcher accepts the step's map runs against the same CalcProcessVo. The loops stop once a
 * processor leaves the interrupt flag set, and the collected path is copied out before the shared
 * object is cleared.
 */
package com.syberel.app.topo.processor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.app.topo.impl.NodebTopoTemplateProcessServiceImpl;
import com.syberel.app.topo.vo.CalcProcessVo;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.EnumPathType;
import com.syberel.app.topo.vo.GraphCache;
import com.syberel.cbb.common.util.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * NodeB拓扑图计算策略
 *
 */
@Service
public class CalcTactics {

    private static final String PATH = "/calc_sequence.json";

    private static final Logger LOGGER = LoggerFactory.getLogger(CalcTactics.class);

    /**
     * Holds every AbstractCalcPathProcessor bean that Spring injects. Within one step, they are
     * tried in this list's order.
     */
    private final List<AbstractCalcPathProcessor> processors;

    @Autowired
    public CalcTactics(List<AbstractCalcPathProcessor> processors) {
        this.processors = processors;
    }

    /**
     * 获取路径
     * 按流程配置顺序依次使用不同策略
     *
     * @param vpnId         VPN标识
     * @param srcDeviceId   起始端
     * @param snkDeviceId   目的端
     * @param calcProcessVo 流程参数
     * @return 路径
     */
    public List<List<Dev>> getCalcPath(String vpnId, String srcDeviceId, String snkDeviceId, CalcProcessVo calcProcessVo) {
        CalcProcessVo processVo = initProcessVo(calcProcessVo);
        processVo.setVpnId(vpnId);
        processVo.setSrcDeviceId(srcDeviceId);
        processVo.setSnkDeviceId(snkDeviceId);
        LOGGER.warn("processVo is {}", processVo);
        boolean gotoNextProcess = true;
        // Steps are fetched with get(i) for i from 0 to size−1, so the sequence keys must run from
        // 0 without gaps. For example, keys {0, 1} run step 0 and then step 1.
        for (int i = 0; i < processVo.getPropertyMap().size() && gotoNextProcess; i++) {
            Map<String, Object> property = processVo.getPropertyMap().get(i);
            LOGGER.warn("property is {}", property);
            loop:
            for (AbstractCalcPathProcessor processor : processors) {
                // 检查当前是否使用本流程
                if (processor.isMatchedProcess(property)) {
                    processor.doProcess(processVo);
                    // Only a processor that matched can change the flag. LOCAL always sets the
                    // interrupt, so a LOCAL step ends the whole sequence even when it finds no
                    // path.
                    gotoNextProcess = !processVo.isInterrupt();
                    LOGGER.warn("The current process is：{}", processor.getStrategy());
                    LOGGER.warn("Continue flag is {}", gotoNextProcess);
                }
                // Leaving the inner loop is not enough on its own: the same false flag also fails
                // the outer loop's condition, so no later step runs.
                if (!gotoNextProcess) {
                    break loop;
                }
            }
        }
        // The outer list is copied before clear() so that the returned result does not depend on
        // what clear() does to the shared object.
        List<List<Dev>> toDevList = new ArrayList<>(processVo.getPath());
        processVo.clear();
        return toDevList;
    }

    /**
     * 获取路径
     * 使用基础的拓扑图计算方式
     *
     * @param srcDeviceId   起始端
     * @param snkDeviceId   目的端
     * @param calcProcessVo 流程参数
     * @return 路径
     */
    public List<List<Dev>> getCalcPath(String srcDeviceId, String snkDeviceId, CalcProcessVo calcProcessVo) {
        // Ignores the step sequence entirely. It uses only maxPathCount and the IP-link/L2-link
        // path type, unlike the LOCAL step, which uses the IGP-link type.
        return GraphCache.getShortPathBySpfa(srcDeviceId,
                snkDeviceId,
                calcProcessVo.getMaxPathCount(),
                EnumPathType.IPLINK_L2LINK_PATH);
    }

    /**
     * 初始化流程参数
     *
     * @param calcProcessVo 未初始化流程参数
     * @return 初始化后的流程参数
     */
    private CalcProcessVo initProcessVo(CalcProcessVo calcProcessVo) {
        // A property map the caller already supplied is used as is, and nothing is read from the
        // resource.
        if (MapUtils.isEmpty(calcProcessVo.getPropertyMap())) {
            Map<Integer, Map<String, Object>> processSequenceMap = Maps.newHashMap();
            // The leading slash resolves the file from the classpath root. A missing resource
            // yields a null stream, which is turned into a ServiceException below.
            try (InputStream configInputStream = NodebTopoTemplateProcessServiceImpl.class.getResourceAsStream(PATH)) {
                if (ObjectUtils.isEmpty(configInputStream)) {
                    throw new ServiceException("Unable to read file as stream.");
                }
                // The whole stream is read into the buffer. An empty buffer means the stream held
                // no byte.
                byte[] contentBox = ByteStreams.toByteArray(Objects.requireNonNull(configInputStream));
                if (contentBox.length == 0) {
                    throw new ServiceException("Read property file is empty!");
                }
                String jsonProperty = new String(contentBox, StandardCharsets.UTF_8);
                if (StringUtils.isEmpty(jsonProperty)) {
                    throw new ServiceException("Unable to read stream as string.");
                }
                JSONObject propertyJsonObj = JSONObject.parseObject(jsonProperty);
                // Each top-level key must be an integer string and each value a JSON object. For
                // example, {"0":{"strategy":"LOCAL","isInUse":"1"}} becomes a map from 0 to that
                // two-entry config map. A non-numeric key raises NumberFormatException, which none
                // of these catch blocks handles.
                processSequenceMap.putAll(propertyJsonObj
                        .entrySet()
                        .stream()
                        .collect(Collectors.toMap(paramEntry -> Integer.valueOf(paramEntry.getKey()),
                                paramEntry -> JSONObject
                                        .parseObject(JSON.toJSONString(paramEntry.getValue()))
                                        .entrySet()
                                        .stream()
                                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)))));
            } catch (ServiceException serviceException) {
                LOGGER.error(serviceException.getMessage());
            } catch (IOException e) {
                LOGGER.error("File I/O failed. Check whether the flow object (InputStream) is valid.");
            } finally {
                // Runs after any caught failure or an empty JSON object. In that case the sequence
                // is one step, key 0, LOCAL in use.
                if (MapUtils.isEmpty(processSequenceMap)) {
                    LOGGER.warn("Use default params after at least one exception occurred.");
                    processSequenceMap.put(0, ImmutableMap.<String, Object>builder()
                            .put(AbstractCalcPathProcessor.STRATEGY_KEY, LocalCalcProcess.getSTRATEGY())
                            .put(AbstractCalcPathProcessor.IS_IN_USE, AbstractCalcPathProcessor.EFFECTIVE)
                            .build());
                }
            }
            // Written back onto the caller's object, so a later call that reuses the same vo skips
            // loading.
            calcProcessVo.setPropertyMap(processSequenceMap);
        }
        return calcProcessVo;
    }

}
