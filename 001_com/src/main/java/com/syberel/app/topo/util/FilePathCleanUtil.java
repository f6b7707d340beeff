package com.syberel.app.topo.util;

public class FilePathCleanUtil {
}
