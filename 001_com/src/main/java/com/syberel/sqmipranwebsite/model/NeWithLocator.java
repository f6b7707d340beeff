/*
 * Lombok bean tying one NE id to its list of Locator entries.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class NeWithLocator {
    private String neId;

    private List<Locator> locators;
}
