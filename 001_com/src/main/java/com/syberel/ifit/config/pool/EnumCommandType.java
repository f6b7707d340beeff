/*
 * Lists command kinds, each pairing an integer code from 1 to 3 with a name string set in its
 * constructor.
 */
package com.syberel.ifit.config.pool;

public enum EnumCommandType {
    //网元ifit任务
    IFIT(1,"ifit"),
    //网元esqm任务
    ESQM(2,"esqm"),
    SUB(3,"SUB");

    private final Integer commandType;

    private final String name;

    EnumCommandType(Integer commandType, String name) {
        this.commandType = commandType;
        this.name = name;
    }

}
