package com.syberel.app.srv6.perf;

public class Srv6HopByHopFactory {
}
