/*
 * Version of one network element resource instance.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VersionInfo {
    private String neResInsId;
    private String version;
}
