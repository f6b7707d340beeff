/*
 * Describes one response file: localized source names plus the add, delete and modify
 * ResponseFunction objects, chosen by operation type. initMenu links each present function back to
 * this menu so its messages can reach the source name.
 */
package com.syberel.ifit.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

import java.util.Optional;

@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMenu {

    @Getter
    private String sourceNameEn;

    @Getter
    private String sourceNameZh;

    private ResponseFunction addFunction;

    private ResponseFunction deleteFunction;

    
    private ResponseFunction modifyFunction;
    
    public ResponseFunction getFun(OptEnum optEnum) {
        // MODIFY_ADD and MODIFY_DELETE reuse the add and delete functions; any other constant
        // throws IllegalStateException.
        switch (optEnum) {
            case ADD:
            case MODIFY_ADD:
                return addFunction;
            case DELETE:
            case MODIFY_DELETE:
                return deleteFunction;
            case MODIFY:
                return modifyFunction;
            default:
                throw new IllegalStateException("Unexpected value: " + optEnum);
        }
    }

    public String getSourceName() {
        if (ResponseMessageUtil.isEnglishEnv()) {
            return sourceNameEn;
        }
        return sourceNameZh;
    }

    public void initMenu() {
        // Absent functions are skipped, so a file may define only some of the operations.
        Optional.ofNullable(addFunction).ifPresent(fun -> fun.initFun(this));
        Optional.ofNullable(deleteFunction).ifPresent(fun -> fun.initFun(this));
        Optional.ofNullable(modifyFunction).ifPresent(fun -> fun.initFun(this));
    }
}
