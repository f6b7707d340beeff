package com.huawei.nce.hfs.api;

public class HFSUtil {
}
