/*
 * Supplies the rows for the delete-link template. It queries IPLink inventory for five attributes
 * and turns each returned map into an Object array, with the columns in the same order as the
 * attribute list.
 */
package com.syberel.app.topo.template;

import com.huawei.sqm.uiframework.fileprocess.DataFileProcessor;
import com.huawei.sqm.util.SqmInvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 删除链路数据获取类
 *
 */
public class DeleteLinkTemplate extends DataFileProcessor {


    /**
     * 获取链路信息列表
     *
     * @return 链路信息列表
     */
    @Override
    public List<Object[]> initTemplateData() {
        List<Map<String, Object>> iplinkList =
                SqmInvUtils.getGPInvForSQM("IPLink","showName,aEndDeviceName,aEndInterfaceName,zEndDeviceName,zEndInterfaceName",null);
        List<Object[]> linktList = new ArrayList<Object[]>();
        // The attribute array here must name the same five attributes, in the same order, as the
        // query string above, because each array slot is filled by looking up that name in the row
        // map. A name that the query did not return gives null in its column.
        linktList.addAll(transformToObjList(iplinkList, new String[]{"showName","aEndDeviceName","aEndInterfaceName","zEndDeviceName","zEndInterfaceName"}));
        return linktList;
    }

    /**
     * 将List<Map<String,Object>> 按属性顺序转化为List<Object[]>
     *
     * @param devMapList 数据列表
     * @param attrs 属性名
     * @return 转化后的列表
     */
    private List<Object[]> transformToObjList(List<Map<String, Object>> devMapList, String[] attrs) {
        int attrSize = attrs.length;
        int devSize = devMapList.size();
        // An empty attribute list or an empty result returns an immutable empty list, which is why
        // initTemplateData copies it into a new list. Otherwise each map becomes one array:
        // {showName:"L1"} with attrs ["showName","aEndDeviceName"] gives ["L1", null].
        if (attrSize == 0 || devSize == 0) {
            return Collections.<Object[]>emptyList();
        } else {
            List<Object[]> rstList = new ArrayList<Object[]>(devSize);
            for (Map<String, Object> map : devMapList) {
                Object[] tmp = new Object[attrSize];
                for (int i = 0; i < attrSize; i++) {
                    tmp[i] = map.get(attrs[i]);
                }
                rstList.add(tmp);
            }
            return rstList;
        }
    }
}
