package com.syberel.app.ipran.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;

/**
 * IPRan操作服务接口
 *
 */
public interface IIPRanOperateService
{
    /**
     *
     * 添加RNC方法
     *
     * @param rnc
     *            rnc
     * @return 创建结果
     */
    OperationResult addRnc(Rnc rnc, HttpContext httpContext);

    /**
     *
     * 添加RNC接口方法
     *
     * @param rncInf
     *            rnc接口
     * @return 创建结果
     */
    OperationResult addRncInterface(RncInterface rncInf, HttpContext httpContext);

    /**
     * 编辑RNC接口方法
     *
     * @param rncInf
     *            rnc接口
     * @return 创建结果
     */
    OperationResult updateRncInterface(RncInterface rncInf, HttpContext httpContext);

    /**
     *
     * 添加NodeB方法
     *
     * @param nodeB
     *            nodeB
     * @return 创建结果
     */
    OperationResult addNodeB(NodeB nodeB, HttpContext httpContext);
    
    /**
     * 获取rncList
     * @param httpContext
     * @return
     */
    String getRncList(HttpContext httpContext);
    
    /**
     * 获取nodeBList
     * @param httpContext
     * @return
     */
    String getNodeBList(HttpContext httpContext);

    /**
     * 编辑NodeB
     *
     * @param nodeB
     *            nodeB
     * @return 编辑结果
     */
    OperationResult updateNodeB(NodeB nodeB, HttpContext httpContext);
    
    /**
     * 批量删除RNC
     * @param ids
     * @param httpContext
     */
    void batchDeleteRnc(Long[] ids, HttpContext httpContext);

    /**
     * 批量删除NodeB
     * @param ids
     * @param httpContext
     */
    void batchDeleteNodeB(Long[] ids, HttpContext httpContext);
    
    /**
     * 批量删除RncInf
     * @param ids
     * @param httpContext
     */
    void batchDeleteRncInf(Long[] ids, HttpContext httpContext);
    
    /**
     * 获取RncInfList
     * @param httpContext
     * @return
     */
    String getRncInterfaceList(HttpContext httpContext);

    /**
     * 获取关联的探针接口
     */
    String getRelatedProbeIfByRncIfIp(int rncIfIp);
}
