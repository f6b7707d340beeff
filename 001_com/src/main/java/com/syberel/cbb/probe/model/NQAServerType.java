package com.syberel.cbb.probe.model;

/**
 * NQA server support level, stored in NqaServer.negotiate with no default.
 */
public enum NQAServerType {
    LIGHT,
    FULL
}
