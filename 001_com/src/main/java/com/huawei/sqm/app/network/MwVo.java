package com.huawei.sqm.app.network;

import com.syberel.app.topo.vo.Dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mw
 */
public class MwVo {
    // Mw设备id
    private List<String> uuids;

    // Mw设备名称
    private String showName;

    // Mw类型device
    private String type;

    // Mw设备链路Link:Map:开始结束
    private List<Map<String, Object>> links = new ArrayList<>();

    // Mw设备成员Dev set
    private Set<Dev> devs = new HashSet<>();

    // Dev临时存储map
    private Map<String, Map<String, Object>> tempDevs = new HashMap<>();

    // Link临时存储map
    private Map<String, List<Map<String, Object>>> tempLinks = new HashMap<>();

    /**
     * Only uuids, showName and type come from the arguments; the four collections keep their empty
     * defaults, while the no-arg constructor leaves uuids null.
     */
    public MwVo(List<String> uuids, String showName, String type) {
        this.uuids = uuids;
        this.showName = showName;
        this.type = type;
    }

    public MwVo() {}

    /**
     * uuids getter方法的详细说明
     *
     * @return uuids
     */
    public List<String> getUuids() {
        return uuids;
    }

    /**
     * showName getter方法的详细说明
     *
     * @return showName
     */
    public String getShowName() {
        return showName;
    }

    /**
     * type getter方法的详细说明
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * links getter方法的详细说明
     *
     * @return links
     */
    public List<Map<String, Object>> getLinks() {
        // Returns the live list, so links added by callers land in this object.
        return links;
    }

    /**
     * devs getter方法的详细说明
     *
     * @return devs
     */
    public Set<Dev> getDevs() {
        // Membership follows Dev's equals and hashCode, so devices equal by those rules are kept
        // once.
        return devs;
    }

    /**
     * tempDevs getter方法的详细说明
     *
     * @return tempDevs
     */
    public Map<String, Map<String, Object>> getTempDevs() {
        return tempDevs;
    }

    /**
     * tempLinks getter方法的详细说明
     *
     * @return tempLinks
     */
    public Map<String, List<Map<String, Object>>> getTempLinks() {
        return tempLinks;
    }

    /**
     * uuids setter方法的详细说明
     *
     * @param uuids 入参
     */
    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    /**
     * showName setter方法的详细说明
     *
     * @param showName 入参
     */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * type setter方法的详细说明
     *
     * @param type 入参
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * links setter方法的详细说明
     *
     * @param links 入参
     */
    public void setLinks(List<Map<String, Object>> links) {
        // Setters replace the collection outright and accept null, which drops the non-null
        // default.
        this.links = links;
    }

    /**
     * devs setter方法的详细说明
     *
     * @param devs 入参
     */
    public void setDevs(Set<Dev> devs) {
        this.devs = devs;
    }

    /**
     * tempDevs setter方法的详细说明
     *
     * @param tempDevs 入参
     */
    public void setTempDevs(Map<String, Map<String, Object>> tempDevs) {
        this.tempDevs = tempDevs;
    }

    /**
     * tempLinks setter方法的详细说明
     *
     * @param tempLinks 入参
     */
    public void setTempLinks(Map<String, List<Map<String, Object>>> tempLinks) {
        this.tempLinks = tempLinks;
    }
}
