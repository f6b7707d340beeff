/*
 * Mapper contract for configuration task entities, with single and batch inserts and deletes, an
 * update, and lookups by status alone or by status and task type.
 */
package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.TaskEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 配置任务Mapper
 */
public interface ConfigTaskMapper {
    List<TaskEntity> getAllTasks();

    List<TaskEntity> getTaskByStatus(String status);

    List<TaskEntity> getTaskByStatusAndType(@Param("status") String status, @Param("taskType") String taskType);

    void insertTask(TaskEntity task);

    void insertTasks(List<TaskEntity> tasks);

    void updateTask(TaskEntity task);

    void deleteById(String taskId);

    void deleteByIds(List<String> taskIds);
}
