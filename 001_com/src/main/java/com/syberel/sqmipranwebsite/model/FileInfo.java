/*
 * Bean that ties a request time, a primitive long defaulting to 0, to file properties and a file
 * status.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class FileInfo {
    private long reqTime;

    private FileProperties fileProperties;

    private FileStatus fileStatus;
}
