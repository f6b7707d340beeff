package com.syberel.srv.network.monitor.model.collector;

public class ExtendedAttribute {
}
