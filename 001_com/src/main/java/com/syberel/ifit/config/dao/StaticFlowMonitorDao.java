/*
 * Persists static flow monitors and their monitored interfaces through two mappers obtained from
 * the inherited getMapper. Insert, update and delete write the flow rows first and then the
 * interface rows. The interface rows are not read back from the database: they are flattened from
 * the monitoredIfcs carried by the input objects, so the caller's objects decide which interface
 * rows are touched. Queries return an empty list or zero on null input, and the paged list query
 * turns a 1-based page number into a row offset before calling the mapper.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.StaticFlowMonitorIfcMapper;
import com.syberel.ifit.config.dao.mapper.StaticFlowMonitorMapper;
import com.syberel.ifit.dao.CommonAbstractDao;
import com.syberel.ifit.model.staticflow.dto.StaticFlowMonitorKeyInfo;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorReq;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;
import com.syberel.sqmipranservice.model.StaticFlowMonitorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 静态流Monitor操作Dao，包含增、删、改、查、统计，以及判断经过NodeId个数的功能接口的操作。
 *
 */
@Component
public class StaticFlowMonitorDao extends CommonAbstractDao {
    /**
     * 插入静态流<br>
     * 静态流下如果有monitored_ifc不为空，同时插入关联的ifc
     *
     * @param staticFlowMonitors List<StaticFlowMonitor>
     * @throws DataAccessException DataAccessException
     */
    public void insertStaticFlowMonitors(List<StaticFlowMonitorInfo> staticFlowMonitors) throws DataAccessException {
        // An empty or null list skips only the flow-row insert; execution still continues to the
        // interface step below.
        if (!CollectionUtils.isEmpty(staticFlowMonitors)) {
            StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
            staticFlowMonitorMapper.insertStaticFlowMonitors(staticFlowMonitors);
        }
        // 新增ifc关联表
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = getStaticFlowMonitorIfcs(staticFlowMonitors);
        // Interface rows come only from the monitoredIfcs attached to the input monitors; monitors
        // without any add nothing, and if none have any the interface insert is skipped.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.insertStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
        }
    }

    /**
     * 更新静态流
     *
     * @param staticFlowMonitors List<StaticFlowMonitor>
     * @param isUpdateIfc        boolean
     */
    public void updateStaticFlowMonitors(List<StaticFlowMonitorInfo> staticFlowMonitors, boolean isUpdateIfc)
            throws DataAccessException {
        // 更新静态流入库
        if (!CollectionUtils.isEmpty(staticFlowMonitors)) {
            StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
            // Only the monitor table is written here; interface rows are handled separately below
            // and only on request.
            staticFlowMonitorMapper.updateStaticFlowMonitorsByKey(staticFlowMonitors);
        }
        // 更新ifc关联表
        if (isUpdateIfc) {
            // With isUpdateIfc false the interface table is left untouched even when the monitors
            // carry monitoredIfcs; when true, the same flattening as insert supplies the rows to
            // update.
            List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = getStaticFlowMonitorIfcs(staticFlowMonitors);
            if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
                StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
                staticFlowMonitorIfcMapper.updateStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
            }
        }
    }

    /**
     * updateStaticFlowModifyByKey
     *
     * @param staticFlowMonitors staticFlowMonitors
     * @throws DataAccessException DataAccessException
     */
    public void updateStaticFlowModifyByKey(List<StaticFlowMonitorInfo> staticFlowMonitors)
            throws DataAccessException {
        if (!CollectionUtils.isEmpty(staticFlowMonitors)) {
            StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
            // Uses a different mapper statement than updateStaticFlowMonitors and never touches
            // interface rows, whatever the monitors' monitoredIfcs hold.
            staticFlowMonitorMapper.updateStaticFlowModifyByKey(staticFlowMonitors);
        }
    }

    /**
     * 删除静态流<br>
     * 根据静态流删除静态流关联的ifcs
     *
     * @param staticFlowMonitors List<StaticFlowMonitor>
     * @throws DataAccessException DataAccessException
     */
    public void deleteStaticFlowMonitors(List<StaticFlowMonitorInfo> staticFlowMonitors)
            throws DataAccessException {
        // 先删除静态流
        if (!CollectionUtils.isEmpty(staticFlowMonitors)) {
            StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
            staticFlowMonitorMapper.deleteStaticFlowMonitors(staticFlowMonitors);
        }
        // 再删Ifc关联表
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = getStaticFlowMonitorIfcs(staticFlowMonitors);
        // The interface rows to delete are taken from the input objects, not looked up from the
        // deleted flows, so removing the flow rows first does not change which interface rows go;
        // a monitor passed without its monitoredIfcs leaves its interface rows in place.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.deleteStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
        }
    }

    /**
     * 根据FlowIds查询静态流
     *
     * @param flowIdList List<String>
     * @return ListStaticFlowMonitor
     * @throws DataAccessException DataAccessException
     */
    public List<StaticFlowMonitorInfo> queryStaticFlowMonitorsByFlowId(List<String> flowIdList)
            throws DataAccessException {
        // Only null returns early; an empty list still reaches the mapper.
        if (Objects.isNull(flowIdList)) {
            return Collections.emptyList();
        }
        StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
        return staticFlowMonitorMapper.queryStaticFlowMonitorsByFlowId(flowIdList);
    }

    /**
     * Flattens every monitor's monitoredIfcs into one new list in input order, skipping null or
     * empty ones and keeping duplicates; for example, monitors holding 2, 0 and 1 interfaces yield
     * a list of 3.
     */
    private List<StaticFlowMonitorIfcInfo> getStaticFlowMonitorIfcs(
            List<StaticFlowMonitorInfo> staticFlowMonitors) {
        List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs = new ArrayList<>();
        staticFlowMonitors.forEach(staticFlowMonitor -> {
            if (!CollectionUtils.isEmpty(staticFlowMonitor.getMonitoredIfcs())) {
                staticFlowMonitorIfcs.addAll(staticFlowMonitor.getMonitoredIfcs());
            }
        });
        return staticFlowMonitorIfcs;
    }

    /**
     * 根据flow_uuid 和flow_id_source 查静态流信息
     *
     * @param staticFlowMonitorKeyInfos List<StaticFlowMonitorKeyInfo>
     * @return ListStaticFlowMonitor
     * @throws DataAccessException DataAccessException
     */
    public List<StaticFlowMonitorInfo> queryStaticFlowMonitorsByKey(
            List<StaticFlowMonitorKeyInfo> staticFlowMonitorKeyInfos) throws DataAccessException {
        // As with the flow-id query, only null returns the empty list; an empty key list is passed
        // on to the mapper.
        if (Objects.isNull(staticFlowMonitorKeyInfos)) {
            return Collections.emptyList();
        }
        StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
        return staticFlowMonitorMapper.queryStaticFlowMonitorsByKey(staticFlowMonitorKeyInfos);
    }

    /**
     * queryStaticFlowMonitorInfos
     *
     * @param queryStaticFlowMonitorReq queryStaticFlowMonitorReq
     * @return List<StaticFlowMonitor>
     * @throws DataAccessException DataAccessException
     */
    public List<StaticFlowMonitorInfo> queryStaticFlowMonitorInfos(
            QueryStaticFlowMonitorReq queryStaticFlowMonitorReq, String userCityName) throws DataAccessException {
        // A null request yields an empty list without touching the database; a non-null request
        // must carry a non-null page.
        if (Objects.isNull(queryStaticFlowMonitorReq)) {
            return Collections.emptyList();
        }
        StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
        PageCondition page = new PageCondition();
        // The request's page index is 1-based and becomes a row offset: index 3 with size 20 gives
        // (3 - 1) * 20 = 40, and index 1 gives offset 0.
        page.setIndex((queryStaticFlowMonitorReq.getPage().getIndex() - 1) * queryStaticFlowMonitorReq.getPage()
                .getSize());
        page.setSize(queryStaticFlowMonitorReq.getPage().getSize());
        // userCityName is forwarded unchanged alongside the request and the computed page.
        return staticFlowMonitorMapper.queryStaticFlowMonitorInfos(queryStaticFlowMonitorReq, page, userCityName);
    }

    /**
     * 查询静态流数量
     *
     * @param queryStaticFlowMonitorReq queryStaticFlowMonitorReq
     * @return Integer
     * @throws DataAccessException DataAccessException
     */
    public Integer queryStaticFlowMonitorCount(QueryStaticFlowMonitorReq queryStaticFlowMonitorReq, String userCityName)
            throws DataAccessException {
        // A null request counts as 0, matching the empty list queryStaticFlowMonitorInfos returns
        // for the same input.
        if (Objects.isNull(queryStaticFlowMonitorReq)) {
            return 0;
        }
        StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
        // No PageCondition is built for the count; only the request and userCityName go to the
        // mapper.
        return staticFlowMonitorMapper.queryStaticFlowMonitorCount(queryStaticFlowMonitorReq,userCityName);
    }

    /**
     * 判断经过NodeId个数的功能接口
     *
     * @param nodeIds nodeIds
     * @return 个数
     */
    public long countExistNodeIdNums(List<String> nodeIds) {
        // Null or empty node lists return 0 without a database call.
        if (CollectionUtils.isEmpty(nodeIds)) {
            return 0;
        }
        StaticFlowMonitorMapper staticFlowMonitorMapper = getMapper(StaticFlowMonitorMapper.class);
        return staticFlowMonitorMapper.countExistNodeIdNums(nodeIds);
    }

}
