package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.sqmipranservice.model.WhiteListDevice;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 白名单设备信息持久化mapper
 *
 */
public interface WhiteListDeviceInfoMapper {
    /**
     * 查询白名单设备信息列表分页
     *
     * @param queryCond 查询请求信息
     * @return List
     */
    List<WhiteListDevice> getDeviceInfos(QueryCond<WhiteListDeviceDto> queryCond);

    /**
     * 记录白名单设备信息列表(新增)
     *
     * @param deviceInfo                  白名单设备信息
     */
    void mergeIntoWhiteListDevice(@Param("deviceInfo") WhiteListDeviceDto deviceInfo);

    /**
     * 获取白名单设备信息总记录数
     *
     * @param queryCond 白名单设备信息列表请求
     * @return 请求的记录数
     */
    long getDeviceInfoCount(QueryCond<WhiteListDeviceDto> queryCond);

    /**
     * 更新白名单设备状态
     *
     * @param deviceInfo 白名单设备信息
     */
    void updateStatus(@Param("deviceInfo") WhiteListDeviceDto deviceInfo);

    /**
     * 传入组id以及网元id 删除该网元id的白名单设备
     * @param groupId   组id
     * @param nodeIds   网元列表
     */
    void deleteWhiteListGroupDevices(@Param("nodeIds") List<String> nodeIds, @Param("groupId") String groupId);

    /**
     * 根据采集特性、组id及网元id列表查询白名单设备
     * @param feature   采集特性
     * @param groupId   组id
     * @param nodeIds   网元列表
     * @return          白名单设备列表
     */
    List<WhiteListDeviceDto> getWhiteListDevicesByIds(
            @Param("feature") String feature,
            @Param("groupId") String groupId,
            @Param("nodeIds") List<String> nodeIds);

    /**
     * 获取对应白名单组的采集特性计数情况
     * @param feature   采集特性
     * @param nodeIds   网元列表
     * @return          采集特性计数
     */
    List<Map<String, Object>> getGroupCount(@Param("feature") String feature, @Param("nodeIds") List<String> nodeIds);

    /**
     * 根据网元id查询白名单设备组信息是否存在
     * @param nodeIds   网元id列表
     * @return          白名单设备组个数
     */
    long getGroupInfoCountByNodeID(@Param("nodeIds") List<String> nodeIds);
}
