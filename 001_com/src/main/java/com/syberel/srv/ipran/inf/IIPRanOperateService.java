/*
 * Declares the topology operations for RNCs, RNC interfaces and NodeBs: add, update, paged
 * listing, lookup by id or IP, batch delete, and two bulk inventory calls that take untyped lists.
 * All three adds and the NodeB update report through OperationResult. The RNC and RNC interface
 * updates and deletes return nothing, while NodeB deletion returns a String.
 */
package com.syberel.srv.ipran.inf;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Priority;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;

import java.util.List;

/**
 * 无线拓扑管理服务
 */
public interface IIPRanOperateService
{

    OperationResult addRnc(Rnc rnc);

    OperationResult addRncInterface(RncInterface rncInterface);

    OperationResult addNodeB(NodeB nodeB, String ifId);

    Page getRncInterfaceList(Page page, long rncId);

    Page getAllInterface(Page page);

    RncInterface getInterfaceById(long id);

    OperationResult updateNodeB(NodeB nodeB, String ifId);

    void updateRnc(Rnc rnc);

    void updateRncInterface(RncInterface inf);

    Page getRncList(Page page);

    Page getNodeBList(Page page);

    void batchDeleteRnc(Long[] ids);

    String batchDeleteNodeB(Long[] ids);

    void batchDeleteRncInf(Long[] ids);

    NodeB getNodeBById(long id);

    Priority getPriorityById(long id);

    RncInterface getIfByIp(String ip);

    void addInv(List<Object> rncs);

    void updateInv(List<Object> rncs);

}
