package com.syberel.y1731.deploy.inf;

import com.huawei.sqm.network.y1731.ems.EthOAMLMDMMeasureInfo;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.OamType;
import com.syberel.y1731.model.RetInfo;

import java.util.List;
import java.util.Map;

/**
 * OamMeasureService
 *
 */
public interface OamMeasureService {

    /**
     * 根据设备信息查询已有的测量配置
     *
     * @param devUuids
     * @return 转换成根据testCase.ID分组   key为testCaseId
     */
    Map<String, List<EthOAMLMDMMeasureInfo>> queryOamMeasureByDevUuid(List<EvpnY1731Test> devUuids);


    /**
     * @param deployInfoList 已经解析出的下发测量实例 Bidirectional Delay Measure除外
     * @param checkTestList  目前重试的测试用例
     * @return
     */
    public Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> computeOamMeasure(Map<String, List<EthOAMLMDMMeasureInfo>> deployInfoList, EvpnY1731Test checkTestList);


    /**
     * 调用ems接口新增测量实例
     *
     * @param deployInfoList
     * @param checkTest
     */
    boolean createOamMeasure(Map<OamType.OamTypeEnum, List<EthOAMLMDMMeasureInfo>> deployInfoList, EvpnY1731Test checkTest, RetInfo ret);

    /**
     * 根据实例下发结果，删除对应实例
     *
     * @param deleteOamMap
     */
    void deleteOamMeasure(OamNodeType deleteOamMap, List<EvpnY1731Test> testList);
}
