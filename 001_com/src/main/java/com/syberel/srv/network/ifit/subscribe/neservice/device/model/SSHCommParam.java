package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

import lombok.Data;

/**
 * SSH access parameters of an NE.
 */
@Data
public class SSHCommParam {

}
