/*
 * Caches shortest-path results in two static concurrent maps keyed by source device id: one built
 * over the IGP link map and one over the combined IP and L2 link set. getPathCache reads one
 * source's inner map, and updatePathCache merges freshly built per-source maps in.
 * refreshPathCache rebuilds each cached source by clearing a map and recomputing every previously
 * cached key with Graph.buildShortestPath on current LinkCache data. Only sources already present
 * are recomputed; new ones enter only through updatePathCache.
 */
package com.syberel.app.topo.vo;

import com.huawei.sqm.app.network.Link;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PathCache {

	private final static Map<String, Map<String, List<Link>>> IGPLINK_PATH_CACHE =  new ConcurrentHashMap<String, Map<String,List<Link>>>();
	private final static Map<String, Map<String, List<Link>>> IPLINK_L2LINK_PATH_CACHE = new ConcurrentHashMap<String, Map<String,List<Link>>>();
	/**
	 * Held in write mode across both flushes so refreshes through this instance do not interleave;
	 * the static getters and updaters never take it.
	 */
	private final ReadWriteLock  pathCachelinkbLock = new ReentrantReadWriteLock();
	private PathCache() {

	}

	/**
	 * Returns null for a source with no cached entry, but an immutable empty map for a path type
	 * that has no cache.
	 */
	public static Map<String, List<Link>> getPathCache(EnumPathType enumPathType, String srcDevId) {
		switch (enumPathType) {
		case IGPLINK_PATH:
			return IGPLINK_PATH_CACHE.get(srcDevId);
		case IPLINK_L2LINK_PATH:
			return IPLINK_L2LINK_PATH_CACHE.get(srcDevId);
		default:
			return Collections.<String,List<Link>> emptyMap();
		}
	}

	public static void updatePathCache(EnumPathType enumPathType, Map<String, Map<String, List<Link>>> prePath) {
		switch (enumPathType) {
		case IGPLINK_PATH:
			// putAll replaces the whole inner map of each source key in prePath; inner maps are
			// not merged.
			IGPLINK_PATH_CACHE.putAll(prePath);
			break;
		case IPLINK_L2LINK_PATH:
			IPLINK_L2LINK_PATH_CACHE.putAll(prePath);
			break;
		default:
			break;
		}
	}

	public void refreshPathCache() {
		Lock writeLock = pathCachelinkbLock.writeLock();
		writeLock.lock();
		try{
			//更新IGP link path
			flushShortestPathCacheBaseIgplink();
			//更新IP link, L2link path
			flushShortestPathCacheBaseIpAndL2link();
		} finally {
			writeLock.unlock();
		}
	}
	
	private void flushShortestPathCacheBaseIgplink() {
		// Keys are copied before clear() because the keySet view would be emptied along with the
		// map.
		Set<String> uuids = new HashSet<String>(IGPLINK_PATH_CACHE.keySet());
		IGPLINK_PATH_CACHE.clear();
		for (String uuid : uuids) {
			// Between the clear and this put, readers get null for any source not rebuilt yet.
			updatePathCache(EnumPathType.IGPLINK_PATH, new Graph(LinkCache.IGPLINK_DEVID_2_LINKS).buildShortestPath(uuid));
		}
	}

	private void flushShortestPathCacheBaseIpAndL2link() {
		Set<String> uuids = new HashSet<String>(IPLINK_L2LINK_PATH_CACHE.keySet());
		IPLINK_L2LINK_PATH_CACHE.clear();
		for (String uuid : uuids) {
			updatePathCache(EnumPathType.IPLINK_L2LINK_PATH, new Graph(LinkCache.getIpLinkL2Link()).buildShortestPath(uuid));
		}
	}
	
}
