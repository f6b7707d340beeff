/*
 * Holds the string list that Jackson maps to and from the JSON property "rmuid-values"; it starts
 * as an empty list, and the setter stores whatever list it is given.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class RmUidValues
{
    @JsonProperty("rmuid-values")
    private List<String> rmUidValList = new ArrayList<>();

    @JsonProperty("rmuid-values")
    public void setRmUidValList(List<String> rmUidValList)
    {
        this.rmUidValList = rmUidValList;
    }
}
