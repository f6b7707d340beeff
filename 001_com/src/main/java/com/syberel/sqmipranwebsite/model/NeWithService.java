/*
 * Lombok bean linking one service id to several NE ids; the list starts null.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class NeWithService {
    private List<String> neIds;

    private String serviceId;
}
