/*
 * Lists the link template types and device types, each with a numeric type and a name string. At
 * class load, two static lookup maps are built so that either value resolves back to its constant.
 * Looking up an unknown name or number returns null.
 */
package com.syberel.app.topo.template;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 链路信息模板类型枚举类，用于判断不同的链路信息模板类型
 *
 */
public enum EnumLinkTemplateType {
    /**
     * Probe链路信息
     **/
    PROBELINK(1, "ProbeLink"),

    /**
     * RNC链路信息
     **/
    RNCLINK(2, "RncLink"),

    /**
     * Nodeb链路信息
     **/
    NODEBLINK(3, "NodebLink"),

    /**
     * NE链路信息
     **/
    NELINK(4, "NeLink"),
    /**
     * EXTERNALPROBE设备或设备口
     */
    EXTERNALPROBE(5, "ExternalProbe"),

    /**
     * RNC设备或设备口
     */
    RNC(6, "RNC"),
    /**
     * NE设备或设备口
     */
    NE(7, "NE"),
    /**
     * Nodeb
     */
    NODEB(8, "Nodeb"),
    /**
     * 删除链路
     */
    DELETE(9, "DeleteLink");

    /**
     * Filled once by the static block below from values(). The nine names are distinct and so are
     * the numbers 1 to 9, so each key maps to exactly one constant.
     */
    private static Map<String, EnumLinkTemplateType> name2Enum = new ConcurrentHashMap<>();

    private static Map<Integer, EnumLinkTemplateType> num2Enum = new ConcurrentHashMap<>();

    static {
        for (EnumLinkTemplateType type : EnumLinkTemplateType.values()) {
            name2Enum.put(type.getName(), type);
            num2Enum.put(type.getTemplateType(), type);
        }
    }

    private Integer templateType;

    private String name;

    EnumLinkTemplateType(Integer type, String name) {
        this.templateType = type;
        this.name = name;
    }

    /**
     * The int is boxed to Integer for the lookup: 9 returns DELETE and 10 returns null.
     */
    public static EnumLinkTemplateType getEnumByValue(int value) {
        return num2Enum.get(value);
    }

    /**
     * The match is exact and case-sensitive: "RNC" gives RNC but "Rnc" gives null. A null name
     * throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public static EnumLinkTemplateType getEnumByName(String name) {
        return name2Enum.get(name);
    }

    public Integer getTemplateType() {
        return templateType;
    }

    public String getName() {
        return name;
    }

}
