package com.syberel.y1731.deploy.inf;

import com.huawei.sqm.network.y1731.ems.MDModel;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamHolder;
import com.syberel.y1731.model.RetInfo;

import java.util.List;
import java.util.Map;

/**
 * OamConfigService
 *
 */
public interface OamConfigService {
    /**
     * 根据设备查询已有的配置
     *
     * @param testList
     * @return 按测试任务对应的
     */
    Map<String/*testId*/, List<MDModel>> queryOamByDevUuid(List<EvpnY1731Test> testList);

    /**
     * 生成测试任务的各个字段对应的值，用于生成最终的mdList
     *
     * @param tmpTest
     * @return
     */
    OamHolder generateOamHolder(EvpnY1731Test tmpTest, Map<String, List<MDModel>> existOamMap);

    /**
     * 下发配置
     *
     * @param oamHolder
     * @return
     */
    public boolean deployOamConfig(OamHolder oamHolder, EvpnY1731Test test,
                                   RetInfo job);

}
