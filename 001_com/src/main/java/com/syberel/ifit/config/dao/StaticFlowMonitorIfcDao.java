/*
 * Reads and writes the interface rows of static flow monitors through the interface mapper from
 * the inherited getMapper, and runs queries that return MeasureChangeModel lists, flow inventory
 * models and flow-id materials. Write methods skip the database when given a null or empty list.
 * The request-based list and count queries return an empty list or 0 on a null request, and the
 * list query converts a 1-based page number into a row offset. The remaining queries have no check
 * and hand their argument to the mapper unchanged, so null or empty input reaches the mapper
 * statement.
 */
package com.syberel.ifit.config.dao;

import com.huawei.sqm.common.Page;
import com.syberel.ifit.config.dao.mapper.StaticFlowMonitorIfcMapper;
import com.syberel.ifit.config.pool.staticflow.model.AnlyFlowIdMaterial;
import com.syberel.ifit.config.pool.staticflow.model.MeasureChangeModel;
import com.syberel.ifit.dao.CommonAbstractDao;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInventoryModel;
import com.syberel.sqmipranservice.model.AutoMonitorInstance;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowMonitorIfcsReq;
import com.syberel.sqmipranservice.model.StaticFlowMonitorIfcInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 静态流接口Monitor数据操作Dao，包含增、删、改、查、统计的操作。
 *
 */
@Component
public class StaticFlowMonitorIfcDao extends CommonAbstractDao{
    /**
     * 插入静态流关联ifc
     *
     * @param staticFlowMonitorIfcs List<StaticFlowMonitorIfc>
     * @throws DataAccessException DataAccessException
     */
    public void insertStaticFlowMonitorIfcs(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs)
            throws DataAccessException {
        // Null or empty lists leave the table untouched; the given rows are written without
        // inserting or checking any flow monitor row.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.insertStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
        }
    }


    /**
     * 删除静态流关联ifc
     *
     * @param staticFlowMonitorIfcs List<StaticFlowMonitorIfc>
     * @throws DataAccessException DataAccessException
     */
    public void deleteStaticFlowMonitorIfcs(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs)
            throws DataAccessException {
        // Removes only the rows described by the given objects; an empty or null list makes no
        // mapper call.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.deleteStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
        }
    }

    /**
     * 根据instanceId查询Ifc
     *
     * @param staticFlowMonitorIfcs List<StaticFlowMonitorIfc>
     * @return List<StaticFlowMonitorIfc>
     * @throws DataAccessException DataAccessException
     */
    public List<StaticFlowMonitorIfcInfo> queryStaticFlowMonitorIfcsByInstanceKey(
            List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs) throws DataAccessException {
        // Null or empty input returns an immutable empty list instead of querying, so callers must
        // not add to the result in that case.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            return staticFlowMonitorIfcMapper.queryStaticFlowMonitorIfcsByInstanceKey(staticFlowMonitorIfcs);
        }
        return Collections.<StaticFlowMonitorIfcInfo>emptyList();
    }

    /**
     * updateStaticFlowMonitorIfcs
     *
     * @param staticFlowMonitorIfcs  List<StaticFlowMonitorIfc>
     * @throws DataAccessException DataAccessException
     */
    public void updateStaticFlowMonitorIfcs(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs)
            throws DataAccessException {
        // StaticFlowMonitorDao makes this same mapper call from its own update path; here it runs
        // on its own, independent of any monitor-row update.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.updateStaticFlowMonitorIfcs(staticFlowMonitorIfcs);
        }
    }

    /**
     * updateStaticFlowMeasureMode
     *
     * @param staticFlowMonitorIfcs  List<StaticFlowMonitorIfc>
     * @param autoMonitorInstance autoMonitorInstance
     * @throws DataAccessException DataAccessException
     */
    public void updateStaticFlowMeasureMode(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs,
        AutoMonitorInstance autoMonitorInstance) throws DataAccessException {
        // The autoMonitorInstance goes with the whole list in one mapper call; when the list is
        // null or empty it is not used at all.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.updateStaticFlowMeasureMode(staticFlowMonitorIfcs, autoMonitorInstance);
        }
    }

    /**
     * 根据查询条件查询静态流关联的接口
     *
     * @param queryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq
     * @return List<StaticFlowMonitorIfc>
     * @throws DataAccessException DataAccessException
     */
    public List<StaticFlowMonitorIfcInfo> queryStaticFlowMonitorIfcInfos(
            QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq) throws DataAccessException {
        // A null request returns an empty immutable list; a non-null one must carry a non-null
        // page.
        if (Objects.isNull(queryStaticFlowMonitorIfcsReq)) {
            return Collections.<StaticFlowMonitorIfcInfo>emptyList();
        }
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        PageCondition page = new PageCondition();
        // Page index 1 with size 50 gives offset 0; index 2 gives (2 - 1) * 50 = 50.
        page.setIndex((queryStaticFlowMonitorIfcsReq.getPage().getIndex() - 1) * queryStaticFlowMonitorIfcsReq.getPage()
                .getSize());
        page.setSize(queryStaticFlowMonitorIfcsReq.getPage().getSize());
        // The request itself is passed too, so its filters travel beside the computed page.
        return staticFlowMonitorIfcMapper.queryStaticFlowMonitorIfcInfos(queryStaticFlowMonitorIfcsReq, page);
    }

    /**
     * 查询静态流关联的接口数量
     *
     * @param queryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq
     * @return Integer
     * @throws DataAccessException DataAccessException
     */
    public Integer queryStaticFlowMonitorIfcCount(QueryStaticFlowMonitorIfcsReq queryStaticFlowMonitorIfcsReq)
            throws DataAccessException {
        // A null request counts as 0, consistent with the empty list above; no page is applied to
        // the count.
        if (Objects.isNull(queryStaticFlowMonitorIfcsReq)) {
            return 0;
        }
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        return staticFlowMonitorIfcMapper.queryStaticFlowMonitorIfcCount(queryStaticFlowMonitorIfcsReq);
    }

    /**
     * 查询端到端流
     *
     * @param nceFlowIds nceFlowIds
     * @return List<MeasureChangeModel>
     */
    public List<MeasureChangeModel> queryE2eFlows(List<String> nceFlowIds) {
        // No check: nceFlowIds, even when null or empty, goes to the mapper as is.
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        return staticFlowMonitorIfcMapper.queryE2eFlows(nceFlowIds);
    }

    /**
     * 查询追踪流
     *
     * @param instanceIds instanceIds
     * @return List<MeasureChangeModel>
     */
    public List<MeasureChangeModel> queryTraceFlows(List<String> instanceIds) {
        // Like queryE2eFlows, the instance id list is not checked before the call.
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        return staticFlowMonitorIfcMapper.queryTraceFlows(instanceIds);
    }

    /**
     * queryFlowIfcCountByMeasureMode
     *
     * @param measureMode measureMode
     * @return Integer
     */
    public Integer queryFlowIfcCountByMeasureMode(String measureMode) {
        // The measure mode string is passed unchecked and the mapper's Integer is returned
        // directly.
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        return staticFlowMonitorIfcMapper.queryFlowIfcCountByMeasureMode(measureMode);
    }

    /**
     * queryCanDisableFlows
     *
     * @param nceFlowIds  nceFlowIds
     * @return List<MeasureChangeModel>
     */
    public List<MeasureChangeModel> queryCanDisableFlows(List<String> nceFlowIds) {
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        // Same unchecked pass-through of nceFlowIds as queryE2eFlows, against a different mapper
        // statement.
        return staticFlowMonitorIfcMapper.queryCanDisableFlows(nceFlowIds);
    }

    /**
     * queryNeedClearFlow
     *
     * @param currentTime currentTime
     * @return List<MeasureChangeModel>
     */
    public List<MeasureChangeModel> queryNeedClearFlow(long currentTime) {
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        // Delegates to the mapper's queryToDisableFlow with currentTime unchanged, so how the time
        // is compared is decided entirely in that statement.
        return staticFlowMonitorIfcMapper.queryToDisableFlow(currentTime);
    }

    /**
     * selectAnlyFlowId
     *
     * @param page page
     * @return List<StaticFlowInventoryModel>
     */
    public List<StaticFlowInventoryModel> selectAnlyFlowId(Page page) {
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        // The Page argument goes to the mapper as received; unlike queryStaticFlowMonitorIfcInfos,
        // no offset is computed here.
        return staticFlowMonitorIfcMapper.selectAnlyFlowId(page);
    }

    /**
     * 查询旧流的静态流ID素材
     *
     * @return List<AnlyFlowIdMaterial>
     * @throws DataAccessException DataAccessException
     */
    public List<AnlyFlowIdMaterial> queryStaticFlowIdMaterialsWithOldFlow() throws DataAccessException {
        StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
        // Takes no arguments, so the selection is fixed in the mapper statement.
        return staticFlowMonitorIfcMapper.queryStaticFlowIdMaterialsWithOldFlow();
    }

    /**
     * 更新静态流关联ifc
     *
     * @param staticFlowMonitorIfcs List<StaticFlowMonitorIfcInfo>
     * @throws DataAccessException DataAccessException
     */
    public void updateStaticFlowMonitorIfcsFlowId(List<StaticFlowMonitorIfcInfo> staticFlowMonitorIfcs)
            throws DataAccessException {
        // Checked like the other writes; the flow-id update runs as one mapper call for the whole
        // list.
        if (!CollectionUtils.isEmpty(staticFlowMonitorIfcs)) {
            StaticFlowMonitorIfcMapper staticFlowMonitorIfcMapper = getMapper(StaticFlowMonitorIfcMapper.class);
            staticFlowMonitorIfcMapper.updateStaticFlowMonitorIfcsFlowId(staticFlowMonitorIfcs);
        }
    }
}
