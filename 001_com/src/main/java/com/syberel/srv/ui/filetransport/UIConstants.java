/*
 * Result codes for a file upload: 1 is success, and 2 to 5 each name a failure kind.
 */
package com.syberel.srv.ui.filetransport;

/**
 * 常量接口定义
 */
public interface UIConstants {
    int UPLOAD_FILE_SUCC = 1;
    int UPLOAD_FILE_TYPE_ERROR = 2;
    int UPLOAD_FILE_REPEAT_ERROR = 3;
    int UPLOAD_FILE_CREATE_ERROR = 4;
    int UPLOAD_FILE_SYSTEM_ERROR = 5;
}
