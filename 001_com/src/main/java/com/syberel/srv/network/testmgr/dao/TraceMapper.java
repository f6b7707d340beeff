/*
 * Declares no queries of its own; all of its methods come from TestMapper.
 */
package com.syberel.srv.network.testmgr.dao;

@SuppressWarnings("unchecked")
public interface TraceMapper extends TestMapper {
}
