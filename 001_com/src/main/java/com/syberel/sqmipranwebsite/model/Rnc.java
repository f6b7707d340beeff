/*
 * Lombok bean with a boxed id, a name and a type string.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class Rnc {
    private Long id;

    private String name;

    private String type;
}
