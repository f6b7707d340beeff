package com.huawei.sqm.network.y1731.ems;

/**
 * An object of the element manager's Y.1731 OAM model, exchanged with it over REST.
 */
public interface U2AMO {
}
