package com.syberel.ifit.config.checksession;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of the second check of a configuration operation: status ("success" or "fail"), the kind of check
 * and the message of the check service.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperationResult {
    private String status;

    private String checkType;

    private String message;
}
