package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VrfSpecDTO {
    private Object ipAddressFamilySpecs;
}
