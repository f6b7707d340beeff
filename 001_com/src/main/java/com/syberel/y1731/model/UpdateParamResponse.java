package com.syberel.y1731.model;

import lombok.Data;

/**
 * Answer of a parameter update.
 */
@Data
public class UpdateParamResponse {

}
