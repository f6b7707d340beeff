/*
 * Data access for devices tied to whitelist groups. It reads devices by query condition or by id,
 * merges devices in, updates device status, deletes devices from a group and counts group links
 * per device. Every method fetches a fresh mapper through the inherited getMapper and passes its
 * arguments straight through. The only logic of its own is the per-element loop in the merge.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.WhiteListDeviceInfoMapper;
import com.syberel.ifit.config.dto.QueryCond;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.WhiteListDevice;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WhiteListDeviceInfoDao extends AbstractDao {
    /**
     * 获取路由器信息
     *
     * @param queryReq 获取路由器信息查询条件
     * @return 结果列表
     */
    public List<WhiteListDevice> getDeviceInfos(QueryCond<WhiteListDeviceDto> queryReq) {
        final WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // Takes the same QueryCond type as getDeviceInfoCount, so a pager can build one condition
        // and pass it to both methods for one page and its total.
        return mapper.getDeviceInfos(queryReq);
    }

    /**
     * 添加或更新白名单关联的设备信息
     *
     * @param deviceInfos 白名单关联的设备列表
     */
    public void mergeIntoWhiteListDevice(Collection<WhiteListDeviceDto> deviceInfos) {
        final WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // Issues one mapper call per device, in the collection's iteration order. An empty
        // collection issues no calls, and a null one throws NullPointerException before any call
        // is made.
        deviceInfos.forEach(mapper::mergeIntoWhiteListDevice);
    }

    /**
     * 获取白名单总数
     *
     * @param queryReq 获取白名单总数查询条件对象
     * @return 白名单总数
     */
    public long getDeviceInfoCount(QueryCond<WhiteListDeviceDto> queryReq) {
        WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        return mapper.getDeviceInfoCount(queryReq);
    }

    /**
     * 根据设备记录的主键更相应的设备状态
     *
     * @param deviceInfo 设备信息入参对象
     */
    public void updateStatus(WhiteListDeviceDto deviceInfo) {
        final WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // Only the fields the mapper statement reads from deviceInfo matter, so the caller fills
        // in the record key and the new status.
        mapper.updateStatus(deviceInfo);
    }

    /**
     * 删除白名单组中的设备
     *
     * @param nodeIds        要删除的dto设备id列表
     * @param whiteListGroupId 白名单组id
     */
    public void deleteWhiteListGroupDevices(List<String> nodeIds, String whiteListGroupId) {
        WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // The node id list and the group id go to a single mapper call together, so the statement
        // can delete many devices in one group at once.
        mapper.deleteWhiteListGroupDevices(nodeIds, whiteListGroupId);
    }

    /**
     * 根据devId、特性和组id查询设备列表
     *
     * @param feature 特性
     * @param groupId 组id
     * @param devIds     设备id列表
     * @return 结果列表
     */
    public List<WhiteListDeviceDto> getWhiteListDevicesByIds(final String feature, final String groupId,
            final List<String> devIds) {
        WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // All three filters travel in one call, and the mapper decides how a null feature or an
        // empty id list narrows the result.
        return mapper.getWhiteListDevicesByIds(feature, groupId, devIds);
    }


    /**
     * 查询设备关联的组个数
     *
     * @param feature 特性
     * @param nodeIds 设备id列表
     * @return 组个数
     */
    public List<Map<String, Object>> getGroupCount(String feature, List<String> nodeIds) {
        WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // Rows come back as untyped column-name maps, so a caller must read keys that match the
        // statement's result columns.
        return mapper.getGroupCount(feature, nodeIds);
    }

    /**
     * 通过设备ID查询设备关联组的个数
     *
     * @param nodeIds 设备id列表
     * @return 设备关联组个数
     */
    public long getGroupInfoCountByNodeID(List<String> nodeIds) {
        WhiteListDeviceInfoMapper mapper = getMapper(WhiteListDeviceInfoMapper.class);
        // Returns one long for the whole id list rather than a count for each node; getGroupCount
        // gives the per-row breakdown.
        return mapper.getGroupInfoCountByNodeID(nodeIds);
    }
}
