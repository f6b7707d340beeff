/*
 * Keeps an in-memory registry of export file records keyed by export task id, shared process-wide
 * through the single enum constant. Callers add or replace a record, change its status in place,
 * look it up or remove it. Lookups, status changes and removals of an unknown id only log an
 * error. The backing ConcurrentHashMap lets each single operation run from several threads.
 */
package com.syberel.app.srv6.export.msgcontainer;

import com.syberel.sqmipranwebsite.model.FileInfo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ExportMsgContainer {
    INSTANCE;

    private static final Logger LOG = LoggerFactory.getLogger(ExportMsgContainer.class);

    private final Map<String, FileInfo> msgMap = new ConcurrentHashMap<>();

    /**
     * Returns the live key view of the map, so later additions and removals show through it.
     */
    public Set<String> getAllExportId() {
        return msgMap.keySet();
    }

    public FileInfo get(String exportId) {
        if (msgMap.containsKey(exportId)) {
            return msgMap.get(exportId);
        }
        LOG.error("Get Operator! Can not find ExportId: {}.", exportId);
        return null;
    }

    /**
     * Changes the stored record's status object directly. No re-put is needed because the map
     * holds the same FileInfo reference that was added.
     */
    public void setStatus(String exportId, String statusCode) {
        FileInfo fileInfo = msgMap.get(exportId);
        if (null == fileInfo) {
            LOG.error("setStatus! Can not find ExportId: {}.", exportId);
            return;
        }
        fileInfo.getFileStatus().setExportStatus(statusCode);
    }

    /**
     * The key is read from the record's own export task id, so a record with an existing id
     * replaces the old one. The log line only tells an add from an update.
     */
    public void addOrUpdate(FileInfo fileInfo) {
        String exportId = fileInfo.getFileStatus().getExportTaskId();
        if (msgMap.containsKey(exportId)) {
            LOG.warn("Update Operator! fileInfo:{}.", JsonUtil.toJson(fileInfo));
        } else {
            LOG.warn("Add Operator! fileInfo:{}.", JsonUtil.toJson(fileInfo));
        }
        msgMap.put(exportId, fileInfo);
    }

    public void remove(String exportId) {
        if (msgMap.containsKey(exportId)) {
            msgMap.remove(exportId);
        } else {
            LOG.error("Remove Operator! Can not find ExportId:{}.", exportId);
        }

    }
}
