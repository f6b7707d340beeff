/*
 * Spark map function applied to the result of joining GTP and SCTP BsFlowRst objects by a shared
 * key. It merges the two optional sides into one BsFlowRst, stamps the configured domain type and
 * computes the global indicators on the merged object. It then converts that object to a
 * StructuredRecord against the output schema.
 */
package com.huawei.sqm.plugin.executor.bs.agg;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.comm.Utils;

import org.apache.spark.api.java.Optional;
import org.apache.spark.api.java.function.Function;

import scala.Tuple2;

/**
 * Nodeb下的GTP/SCTP 需要根据特定协议和方向分组才能聚合， 所以在得到 key为 nodeb/uid,协议 ,方向 的sctp rst后，
 * 需要补齐key字段，join到gtp的key rst上， 在此合并对象
 *
 */
public class Join2NodebFun
        implements Function<Tuple2<String, Tuple2<Optional<BsFlowRst>, Optional<BsFlowRst>>>, StructuredRecord> {
    private static final long serialVersionUID = 4578491724286654206L;

    private final SchemaField[] outSchemaFields;
    private final String domainType;

    /**
     * 构造函数.
     * @param outSchemaFields 输出数据SchemaField
     * @param domainType domainType
     */
    public Join2NodebFun(SchemaField[] outSchemaFields, String domainType) {
        // The schema array is cloned, so later changes to the caller's array do not alter records
        // built by this serializable function.
        this.outSchemaFields = outSchemaFields.clone();
        this.domainType = domainType;
    }

    @Override
    public StructuredRecord call(Tuple2<String, Tuple2<Optional<BsFlowRst>, Optional<BsFlowRst>>> tuple) {
        BsFlowRst rst = getFlowRst(tuple);
        rst.setDomainType(domainType);
        // Global indicators are computed only after getFlowRst has merged the SCTP data in, so
        // they reflect both parts.
        rst.calcGlobalIndicators();
        return StructuredRecord.create(outSchemaFields, Utils.toMap(rst));
    }

    /**
     * When both sides exist, the GTP object is the base. Its ds and sd SCTP fields are overwritten
     * with the SCTP side's values, addAttrs merges further attributes from it, and the GTP
     * instance is returned mutated. With only one side present, that side is returned unchanged.
     */
    private BsFlowRst getFlowRst(Tuple2<String, Tuple2<Optional<BsFlowRst>, Optional<BsFlowRst>>> tuple) {
        Optional<BsFlowRst> gtpOp = tuple._2._1;
        Optional<BsFlowRst> sctpOp = tuple._2._2;
        if (gtpOp.isPresent() && sctpOp.isPresent()) {
            BsFlowRst gtpPerf = gtpOp.get();
            BsFlowRst sctpPerf = sctpOp.get();
            gtpPerf.setDsSctp(sctpPerf.getDsSctp());
            gtpPerf.setSdSctp(sctpPerf.getSdSctp());
            gtpPerf.addAttrs(sctpPerf);
            return gtpPerf;
        } else {
            if (gtpOp.isPresent()) {
                return gtpOp.get();
            } else {
                return sctpOp.get();
            }
        }
    }
}
