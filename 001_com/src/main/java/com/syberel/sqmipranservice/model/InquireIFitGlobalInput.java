package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Body of the inquire-ifit-global request to the configuration service; no caller sets a property of it.
 */
@Data
public class InquireIFitGlobalInput {
}
