package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * Common type of the white-list group and rule entries that one response lists together.
 */
@Data
public class WhiteListBaseInfo {
}
