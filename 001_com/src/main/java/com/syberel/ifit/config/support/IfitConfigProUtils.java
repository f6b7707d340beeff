/*
 * Spring bean that exposes the int read from the key ifit.config.batch.max.num in
 * ifitConfig.properties. The setter replaces the injected value.
 */
package com.syberel.ifit.config.support;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Component
@PropertySource(value = {"classpath:ifit-config/ifitConfig.properties"})

public class IfitConfigProUtils {

    // Spring converts the property text to an int on injection, so a non-numeric value fails that
    // conversion.
    @Value("${ifit.config.batch.max.num}")
    private int ifitConfigBatchMaxNum;

    public int getIfitConfigBatchMaxNum() {
        return ifitConfigBatchMaxNum;
    }

    public void setIfitConfigBatchMaxNum(int ifitConfigBatchMaxNum) {
        this.ifitConfigBatchMaxNum = ifitConfigBatchMaxNum;
    }
}
