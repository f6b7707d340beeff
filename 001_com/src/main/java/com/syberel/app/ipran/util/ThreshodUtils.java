/*
 * Builds, for each resource type id, a map from indicator id to one raise threshold read from
 * ThresholdUtil. getLJthreshods parses each resource id key and passes it with its indicator list
 * to getThreshod. getThreshod fetches that resource's IndicatorThreshold array once and resolves
 * each indicator through getIndicatorThreshold. That method takes the raise value of the least
 * severe level present, from warning up to critical, via getRaiseValue. No state is shared between
 * calls.
 */
package com.syberel.app.ipran.util;

import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.cbb.alarm.threshold.ThresholdUtil;
import com.syberel.cbb.alarm.threshold.ThresholdValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.util.ObjectUtils;

/**
 * Description :提供阈值计算方法
 *
 */

public final class ThreshodUtils {
	
	/**
	 * Severity level keys used to look up ThresholdValue entries in an indicator's values map;
	 * CRITICAL is most severe and WARNING least.
	 */
	private static final int CRITICAL = 1;
	private static final int MAJOR = 2;
	private static final int MINOR = 3;
	private static final int WARNING = 4;

    private ThreshodUtils(){

    }

	/**
	 * param resAndindicators->资源类型id与其指标id列表
	 */
	public static Map<String,Map<String,Double>> getLJthreshods(Map<String, List<String>> resAndindicators){
		Map<String,Map<String,Double>> threshods = new HashMap<>();
		for(Map.Entry<String, List<String>> entry : resAndindicators.entrySet()){
			String resID = entry.getKey();
			List<String> indicators = entry.getValue();
			// Keys and indicator ids must be decimal integer strings; a non-numeric one makes
			// Integer.parseInt throw NumberFormatException and aborts the whole result.
			threshods.put(resID, getThreshod(Integer.parseInt(resID), indicators));
		}
		return threshods;

	}

	private static Map<String,Double> getThreshod( int resID, List<String> indicators){
		Map<String,Double> indicatorThreshods = new HashMap<>();
		IndicatorThreshold[] thresholds = ThresholdUtil.getThresholds(resID);
		// A resource with no configured thresholds maps to an empty inner map, so its indicators
		// get no entry rather than Double.MAX_VALUE.
		if(ObjectUtils.isEmpty(thresholds)) {
			return indicatorThreshods;
		}
		for(String indicator : indicators) {
			indicatorThreshods.put(indicator, getIndicatorThreshold(Integer.parseInt(indicator), thresholds));
		}

		return indicatorThreshods;
	}

	

	private static Double getIndicatorThreshold(int indicator, IndicatorThreshold[] thresholds) {
		Map<Integer, ThresholdValue> indicatorThreshold = new HashMap<>();
		for(IndicatorThreshold threshold : thresholds) {
			// Only the first IndicatorThreshold with a matching id is used; with no match the
			// empty map makes every level absent.
			if(indicator == threshold.getIndicatorId()) {
				indicatorThreshold = threshold.getValues();
				break;
			}
		}
		Optional<Double> criticalRaise = getRaiseValue(CRITICAL,indicatorThreshold);
		Optional<Double> majorRaise = getRaiseValue(MAJOR,indicatorThreshold);
		Optional<Double> minorRaise = getRaiseValue(MINOR,indicatorThreshold);
		Optional<Double> warningRaise = getRaiseValue(WARNING,indicatorThreshold);
		
		// Checked from the least severe level up, so the first configured one wins; e.g. minor 80
		// and critical 95 with no warning yields 80.
		if(warningRaise.isPresent()) {
			return warningRaise.get();
		} else if(minorRaise.isPresent()) {
			return minorRaise.get();
		} else if(majorRaise.isPresent()) {
			return majorRaise.get();
		} else if(criticalRaise.isPresent()) {
			return criticalRaise.get();
		} else {
			// Returned when no level has a raise value, a threshold no finite value exceeds.
			return Double.MAX_VALUE;
		}
	}

	private static Optional<Double> getRaiseValue(int level, Map<Integer, ThresholdValue> indicatorThreshold) {
		ThresholdValue threshold = indicatorThreshold.get(level);
		if(threshold != null) {
			// A level entry that exists but holds a null raise value counts as absent.
			return Optional.ofNullable(threshold.getRaiseValue());
		} else {
			return Optional.empty();
		}
	}
}
