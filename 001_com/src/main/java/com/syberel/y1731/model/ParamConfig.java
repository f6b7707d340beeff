package com.syberel.y1731.model;

import lombok.Data;

/**
 * A configuration parameter of a network type.
 */
@Data
public class ParamConfig {

}
