/*
 * Spark streaming sink that computes IFIT metrics directly from raw sample records. It plugs three
 * pieces into the raw-calculation base class: the input port, a per-partition iterator keyed by a
 * Long flow id, and the context setup. The processor's sub-processors come from the environment
 * that fillContext stores in the driver context, so buildIteratorFun depends on that env being
 * set.
 */
package com.huawei.sqm.plugin.driver;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.cloudsop.odaehelper.plugin.stage.EngineType;
import com.huawei.cloudsop.odaehelper.plugin.stage.StageType;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Plugin;
import com.huawei.cloudsop.odaehelper.plugin.stage.annotation.Port;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.sink.ISparkStreamSink;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.EnumEnv;
import com.huawei.sqm.plugin.PartitionIterator;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.IfitProccessor;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.fs.FileSystem;
import org.apache.spark.streaming.api.java.JavaDStream;

/**
 * IFIT 的方式就是从原始数据计算 IFIT 指标, 所以继承 {@link AbsRawCalcSinkPlugin}
 *
 *
 */
@Plugin(name = "IFIT", version = "1.0.0",
        engineType = EngineType.SPARK_STREAM, stageType = StageType.SINK)
public class IFITPlugin
        extends AbsRawCalcSinkPlugin<Long>
        implements ISparkStreamSink {
    private static final long serialVersionUID = -5904734304658660955L;

    /**
     * 由于是直接从原始数据计算指标, 所以这里获取的是 spark stream 流中的 sample (这个又叫做原始数据)
     */
    @Port(name = "input")
    private IDataInput<JavaDStream<StructuredRecord>> input;


    @Override
    protected IDataInput<JavaDStream<StructuredRecord>> getInput() {
        return input;
    }

    /**
     * IFIT 计算指标
     */
    @Override
    protected PartitionIterator<Long> buildIteratorFun(DriverContext driverContext) {
        IfitProccessor processor = new IfitProccessor();
        // The env chosen in fillContext decides which processors run, so the same plugin computes
        // differently per environment.
        processor.setProcessors(driverContext.getEnv().createProcessors());

        // Records in a partition are grouped by the Long flow id from IfitFuns.getFlowId, which
        // matches this plugin's type parameter.
        return new PartitionIterator<Long>()
                .setDriverContext(driverContext)
                .setGetKeyFunc(IfitFuns::getFlowId)
                .setProcessor(processor);
    }

    /**
     * 处理配置等的读取: 根据配置中的 env 选择环境, 并由该环境填充 driverContext
     */
    @Override
    protected void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMapTmp) throws IOException {
        // valueOf needs the exact constant name: a missing "env" key throws NullPointerException
        // and an unknown name throws IllegalArgumentException, so plugin setup fails.
        EnumEnv env = EnumEnv.valueOf(configMapTmp.get("env"));
        // The env is stored before it fills the rest of the context, because buildIteratorFun
        // later reads it back from the context.
        driverContext.setEnv(env);
        env.fillContext(driverContext, fs, configMapTmp);
    }


}
