/*
 * Maps a JSON reply with two hyphenated keys to Java lists: rmuid-and-uuid-map fills
 * rmUidAndUuidList and error-rmuid-map fills errorRmUidMapList, each a list of string-to-string
 * maps. Each list stays null when its key is absent.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class NbiInventoryResp {
    @JsonProperty("rmuid-and-uuid-map")
    private List<Map<String, String>> rmUidAndUuidList;

    @JsonProperty("error-rmuid-map")
    private List<Map<String, String>> errorRmUidMapList;

    public List<Map<String, String>> getRmUidAndUuidList() {
        return rmUidAndUuidList;
    }

    public List<Map<String, String>> getErrorRmUidMapList() {
        return errorRmUidMapList;
    }

    @JsonProperty("rmuid-and-uuid-map")
    public void setRmUidAndUuidList(List<Map<String, String>> rmUidAndUuidList) {
        this.rmUidAndUuidList = rmUidAndUuidList;
    }

    @JsonProperty("error-rmuid-map")
    public void setErrorRmUidMapList(List<Map<String, String>> errorRmUidMapList) {
        this.errorRmUidMapList = errorRmUidMapList;
    }
}
