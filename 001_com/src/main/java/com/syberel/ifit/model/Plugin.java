package com.syberel.ifit.model;

import lombok.Data;

/**
 * A plugin of a monitor subscription (channel or sink).
 */
@Data
public class Plugin {

}
