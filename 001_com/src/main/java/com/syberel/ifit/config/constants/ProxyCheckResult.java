package com.syberel.ifit.config.constants;

/**
 * 同步到网管结果类型.
 * 
 */
public enum ProxyCheckResult {
    /**
     * 同步成功.
     */
    SUCCESS("SUCCESS"),

    /**
     * 配置无改变,不需要同步.
     */
    NO_MODIFY("NO_MODIFY"),

    /**
     * 同步失败.
     */
    FAILURE("FAILURE");

    /**
     * 同步到网管结果.
     */
    private String checkResult;

    /**
     * 构造函数
     * 
     * @param checkResult 同步结果
     */
    ProxyCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    /**
     * 获取同步结果
     * 
     * @return result
     */
    public String getCheckResult() {
        // Each constant passes its own name to the constructor, so this returns the same text as
        // name().
        return this.checkResult;
    }
}
