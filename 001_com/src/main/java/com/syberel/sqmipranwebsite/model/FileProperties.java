package com.syberel.sqmipranwebsite.model;

import java.util.Map;

import lombok.Data;

/**
 * What an export file holds: the report, the file type (its name is the writer's bean name) and
 * the column titles keyed by data column.
 */
@Data
public class FileProperties {
    public enum FileTypeEnum {
        CSV,
        XLS,
        XLSX
    }

    private String reportName;

    private FileTypeEnum fileType;

    private Map<String, String> fileTitle;
}
