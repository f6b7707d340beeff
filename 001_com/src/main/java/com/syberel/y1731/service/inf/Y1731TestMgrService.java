package com.syberel.y1731.service.inf;

/**
 * Y1731 Service
 */
public interface Y1731TestMgrService {
}
