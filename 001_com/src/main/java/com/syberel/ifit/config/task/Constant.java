/*
 * Holds the string separators used when one stored row packs several entity ids or step states.
 * The class cannot be instantiated.
 */
package com.syberel.ifit.config.task;

public final class Constant {
    /**
     * 单条插入多个实体id的分隔符
     */
    public static final String ENTITY_ID_SEP = ",";

    /**
     * 单条插入多个实体状态的分隔符
     */
    public static final String STEP_NAME_STATUS_SEP = ":";

    /**
     * 单条插入多个实体状态的条目的分隔符
     */
    public static final String STEP_ITEM_SEP = ",";

    /**
     * 单条插入多个实体状态的条目名字的分隔符
     */
    public static final String STEMP_ITEM_NAME_SEP = "_";

    private Constant() {

    }
}
