/*
 * Carries the result of a task operation as read from or written to JSON: whether it succeeded,
 * the task id, and an error code and message.
 */
package com.syberel.srv.network.ifit.subscribe;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Unknown JSON properties are ignored, and fields are found directly whatever their access level.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class TaskOperResult
{
    /**
     * Bean validation rejects the object when status is null; the other fields may be absent.
     */
    @NotNull
    @Valid
    @JsonProperty("status")
    private Boolean status;

    @Valid
    @JsonProperty("taskId")
    private String taskId;

    @Valid
    @JsonProperty("errorCode")
    private String errorCode;

    @Valid
    @JsonProperty("errorMsg")
    private String errorMsg;

    public TaskOperResult()
    {
    }

    @Override
    public String toString()
    {
        // Prints every field, including the error message, so any text in errorMsg appears
        // wherever this string is logged.
        return "TaskOperResult{" +
                "status=" + status +
                ", taskId='" + taskId + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public Boolean getStatus()
    {
        return this.status;
    }

    public String getTaskId()
    {
        return this.taskId;
    }

    public String getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorMsg()
    {
        return this.errorMsg;
    }

    @JsonProperty("status")
    public void setStatus(Boolean status)
    {
        this.status = status;
    }

    @JsonProperty("taskId")
    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    @JsonProperty("errorCode")
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    @JsonProperty("errorMsg")
    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
}
