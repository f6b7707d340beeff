/*
 * Response bean holding a solution text and a resource list; Lombok generates the accessors, and
 * the list starts empty instead of null.
 */
package com.syberel.ifit.model;

import com.syberel.sqmipranservice.model.Resources;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * AlarmMgmtRsp
 */
@Getter
@Setter
public class AlarmMgmtRsp {
    private static final int SIZE = 10;
    private String solution;
    private List<Resources> resources = new ArrayList<>(SIZE);
}
