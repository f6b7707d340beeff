package com.utraffic.cbb.common.ipfpmpathview.model;

import lombok.Data;

/**
 * A name and a text value.
 */
@Data
public class NameAndValueString {
    private String name;
    private String value;
}
