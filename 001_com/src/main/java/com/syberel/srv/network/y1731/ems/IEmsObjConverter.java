package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.network.y1731.ems.U2AMO;

import java.util.List;
import java.util.Map;

/**
 * Converts upper-layer objects into EMS objects grouped by emsID, and restores upper-layer
 * identifiers on them afterwards.
 */
public interface IEmsObjConverter {

    /**
     * 支持的对象类型
     * 
     * @return 支持的类名
     */
    String supportClassName();

    /**
     * 转换
     * 
     * @param convertObjs
     * @return 按emsID分组的转换结果
     */
    Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs);

    /**
     * 上层对象修改为转换前对象
     * 
     * @param emsID2convertObjs
     */
    void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs);

}
