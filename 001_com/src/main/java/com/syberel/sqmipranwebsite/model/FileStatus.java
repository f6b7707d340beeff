/*
 * Bean of three strings, export task id, export status and file name, that FileInfo holds as its
 * status part.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class FileStatus {
    private String exportTaskId;

    private String exportStatus;

    private String fileName;
}
