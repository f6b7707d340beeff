/*
 * Wraps SetIFitNodeIDInputInfo under an input field of the request body.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SetIFitNodeIDInput {
    private SetIFitNodeIDInputInfo input;
}
