/*
 * Copies values from a source map into a destination map by property name, and reconciles zero and
 * null values between the two maps. Both maps are kept by reference from the constructor, so each
 * call writes straight into the caller's destination map.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置对象属性值，指定属性对应关系
 *
 */
public class MappingUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(MappingUtils.class);
    private static final String DELAY_JITTER_OVER_THRESHOLD_NUM = "DELAY_JITTER_OVER_THRESHOLD_NUM";
    private static final String DELAY_OVER_THRESHOLD_NUM = "DELAY_OVER_THRESHOLD_NUM";
    private static final String PKT_LOSS_RATE_OVER_THRESHOLD_NUM = "PKT_LOSS_RATE_OVER_THRESHOLD_NUM";
    private static final int INT = 16;
    private static final int INT1 = 4;
    /**
     * A Double strictly between -0.0001 and 0.0001 counts as zero.
     */
    private static final double MIN = 0.0001;
    private static final double NEGATIVE_MIN = -0.0001;

    /**
     * 源对象
     */
    private Map<String, Object> srcMap;

    /**
     * 目标对象
     */
    private Map<String, Object> dtsMap;

    /**
     * 设置目标对象值
     *
     * @param dtsPropertyName 目标对象属性
     * @param srcPropertyname 源对象属性
     */
    public void setValue(String dtsPropertyName, String srcPropertyname) {
        // A missing source key writes null under the destination name.
        dtsMap.put(dtsPropertyName, srcMap.get(srcPropertyname));
    }

    /**
     * 源值为空且目标值为0时将目标值转化为空值；源值非空且目标值为空时将目标值置为0
     *
     * @param propertyName 目标对象属性
     * @param srcProperty 源对象属性
     */
    public void transferZeroToNull(String propertyName, String srcProperty) {
        // 接近0的值也视为0
        if (Objects.isNull(srcMap.get(srcProperty)) && dtsMap.containsKey(propertyName)
                && dtsMap.get(propertyName) instanceof Double) {
            // Example: with a null source, a destination value of 0.00005 becomes null, but 0.0001
            // stays because the bounds are exclusive.
            Double value = (Double) dtsMap.get(propertyName);
            if (value < MIN && value > NEGATIVE_MIN) {
                dtsMap.put(propertyName, null);
            }
        } else if (srcMap.get(srcProperty) != null && dtsMap.containsKey(propertyName)
                && Objects.isNull(dtsMap.get(propertyName))) {
            // Only a key already present with a null value is set to 0.0; an absent key is not
            // added.
            dtsMap.put(propertyName, 0.0D);
        }
    }

    /**
     * 构造函数
     *
     * @param srcMap 源对象
     * @param dtsMap 目标对象
     */
    public MappingUtils(Map<String, Object> srcMap, Map<String, Object> dtsMap) {
        this.srcMap = srcMap;
        this.dtsMap = dtsMap;
    }

}
