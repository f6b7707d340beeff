package com.huawei.sqm.network.y1731.ems;

/**
 * Base class of the element manager's Y.1731 OAM model objects.
 */
public abstract class AbstractU2AMO implements U2AMO {
}
