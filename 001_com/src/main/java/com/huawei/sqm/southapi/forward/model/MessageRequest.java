package com.huawei.sqm.southapi.forward.model;

import lombok.Data;

/**
 * A message request.
 */
@Data
public class MessageRequest {
}
