/*
 * Lombok data holder pairing a list of config names with two strings.
 */
package com.syberel.ifit.config.vo;

import java.util.List;

import lombok.Data;

@Data
public class ConfigFilter {

    private List<String> configNames;

    private String isConfiged;

    private String op;
}
