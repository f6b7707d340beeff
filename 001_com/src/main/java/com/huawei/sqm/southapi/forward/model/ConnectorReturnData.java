package com.huawei.sqm.southapi.forward.model;

import lombok.Data;

/**
 * Data a connector returns.
 */
@Data
public class ConnectorReturnData {
}
