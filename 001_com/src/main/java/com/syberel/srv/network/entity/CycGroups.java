/*
 * Holds cycTpId, cycTpName, cyclePeriod, groupNum and a list of untyped group maps that starts
 * empty.
 */
package com.syberel.srv.network.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CycGroups
{
    private long cycTpId;
    private String cycTpName;
    private long cyclePeriod;
    private int groupNum;
    private List<Map<String,Object>> groupList = new ArrayList<>();

}
