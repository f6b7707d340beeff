/*
 * String constants for resource change actions and the inv or relation data types.
 */
package com.huawei.cloudsop.sqmipranservice.common;

public interface InvDataConstant {
    //资源添加
    String ACTION_ADD = "add";
    //资源删除
    String ACTION_DEL = "delete";
    //资源修改
    String ACTION_UPDATE = "update";
    // inv的资源数据
    String DATATYPE_INV = "inv";
    // 其他类型的资源
    String DATATYPE_RELATION = "relation";
}
