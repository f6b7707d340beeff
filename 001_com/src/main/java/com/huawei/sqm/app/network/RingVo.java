package com.huawei.sqm.app.network;

import com.syberel.app.topo.vo.Dev;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ring
 */
public class RingVo {
    // Ring设备id
    private String uuid;

    // Ring设备名称
    private String showName;

    // Ring设备类型
    private String ringInnerType;

    // Ring设备链路Link:Map:开始结束
    private List<Map<String, Object>> links = new ArrayList<>();

    // Ring设备成员Dev set
    private Set<Dev> devs = new HashSet<>();

    /**
     * Only the three scalar fields come from the arguments; links and devs keep their empty
     * defaults.
     */
    public RingVo(String uuid, String showName, String ringInnerType) {
        this.uuid = uuid;
        this.showName = showName;
        this.ringInnerType = ringInnerType;
    }

    public RingVo() {}

    /**
     * uuid getter方法的详细说明
     *
     * @return uuid
     */
    public String getUuid() {
        return uuid;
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
     * ringInnerType getter方法的详细说明
     *
     * @return ringInnerType
     */
    public String getRingInnerType() {
        return ringInnerType;
    }

    /**
     * links getter方法的详细说明
     *
     * @return links
     */
    public List<Map<String, Object>> getLinks() {
        // Both collection getters hand out the live objects, so changes made by callers land here.
        return links;
    }

    /**
     * devs getter方法的详细说明
     *
     * @return devs
     */
    public Set<Dev> getDevs() {
        // Dev entries are deduplicated by Dev's equals and hashCode.
        return devs;
    }

    /**
     * uuid setter方法的详细说明
     *
     * @param uuid 入参
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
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
     * ringInnerType setter方法的详细说明
     *
     * @param ringInnerType 入参
     */
    public void setRingInnerType(String ringInnerType) {
        this.ringInnerType = ringInnerType;
    }

    /**
     * links setter方法的详细说明
     *
     * @param links 入参
     */
    public void setLinks(List<Map<String, Object>> links) {
        // Passing null replaces the empty default, so later getters may return null.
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
}
