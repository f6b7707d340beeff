package com.syberel.sqmipranservice.model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class SetIFitGlobeInputInfo {
    private ArrayList<String> neList;
    private String ifitState;
}
