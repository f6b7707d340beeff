/*
 * Stand-in for the performance inventory relation client (com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelService):
 * sends real HTTP (HttpRestful) as GET /rest/perfinvolapanlyservice/v1/reldata/resspec/{resType} with the query
 * parameters srcIDList and dstIDList (JSON lists, when given), dstResType and propertyList (when given); the answer
 * is {"data": {relation id: {"src_uuid": .., "dst_uuid": .., ...}}}.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;

import java.util.List;
import java.util.Locale;

public final class PerfInvRelService {
    /** The path pattern: relation (source resource) type. */
    public static final String URL = "/rest/perfinvolapanlyservice/v1/reldata/resspec/%s";

    private PerfInvRelService() {
    }

    public static PerfInvRelDatas queryInvRel(String resType, List<String> srcIdList, List<String> dstIdList,
        String dstResType, List<String> propertyList) throws ServiceException {
        RestfulParametes parametes = new RestfulParametes();
        if (srcIdList != null) {
            parametes.put("srcIDList", PerfInvHttp.json(srcIdList));
        }
        if (dstIdList != null) {
            parametes.put("dstIDList", PerfInvHttp.json(dstIdList));
        }
        if (dstResType != null) {
            parametes.put("dstResType", dstResType);
        }
        if (propertyList != null) {
            parametes.put("propertyList", PerfInvHttp.json(propertyList));
        }
        PerfInvRelDatas datas = new PerfInvRelDatas();
        datas.setTotalCount(PerfInvHttp.get(String.format(Locale.ROOT, URL, resType), parametes, datas.getDatas()));
        return datas;
    }
}
