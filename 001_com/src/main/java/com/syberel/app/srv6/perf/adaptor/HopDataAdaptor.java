/*
 * Renames the fields of hop-by-hop table rows into the flow table's field names, building a new
 * map for each row; FieldAdaptorFactory selects this adaptor for that table pair.
 */
package com.syberel.app.srv6.perf.adaptor;

import static com.syberel.app.srv6.perf.util.Constant.AVG_DELAY;
import static com.syberel.app.srv6.perf.util.Constant.DST_IF_ID;
import static com.syberel.app.srv6.perf.util.Constant.DST_NE_ID;
import static com.syberel.app.srv6.perf.util.Constant.DST_NE_ID_UNDERLINE;
import static com.syberel.app.srv6.perf.util.Constant.MAX_DELAY;
import static com.syberel.app.srv6.perf.util.Constant.MAX_DELAY_JITTER;
import static com.syberel.app.srv6.perf.util.Constant.MAX_JITTER;
import static com.syberel.app.srv6.perf.util.Constant.MAX_PKT_LOSS;
import static com.syberel.app.srv6.perf.util.Constant.MAX_PKT_LOSS_RATE;
import static com.syberel.app.srv6.perf.util.Constant.NE_ID;
import static com.syberel.app.srv6.perf.util.Constant.SRC_IF_ID;
import static com.syberel.app.srv6.perf.util.Constant.SRC_NE_ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HopData字段名转换
 */
public class HopDataAdaptor extends AbstractAdaptor {

    /**
     * Returns a new list in input order, and an empty input gives an empty list. Each output map
     * holds only the keys written below, so unlisted source fields are dropped and a missing
     * source field becomes a null value.
     */
    @Override
    public List<Map<String, Object>> convert(List<Map<String, Object>> srcDatas) {
        List<Map<String, Object>> dstDatas = new ArrayList<>();
        for (Map<String, Object> src : srcDatas) {
            Map<String, Object> dst = new HashMap<>();
            dst.put("id", src.get("id"));
            dst.put("__time", src.get("__time"));
            // VPN_NAME becomes name, srcNeId becomes ne_id, dstNeId becomes dst_ne_id, and the
            // interface IDs become a_interface_id and z_interface_id, which are the keys
            // HopByHopUtil.addField2Hops matches on.
            dst.put("name", src.get("VPN_NAME"));
            dst.put(NE_ID, src.get(SRC_NE_ID));
            dst.put(DST_NE_ID_UNDERLINE, src.get(DST_NE_ID));
            dst.put("a_interface_id", src.get(SRC_IF_ID));
            dst.put("z_interface_id", src.get(DST_IF_ID));
            dst.put(AVG_DELAY, src.get(AVG_DELAY));
            dst.put(MAX_DELAY, src.get(MAX_DELAY));
            dst.put(MAX_PKT_LOSS, src.get(MAX_PKT_LOSS));
            dst.put(MAX_PKT_LOSS_RATE, src.get(MAX_PKT_LOSS_RATE));
            // The source MAX_JITTER value is stored under MAX_DELAY_JITTER, the reverse of the
            // mapping in HopByHopUtil.convertE2eInfo.
            dst.put(MAX_DELAY_JITTER, src.get(MAX_JITTER));
            dst.put("IFIT_INIF_INDEX", src.get("srcIfIndex"));
            dst.put("IFIT_OUTIF_INDEX", src.get("dstIfIndex"));
            dstDatas.add(dst);
        }
        return dstDatas;
    }
}
