package com.syberel.app.srv6.perf;

public class HopByHopFactory {
}
