package com.syberel.sqmipranservice.model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class SetIFitNodeIDInputInfo {
    private ArrayList<NodeID> nodeList;
}
