package com.syberel.ifit.model;

import lombok.Data;

/**
 * NETCONF access parameters of an NE.
 */
@Data
public class NetConfProtocolParam {

}
