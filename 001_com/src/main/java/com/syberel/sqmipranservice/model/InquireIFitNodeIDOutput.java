package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Answer of the inquire-node-id request; no caller reads a property of it.
 */
@Data
public class InquireIFitNodeIDOutput {
}
