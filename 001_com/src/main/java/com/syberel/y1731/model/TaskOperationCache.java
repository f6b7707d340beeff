/*
 * Mutable per-task cache with Lombok getters and setters, holding the operation, owner and
 * subsection values plus lookup collections.
 */
package com.syberel.y1731.model;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Getter
@Setter
public class TaskOperationCache {


    /**
     * Y1731 接口协议 查询id的时候用的
     */
    private List<Long> ids;

    //需要把用例配置信息存储
    private TestCaseOperation operate;
    // 需要ownerId这个入参
    private String srcDeviceOwnerId;
    private String subsectionId;
    // evpn的映射对象
    private Map<String, Long> evpnInfoToId;

    /**
     * create 链接 dcs的时候才需要的字段
     */
    private Map<String, Object> qryMap;

    /**
     * Starts the three collections empty so callers can add to them directly; the other fields
     * stay null until set.
     */
    public TaskOperationCache() {
        this.ids = new ArrayList<>();
        this.qryMap = new HashMap<>();
        this.evpnInfoToId = new HashMap<>();
    }


}
