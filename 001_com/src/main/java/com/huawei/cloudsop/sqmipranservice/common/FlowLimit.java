/*
 * Builds flow-limit settings from pipeline macros and pushes them as config templates over REST.
 * conf/flowLimit.json lists groups, and each group names the pipeline macros to read. Each group's
 * threshold is the largest of its macro values. That threshold is filled into the group template
 * and sent with a PUT. The sum of all thresholds then decides whether the global template is sent
 * as enabled. The limitGroup map and the golbelEnable flag remember what was last pushed, so
 * repeated calls send only changes.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowLimit {
    private static final String CONFIGS_URL = "/rest/odae/v2/configmgr/configs";
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowLimit.class);
    private static final TypeReference<List<FlowGroup>> TYPE_REFERENCE = new TypeReference<List<FlowGroup>>() {
    };
    private static final String GET_MACRO_URL = "/rest/odae/v2/pipelinemgr/applications/pipeline/macro";
    /**
     * Last threshold pushed for each group name. An absent group compares as -1, so on the first
     * run any threshold other than -1 is pushed.
     */
    private final Map<String, Integer> limitGroup = new ConcurrentHashMap<>();
    /**
     * Global enable state last pushed. It starts false, so a first total of zero sends nothing.
     */
    private boolean golbelEnable;

    public void upadteLimit() {
        List<FlowGroup> flowGroups = JsonUtil.fromFile(
            Paths.get(DefaultEnvUtil.getAppRoot(), "conf", "flowLimit.json").toFile(), TYPE_REFERENCE);
        long total = 0;
        try {
            // An IOException or ServiceException from any group stops the loop and skips the
            // global update. Groups pushed before the failure stay cached.
            for (FlowGroup flowGroup : flowGroups) {
                // A group with macro values 200, 0 and 500 gets threshold 500. A failed lookup
                // counts as 0.
                int threshold = flowGroup.getMacros().stream().mapToInt(this::getMacro).max().getAsInt();
                updateGroup(flowGroup, threshold);
                total += threshold;
            }
            // Only whether total is above zero matters here, not its size.
            updateGlobal(total);
        } catch (IOException e) {
            LOGGER.error("read config error");
        } catch (ServiceException e) {
            LOGGER.error("upadteLimit error", e);
        }
    }

    private int getMacro(PiplieMacro piplieMacro) {
        Map<String, Object> param = new HashMap<>();
        param.put("appName", piplieMacro.getAppName());
        param.put("pipelineName", piplieMacro.getPipelineName());
        try {
            PipelineMacroResponse rsp = RestSender.get(GET_MACRO_URL, param, PipelineMacroResponse.class);
            // The value is parsed as a double and cast toward zero, so "150.9" becomes 150. A
            // macro missing from data falls back to MacroData's default "0".
            return (int) Double.parseDouble(
                rsp.getData().getOrDefault(piplieMacro.getMacro(), new MacroData()).getValue());
        } catch (ServiceException e) {
            LOGGER.warn("get macro error", e);
            return 0;
        } catch (NullPointerException | NumberFormatException e) {
            LOGGER.warn("invalid macro value", e);
            return 0;
        }
    }

    private void updateGroup(FlowGroup flowGroup, int threshold) throws IOException, ServiceException {
        // An unchanged threshold sends nothing.
        if (limitGroup.getOrDefault(flowGroup.getGroup(), -1) == threshold) {
            LOGGER.warn("group:{},threshold:{} not change", flowGroup.getGroup(), threshold);
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // A threshold of 0 or below sends enable "false". For example, 300 sends "true".
        param.put("enable", (threshold > 0) ? "true" : "false");
        param.put("group", flowGroup.getGroup());
        param.put("threshold", threshold);
        String groupConfig =
            getStr(Paths.get(DefaultEnvUtil.getAppRoot(), "conf", "flowLimitGroup.json").toFile());
        groupConfig = replace(groupConfig, param);
        RestSender.putParamWithBody(CONFIGS_URL, groupConfig);
        LOGGER.warn("group:{},threshold:{} update success", flowGroup.getGroup(), threshold);
        // The cache is written only after the PUT succeeds, so a failed push is retried on the
        // next call.
        limitGroup.put(flowGroup.getGroup(), threshold);
    }

    private void updateGlobal(long total) throws IOException, ServiceException {
        // A total of 0 with the flag false, or a positive total with the flag true, needs no push.
        if ((total > 0) == golbelEnable) {
            LOGGER.warn("golbelEnable:{} not change", golbelEnable);
            return;
        }
        String globelConfig =
            getStr(Paths.get(DefaultEnvUtil.getAppRoot(), "conf", "flowLimitGlobal.json").toFile());
        Map<String, Object> param = new HashMap<>();
        param.put("enable", total > 0 ? "true" : "false");
        globelConfig = replace(globelConfig, param);
        RestSender.putParamWithBody(CONFIGS_URL, globelConfig);
        LOGGER.warn("golbelEnable:{} update success", golbelEnable);
        // The flag is set only after a successful PUT, so a failure is retried later.
        golbelEnable = total > 0;
    }

    private String getStr(File file) throws IOException {
        // Each line is trimmed and the lines are joined with no separator, collapsing the template
        // to one line.
        return FileUtils.readLines(file, StandardCharsets.UTF_8).stream()
            .map(line -> line.trim())
            .collect(Collectors.joining());
    }

    private String replace(String str, Map<String, Object> recordMap) {
        // Placeholders with no entry in recordMap are left in the text unchanged.
        StringSubstitutor substitutor = new StringSubstitutor(recordMap);
        return substitutor.replace(str);
    }

    @Data
    private static class FlowGroup {
        private String group;
        private List<PiplieMacro> macros;
    }

    @Data
    private static class PiplieMacro {
        private String appName;
        private String pipelineName;
        private String macro;
    }

    @Data
    private static class MacroData {
        private String scope;
        /**
         * Defaults to "0", so a macro absent from the response reads as 0.
         */
        private String value = "0";
        private String status;
    }

    @Data
    private static class PipelineMacroResponse {
        private int retCode;
        private String retInfo;
        /**
         * Keyed by macro name, as looked up in getMacro.
         */
        private Map<String, MacroData> data;
    }
}
