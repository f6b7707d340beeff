package com.syberel.ifit.config.persistence.model;

public class EsqmWhiteListDeviceInfo {
}
