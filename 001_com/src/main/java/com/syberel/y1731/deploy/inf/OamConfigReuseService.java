package com.syberel.y1731.deploy.inf;

import com.huawei.sqm.network.y1731.ems.MDModel;
import com.syberel.y1731.model.OamModel;
import com.syberel.y1731.model.ReuseLogicParams;

import java.util.List;

/**
 * OamConfigReuseService
 *
 */
public interface OamConfigReuseService {
    /**
     * 有资源或者无资源时配置复用逻辑是一样的
     *
     * @param queryOamMD           查询到的已有配置
     * @param newConfigs           新下发的每个单站点或者双站点的配置
     * @param reuseLogicParamCache 配置复用逻辑的配置
     * @param isDoubleSite         是否是双站点
     * @return
     */
    public OamModel judgeReuseLogic(List<MDModel> queryOamMD,
                                    List<MDModel> newConfigs, ReuseLogicParams reuseLogicParamCache, Boolean isDoubleSite);
}
