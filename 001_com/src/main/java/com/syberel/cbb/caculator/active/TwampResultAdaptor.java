package com.syberel.cbb.caculator.active;

public class TwampResultAdaptor {
}
