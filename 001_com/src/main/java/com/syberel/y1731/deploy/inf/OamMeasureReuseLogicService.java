package com.syberel.y1731.deploy.inf;

import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamType;

import java.util.List;
import java.util.Map;

/**
 * OamMeasureReuseLogicService
 *
 */
public interface OamMeasureReuseLogicService {

    /**
     * 判断测量是否可复用 可复用则返回null
     *
     * @param checkTest        检查的测试用例
     * @param oamMeasureInfos  已存在的测量实例
     * @param deployedInfoList 其他在下发的测量实例
     * @return else key为OamType.OamTypeEnum
     */
    Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> judgeReuseLogic(EvpnY1731Test checkTest,
                                                                   List<EthOAMLMDMMeasureInfo> oamMeasureInfos, List<EthOAMLMDMMeasureInfo> deployedInfoList);
}
