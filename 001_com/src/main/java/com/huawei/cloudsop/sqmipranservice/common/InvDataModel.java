/*
 * Serializable carrier for one batch of resource records. An action, owner, resource type and data
 * type describe the whole batch. Each entry in datas holds one record as a key-value map.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资源信息对象
 */
public class InvDataModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -3376057661848032466L;

    private String action;

    private String owner;

    private String resType;

    private String dataType;

    /**
     * Starts as an empty list, so a fresh model has zero records until some are added or the list
     * is replaced.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();

    /**
     * Sets only the batch description. Records are added later through getDatas or setDatas.
     */
    public InvDataModel(String action, String owner, String resType, String dataType) {
        this.action = action;
        this.owner = owner;
        this.resType = resType;
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "InvDataModel{" +
            "action='" + action + '\'' +
            ", owner='" + owner + '\'' +
            ", resType='" + resType + '\'' +
            ", dataType='" + dataType + '\'' +
            ", data's size=" + datas.size() +
            '}';
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Replaces the record list outright rather than copying into it.
     */
    public void setDatas(List<Map<String, Object>> datas) {
        this.datas = datas;
    }

    public String getAction() {
        return action;
    }

    public String getOwner() {
        return owner;
    }

    public String getResType() {
        return resType;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Returns the field itself, so records added to the result go straight into this model.
     */
    public List<Map<String, Object>> getDatas() {
        return datas;
    }
}
