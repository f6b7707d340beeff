package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Body of the inquire-node-id request to the configuration service; no caller sets a property of it.
 */
@Data
public class InquireIFitNodeIDInput {
}
