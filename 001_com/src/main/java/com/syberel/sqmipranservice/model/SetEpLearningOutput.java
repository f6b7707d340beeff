/*
 * Wraps SetEpLearningResult under an output field of the result.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SetEpLearningOutput {
    private SetEpLearningResult output;
}
