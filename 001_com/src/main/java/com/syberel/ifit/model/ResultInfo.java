/*
 * Lombok bean wrapping a ResultPara list that starts empty, never null.
 */
package com.syberel.ifit.model;

import com.syberel.ifit.config.pool.model.ResultPara;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResultInfo {

  private List<ResultPara> resultPara = new ArrayList<>();
}
