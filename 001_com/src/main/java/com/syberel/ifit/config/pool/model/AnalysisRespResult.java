package com.syberel.ifit.config.pool.model;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.sqmipranservice.model.IfitConfigResp;

import java.util.List;

import lombok.Data;

/**
 * 实例lnput转化后的结果
 *
 */
@Data
public class AnalysisRespResult<T> {
    /**
     * 失败的log参数对象，需要记录业务日志
     */
    private List<OperLogParams> errorOperateLogs;
    /**
     * 成功的log参数对象，需要记录业务日志
     */
    private List<OperLogParams> successOperateLogs;
    /**
     * SqmService需要操作dto
     */
    private List<T> dtos;
    /**
     * 网关返回对象
     */
    private IfitConfigResp resp;
}
