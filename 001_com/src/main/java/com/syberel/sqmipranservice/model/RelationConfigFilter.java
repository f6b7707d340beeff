/*
 * Filter on a relation's config by name, configured flag, measurable type and relation key.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class RelationConfigFilter {
    private String configName;
    private Boolean configured;
    private String measurableType;
    private String relationKey;
}
