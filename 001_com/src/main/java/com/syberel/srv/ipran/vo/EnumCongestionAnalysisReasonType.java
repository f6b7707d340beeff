/*
 * Fixed set of congestion analysis reason constants, ending with NO_REASON and ALL.
 */
package com.syberel.srv.ipran.vo;

public enum EnumCongestionAnalysisReasonType
{
  HIGH_UTILIZATION, GE_IN_10GE, GE_LIMIT_TO_100M, CRC_ERROR, NO_REASON, ALL;
}
