/*
 * Adds no queries of its own; every method comes from TestMapper.
 */
package com.syberel.srv.network.testmgr.dao;

@SuppressWarnings("unchecked")
public interface ICMPMapper extends TestMapper {

}
