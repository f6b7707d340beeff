package com.syberel.srv.network.testmgr.util;

public class TwampAuxilyUtil {
}
