package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Answer of the inquire-ifit-global request; no caller reads a property of it.
 */
@Data
public class InquireIFitGlobalResult {
}
