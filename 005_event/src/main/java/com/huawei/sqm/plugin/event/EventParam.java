/*
 * Serializable configuration for the event sink, keyed by a primary-key property and holding one
 * LayeredEvent per key. Each LayeredEvent maps indicator-period statuses and alert-level strings
 * to an EnumStatus, and maps each status to an event JSON template, so a caller first resolves a
 * status and then looks up its template.
 */
package com.huawei.sqm.plugin.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class EventParam implements Serializable {
    private static final long serialVersionUID = 4060023649463365109L;
    // 事件参数中的主键
    private String keyPros;
    // v是对应事件参数
    private Map<String, LayeredEvent> layeredEvents;

    @NoArgsConstructor
    @Data
    public static class LayeredEvent implements Serializable {
        private static final long serialVersionUID = -3031575122291711928L;
        // 状态判断字段名称
        private String statusPro;
        // 业务指标值状态对应事件状态，k是业务指标周期的状态，v是事件状态
        private Map<Integer, EnumStatus> indicatorSta2EventStatus = new HashMap<>();
        // 根据状态判断字段名称使用的阀值定义，json格式
        private String thresholdDefinition;
        // 告警级别对应事件状态，k是告警级别字符串，v是事件状态
        private Map<String, EnumStatus> alertLevel2EventStatus = new HashMap<>();
        // 事件状态对应事件JSON的模板，k是事件状态,v是事件JSON的模板
        private Map<EnumStatus, String> eventStatus2EventJson = new HashMap<>();

        /**
         * Plain map lookup; returns null when the alert level has no mapping.
         */
        public EnumStatus getEventStatus(String alertLevel) {
            return alertLevel2EventStatus.get(alertLevel);
        }

        /**
         * Returns null when no template is configured for that status.
         */
        public String getEventJson(EnumStatus eventStatus) {
            return eventStatus2EventJson.get(eventStatus);
        }
    }
}
