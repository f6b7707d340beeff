package com.syberel.ifit.pathinfer.dao;

import org.apache.ibatis.annotations.Param;

public interface IndexMapper {
    /***
     * This method is for creating inventory tables index.
     */
    void createInvTablesIndex(@Param("indexName")String indexName,@Param("indexDetail")String indexDetail);
}
