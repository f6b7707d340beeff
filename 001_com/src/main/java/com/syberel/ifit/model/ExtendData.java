/*
 * Holds a mutable map of string keys to string values, which starts as an empty Guava-created
 * HashMap.
 */
package com.syberel.ifit.model;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtendData {

    private Map<String,String> extendDataMapper = Maps.newHashMap();


}
