package com.syberel.ifit.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 生成配置所需的实例参数对象
 */
@Data
public class ConfigInstanceParam {
  /** 网元uuid */
  private String neUUID;
  /** 网元IP */
  private String neIp;
  /** 网元对应的资源 */
  private List<String> neResources = Lists.newArrayList();
  /** 扩展信息 */
  private Map<String, String> extendData = Maps.newHashMap();

}
