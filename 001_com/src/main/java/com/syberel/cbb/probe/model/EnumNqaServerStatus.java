/*
 * Enumerates the NQA server listen states: ACTIVE or NOT_IN_SERVICE.
 */
package com.syberel.cbb.probe.model;

public enum EnumNqaServerStatus {
    ACTIVE,
    NOT_IN_SERVICE
}
