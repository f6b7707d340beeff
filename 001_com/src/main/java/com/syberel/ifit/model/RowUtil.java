/*
 * Lombok bean holding string inventory, numeric data and two identifiers per row.
 */
package com.syberel.ifit.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RowUtil {

  /**
   * Initial map capacity only; maps grow beyond it.
   */
  private static final int SIZE = 10;

  private Map<String, String> inventory = new HashMap<>(SIZE);

  private Map<String, Double> data = new HashMap<>(SIZE);

  private String resId;

  private String id;
}
