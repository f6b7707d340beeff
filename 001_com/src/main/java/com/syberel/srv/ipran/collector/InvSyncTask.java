/*
 * Holds one sync request's id, progress and error code, shared between the worker that runs the
 * handler and the scheduler that posts the task as JSON. Jackson reads fields directly rather than
 * getters, so the JSON carries task-uuid, progress and errcode, while req and createTime are left
 * out. Progress steps through the milestones 1, 10, 60, 70, 90 and 100, and errcode stays at the
 * running code until the handler finishes.
 */
package com.syberel.srv.ipran.collector;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.sqmipranservice.model.InvSyncReq;

import java.util.UUID;

import lombok.NonNull;

/**
 * 库存同步任务
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
public class InvSyncTask {

    public static final String ERRCODE_SUCCESS = "1001";

    public static final String ERRCODE_FAIL = "1002";

    public static final String ERRCODE_RUNNING = "1003";

    /**
     * 同步任务进度
     */
    public static final int PROGRESS_START_SYNC = 1;

    public static final int PROGRESS_FINISH_PREPARE_CSV_DIR = 10;

    public static final int PROGRESS_FINISH_CONVERT_FILE = 60;

    public static final int PROGRESS_FINISH_ZIP_FILE = 70;

    public static final int PROGRESS_FINISH_UPLOAD_FILE = 90;

    public static final int PROGRESS_FINISH = 100;

    public static final int PROGRESS_SUPER_FILE_COMPLETED = 5;

    /**
     * 请求信息
     */
    @JsonIgnore
    @NonNull
    private InvSyncReq req;

    /**
     * 任务唯一标识
     */
    @JsonProperty("task-uuid")
    @NonNull
    private String taskUuid = UUID.randomUUID().toString();

    /**
     * 任务创建时间点
     */
    @JsonIgnore
    private long createTime = System.currentTimeMillis();

    /**
     * 任务进度,[0,100]
     */
    private int progress;

    @JsonProperty(defaultValue = ERRCODE_RUNNING)
    private String errcode = ERRCODE_RUNNING;

    /**
     * Integer division drops the remainder: end 60, current 10 and times 3 give 16, so the steps
     * together may fall short of the end.
     */
    int getEachTimeProgress(int endProgress, int times) {
        return (endProgress - getProgress()) / times;
    }

    /**
     * Clamps to the maximum: at 58, adding 16 with maximum 60 sets 60, not 74.
     */
    void addProgressIfLessThanMax(int addProgress, int maxProgress) {
        int currentProgress = getProgress();
        if(currentProgress + addProgress <= maxProgress) {
            setProgress(currentProgress + addProgress);
        } else {
            setProgress(maxProgress);
        }
    }

    /**
     * The accessors are synchronized because the worker writes these values while the scheduled
     * notifier reads them.
     */
    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public synchronized String getErrcode() {
        return errcode;
    }

    public synchronized void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public InvSyncTask(@NonNull InvSyncReq req) {
        this.req = req;
    }

    @NonNull
    public InvSyncReq getReq() {
        return req;
    }

    @NonNull
    public String getTaskUuid() {
        return taskUuid;
    }

    public long getCreateTime() {
        return createTime;
    }

}
