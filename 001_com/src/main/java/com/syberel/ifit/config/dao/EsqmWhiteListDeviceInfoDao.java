/*
 * Reads and writes the device records attached to white lists through
 * EsqmWhiteListDeviceInfoMapper. Records can be queried and counted by a WhiteListQueryReq,
 * fetched by white list names or by numeric id, saved in bulk, have their status updated, and be
 * removed by white list names, by node ids or by id. Every method fetches the mapper through the
 * inherited getMapper and passes its argument unchanged, with no guard against null or empty
 * input. The two name-based methods log their input at warn level before the mapper call.
 */
package com.syberel.ifit.config.dao;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.syberel.ifit.config.dao.mapper.EsqmWhiteListDeviceInfoMapper;
import com.syberel.ifit.config.persistence.model.EsqmWhiteListDeviceInfo;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.DeviceInfoDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public class EsqmWhiteListDeviceInfoDao extends AbstractDao {
    /**
     * Used only by the name-based delete and lookup, which serialize their name list to JSON for
     * the log line.
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListDeviceInfoDao.class);

    public List<EsqmWhiteListDeviceInfo> getDeviceInfos(WhiteListQueryReq queryReq) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        return mapper.getDeviceInfos(queryReq);
    }

    public void save(List<DeviceInfoDto> deviceInfos) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        mapper.save(deviceInfos);
    }

    public void deleteByWhiteListNames(@Param("list") List<String> whiteListNames) {
        // Logging comes before the mapper call, so the names are recorded even if the delete then
        // fails.
        LOGGER.warn("deleteByWhiteListNames {}", JsonUtils.toJson(whiteListNames));
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        mapper.deleteByWhiteListNames(whiteListNames);
    }

    public void deleteByNodeIds(@Param("list") List<String> nodeIds) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        mapper.deleteByNodeIds(nodeIds);
    }

    public long getDeviceInfoCount(WhiteListQueryReq queryReq) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        return mapper.getDeviceInfoCount(queryReq);
    }

    public List<EsqmWhiteListDeviceInfo> getByWhiteListNames(@Param("list") List<String> whiteListNames) {
        LOGGER.warn("getByWhiteListNames {}", JsonUtils.toJson(whiteListNames));
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        return mapper.getByWhiteListNames(whiteListNames);
    }

    public EsqmWhiteListDeviceInfo getById(long id) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        return mapper.getById(id);
    }

    /**
     * Removes one record by its id, while deleteByNodeIds and deleteByWhiteListNames each take a
     * list.
     */
    public void deleteById(long id) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        mapper.deleteById(id);
    }

    public void updateStatus(EsqmWhiteListDeviceInfo deviceInfo) {
        EsqmWhiteListDeviceInfoMapper mapper = this.getMapper(EsqmWhiteListDeviceInfoMapper.class);
        mapper.updateStatus(deviceInfo);
    }
}
