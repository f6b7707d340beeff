package com.syberel.srv.ipran.mapper;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.persist.genericdao.Criterion;

import java.util.List;
import java.util.Map;

/**
 * RncIFMapper
 * <p>Function list:</p>
 * <pre></pre>
 */
public interface RncIFMapper {
    /**
     * 分页查询时获取总行数
     *
     * @param param Page
     * @return int
     */
    int count(Page param);

    /**
     * 查询
     *
     * @param param Page
     * @return List
     */
    List<RncInterface> select(Page param);
    /**
     * 查询并以Map返回
     * @param param Page
     * @return List
     */
    List<Map<Object, Object>> selectASMap(Page param);

    /**
     * 添加
     *
     * @param rncInterface 实体
     */
    void insert(RncInterface rncInterface);

    /**
     * 查询所有
     *
     * @return List
     */
    List<RncInterface> findAll();

    /**
     * 根据条件查询
     *
     * @param param 条件列表
     * @return List
     */
    List<RncInterface> findByCriterion(List<Criterion> param);

    /**
     * 修改接口
     *
     * @param rncInterface 实体
     */
    void updateById(RncInterface rncInterface);

    /**
     * 根据RNC设备的ID查询接口实体id
     *
     * @param rncIds rncIds
     * @return List
     */
    List<Long> findIdByRncId(Long[] rncIds);

    /**
     * 删除
     *
     * @param rncIfIds rncIfIds
     */
    void deleteByIds(Long[] rncIfIds);

    /**
     * deleteByRncIds
     *
     * @param deletesRncIds deletesRncIds
     */
    void deleteByRncIds(Long[] deletesRncIds);

    /**
     * 删除RNC接口id关系
     *
     * @param deletesIds deletesIds
     */
    void delRelationByRncInfIds(Long[] deletesIds);

    /**
     * 删除网元和接口的关联关系
     *
     * @param nodebIds nodebIds
     */
    void delRelationByNodebIds(Long[] nodebIds);
}
