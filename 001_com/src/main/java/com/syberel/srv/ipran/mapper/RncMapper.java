package com.syberel.srv.ipran.mapper;

import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.Rnc;

import java.util.List;
import java.util.Map;

/**
  * @Title RNCMapper
  * @PackageName com.syberel.srv.ipran.mapper
  * @Description RNCMapper
  * <p>Function list:</p>
  * <pre></pre>
  */
public interface RncMapper {
    /**
     * 分页查询时获取总行数
     *
     * @param param Page
     * @return int
     */
    int count(Page param);

    /**
     * 查询RNC
     *
     * @param param Page
     * @return List
     */
    List<Rnc> select(Page param);

    /**
     * 根据id删除
     *
     * @param ids ids
     */
    void deleteByIds(Long[] ids);

    /**
     * 查询优先级列表数量
     *
     * @param param Page
     * @return count
     */
    int countPriorityList(Page param);

    /**
     * 查询RNC相关信息
     *
     * @param param Page
     * @return List
     */
    List<Map<String, Object>> getRelations(Page param);

    /**
     * 查询RNC关联数量
     *
     * @param param Page
     * @return count
     */
    int countRelations(Page param);

}
