package com.syberel.srv.network.ifit.subscribe.neservice.device.model;

public class SSHCommParam {
}
