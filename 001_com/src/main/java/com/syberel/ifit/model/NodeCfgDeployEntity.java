/*
 * Collects the NodeCfgStateEntity records to update and the node ids grouped by string key for
 * deletion, with Lombok getters and setters.
 */
package com.syberel.ifit.model;

import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NodeCfgDeployEntity {
  List<NodeCfgStateEntity> updateNodeCfgStateEntites = new LinkedList<>();
  /**
   * 16 is only the starting capacity; the map grows as needed.
   */
  Map<String, List<String>> deleteStepCfgsToNodeIds = new HashMap<>(16);
}
