/*
 * Holds the ConnectorInfo a connector returns; Lombok generates its accessors.
 */
package com.huawei.sqm.southapi.forward.model;

import com.huawei.sqm.southapi.forward.model.ConnectorInfo;

import lombok.Data;

/**
 * Data a connector returns.
 */
@Data
public class ConnectorReturnData {
    private ConnectorInfo data;
}
