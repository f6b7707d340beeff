package com.huawei.sqm.uiframework.fileprocess;

import lombok.Data;

/**
 * The answer of an import: its status text and code, the operation uuid the client polls, a
 * message, and which kind of import it was.
 */
@Data
public class ImportResponse {
    private String status;

    private int statusCode;

    private String uuid;

    private String message;

    private String uploadType;
}
