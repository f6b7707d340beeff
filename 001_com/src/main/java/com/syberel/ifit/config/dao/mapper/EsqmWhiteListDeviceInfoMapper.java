package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.EsqmWhiteListDeviceInfo;
import com.syberel.sqmipranservice.model.DeviceInfoDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

/**
 * 白名单关联的设备Mapper
 */
public interface EsqmWhiteListDeviceInfoMapper {
    /**
     * 根据查询参数获取对应的设备列表
     *
     * @param queryReq 查询参数
     * @return 设备列表
     */
    List<EsqmWhiteListDeviceInfo> getDeviceInfos(WhiteListQueryReq queryReq);

    /**
     * 保存数据
     *
     * @param deviceInfos 保存数据
     */
    void save(List<DeviceInfoDto> deviceInfos);

    /**
     * 根据白名单名称删除相应的记录
     *
     * @param whiteListNames 白名单名称列表
     */
    void deleteByWhiteListNames(List<String> whiteListNames);

    /**
     * 根据设备id删除对应的记录
     *
     * @param nodeIds 设备id
     */
    void deleteByNodeIds(List<String> nodeIds);

    /**
     * 获取对应的查询参数得到设备总数
     *
     * @param queryReq 查询参数
     * @return 对应设备总数
     */
    long getDeviceInfoCount(WhiteListQueryReq queryReq);

    /**
     * 根据白名单名称列表查询相应的记录
     *
     * @param whiteListNames 白名单名称列表
     * @return 根据白名单名称列表查询相应的记录
     */
    List<EsqmWhiteListDeviceInfo> getByWhiteListNames(List<String> whiteListNames);

    /**
     * 根据主键获取相应的记录
     *
     * @param id 主键id
     * @return 主键查询到的记录
     */
    EsqmWhiteListDeviceInfo getById(long id);

    /**
     * 根据主键删除相应的记录
     *
     * @param id 主键id
     */
    void deleteById(long id);

    /**
     * 根据设备记录的主键更相应的设备状态
     *
     * @param deviceInfo 设备信息入参对象
     */
    void updateStatus(EsqmWhiteListDeviceInfo deviceInfo);
}
