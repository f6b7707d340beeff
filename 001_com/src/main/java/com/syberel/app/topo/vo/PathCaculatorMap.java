/*
 * Holds a mutable map from EnumNetworkType to PathCalculator; the getter returns and the setter
 * stores the reference itself, so callers share one map.
 */
package com.syberel.app.topo.vo;

import com.syberel.app.topo.path.PathCalculator;

import java.util.HashMap;
import java.util.Map;

public class PathCaculatorMap {
	
	private Map<EnumNetworkType, PathCalculator> pathCacMap = new HashMap<EnumNetworkType, PathCalculator>();

	public Map<EnumNetworkType, PathCalculator> getPathCaculatorMap() {
		return pathCacMap;
	}

	public void setPathCaculatorMap(Map<EnumNetworkType, PathCalculator> pathCaculatorMap) {
		this.pathCacMap = pathCaculatorMap;
	}

}
