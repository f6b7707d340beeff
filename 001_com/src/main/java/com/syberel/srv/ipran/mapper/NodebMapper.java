package com.syberel.srv.ipran.mapper;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.platform.persist.genericdao.Criterion;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
  * @Title NodebMapper
  * @PackageName com.syberel.srv.ipran.mapper
  * @Description NodebMapper
  * <p>Function list:</p>
  * <pre></pre>
  */
public interface NodebMapper
{

    /**
     * 删除探针订阅关系
     * @param nodebIds nodebIds
    */
    void deleteProbeLink(@Param("list") List<Long> nodebIds);

    /**
     * 更新nodeb的协议类型
     *
     * @param protocolType protocolType
     */
    void updateProtocolType(@Param("protocolType") String protocolType);

    /**
     * 更新nodeb监控状态 监控(1)/未监控(0)
     *
     * @param monitorStatus monitorStatus
     * @param param param 条件
     */
    void updateMonitorStatus(@Param("monitorStatus") String monitorStatus, @Param("param") Criterion param);

    /**
     * 查询nodeb协议类型
     *
     * @return List
     */
    List<String> queryProtocolType();

    /**
     * 删除
     *
     * @param nodebIds nodebIds
     */
    void deleteByIds(Long[] nodebIds);

    /**
     * 分页查询时获取总行数
     *
     * @param param Page
     * @return int
     */
    int count(Page param);

    /**
     * findByCriteria
     *
     * @param criteria criteria
     * @return List<NodeB>
     */
    List<NodeB> findByCriteria(List<Criterion> criteria);

    /**
     * 查询
     *
     * @param param Page
     * @return List
     */
    List<NodeB> select(Page param);

    /**
     * 添加nodeb
     *
     * @param nodeBs nodes
     */
    void insert(List<NodeB> nodeBs);

    /**
     * 添加一个nodeb
     *
     * @param nodeB nodeB
     */
    void insertOne(NodeB nodeB);

    /**
     * 更新nodeb
     *
     * @param nodeB nodeB
     */
    void update(NodeB nodeB);

    /**
     * 分页查询时名称重复计数
     * @param param Page
     * @return List
     */
    List<String> groupByName(Page param);

    /**
     * 分页查询时名称重复总行数
     * @return int
     */
    int countGroupByNameRows();
}
