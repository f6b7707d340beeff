/*
 * A name and a value, both strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NVStringDTO {
    private String name;
    private String value;
}
