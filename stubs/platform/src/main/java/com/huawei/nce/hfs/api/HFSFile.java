/*
 * Stand-in for the platform's shared file service file (com.huawei.nce.hfs.api.HFSFile): a file of the local HFS
 * folder (HFSUtil.getHFSRoot()), named by its path relative to that folder.
 */
package com.huawei.nce.hfs.api;

import java.io.File;

public class HFSFile extends File {
    private static final long serialVersionUID = 1L;

    public HFSFile(String relativePath) {
        super(HFSUtil.getHFSRoot(), relativePath == null ? "" : relativePath);
    }
}
