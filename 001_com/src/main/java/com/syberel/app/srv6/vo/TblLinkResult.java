package com.syberel.app.srv6.vo;

import java.util.Map;

import lombok.Data;

/**
 * Link table query result: rows keyed by link id.
 */
@Data
public class TblLinkResult {
    private Map<String, Map<String, String>> data;
}
