/*
 * Carries one create request: resource instances, their devices, indicator ids, period, monitor
 * status, resource lists and instance type. The add methods rebuild a collection if a setter
 * nulled it. Devices sit in an insertion-ordered set, so adding the same neId twice keeps only the
 * first entry.
 */
package com.syberel.srv.network.monitor.model.collector;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
@JsonIgnoreProperties
/**
 * 执行创建的内容数据结构
 */
public class EmsInstanceRequest {

    /**
     * Starts empty; instances compare by emsResId, but a list keeps duplicates anyway.
     */
    private List<Instance> instance = new ArrayList<>();
    
    private Set<DeviceInfo> ne = new LinkedHashSet<>();
    
    private List<Long> indiList = new ArrayList<>();
    
    /**
     * Defaults to 0 when no period is given.
     */
    private Long period=0L;
    
    private int monitorStatus;
    
    /**
     * Unlike the other collections this one has no default, so it stays null until set.
     */
    private List<ResourceList> resourceList;

    private int instanceType;

    /**
     * Because DeviceInfo equality is by neId, a second device with the same neId is silently
     * dropped.
     */
    public void addNe(DeviceInfo dev) {
        if (null == ne) {
            ne = new LinkedHashSet<>();
        }
        ne.add(dev);
    }

    /**
     * Appends even when an equal instance (same emsResId) is already present.
     */
    public void addInstance(Instance ins) {
        if (null == instance) {
            instance = new ArrayList<>();
        }
        instance.add(ins);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EmsInstanceRequest [period=").append(period)
                .append(", instanceType=").append(instanceType).append(", resourceList=")
                .append(resourceList).append(", indiList=").append(indiList)
                .append(", monitorStatus=").append(monitorStatus).append(", ne=").append(ne)
                .append(", instance=").append(instance).append(']');
        return builder.toString();
    }
    
    
    

}
