// Stands for the analytics engine's dataset client: a file to put in a file dataset, either a
// local file or a stream with a file name, and the partition policy (the dataset's sub folder).
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.InputStream;

import lombok.Getter;

@Getter
public class FileEvent {
    private final InputStream inputStream;

    private final String filePath;

    private final String fileName;

    private final String policyName;

    public FileEvent(InputStream inputStream, String fileName, String policyName) {
        this.inputStream = inputStream;
        this.filePath = null;
        this.fileName = fileName;
        this.policyName = policyName;
    }

    public FileEvent(String filePath, String policyName) {
        this.inputStream = null;
        this.filePath = filePath;
        this.fileName = null;
        this.policyName = policyName;
    }
}
