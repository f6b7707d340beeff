/*
 * Stores and loads task entities by delegating each call to ConfigTaskMapper, fetched from the
 * inherited getMapper on every call. Reads filter by status, or by status and type; writes insert
 * one or many, update one, or delete by one id or many. deleteByIds is the only method that skips
 * the database on null or empty input; every other method passes its argument to the mapper
 * unchanged.
 */
package com.syberel.ifit.config.dao;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.syberel.ifit.config.dao.mapper.ConfigTaskMapper;
import com.syberel.ifit.config.persistence.model.TaskEntity;
import com.syberel.ifit.dao.AbstractDao;

import java.util.List;

/**
 * TaskDao<br>
 *
 */
public class TaskDao extends AbstractDao {

    /**
     * getAllTasks
     *
     * @return List<TaskEntity>
     */
    public List<TaskEntity> getAllTasks() {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        return mapper.getAllTasks();
    }

    /**
     * getTaskByStatus<br>
     *
     * @param status status
     * @return List<TaskEntity>
     */
    public List<TaskEntity> getTaskByStatus(String status) {
        // The status string is passed through unchecked.
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        return mapper.getTaskByStatus(status);
    }

    /**
     * getTaskByStatusAndType
     *
     * @param status status
     * @param taskType taskType
     * @return List<TaskEntity>
     */
    public List<TaskEntity> getTaskByStatusAndType(String status, String taskType) {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        return mapper.getTaskByStatusAndType(status, taskType);
    }

    /**
     * insertTask<br>
     *
     * @param taskEntity taskEntity
     */
    public void insertTask(TaskEntity taskEntity) {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        // There is no null check on taskEntity; it reaches the mapper as given.
        mapper.insertTask(taskEntity);
    }

    /**
     * insertTasks<br>
     *
     * @param taskEntities taskEntities
     */
    public void insertTasks(List<TaskEntity> taskEntities) {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        // Unlike deleteByIds, an empty or null list is not filtered out before the batch insert.
        mapper.insertTasks(taskEntities);
    }

    /**
     * updateTask<br>
     *
     * @param taskEntity taskEntity
     */
    public void updateTask(TaskEntity taskEntity) {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        mapper.updateTask(taskEntity);
    }

    /**
     * deleteById<br>
     *
     * @param id id
     */
    public void deleteById(String id) {
        ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
        mapper.deleteById(id);
    }

    /**
     * deleteByIds<br>
     *
     * @param ids List<String>
     */
    public void deleteByIds(List<String> ids) {
        // Null or empty id lists are skipped, so the batch delete never receives an empty list.
        if (!AnlyCollectionUtils.isEmpty(ids)) {
            ConfigTaskMapper mapper = getMapper(ConfigTaskMapper.class);
            mapper.deleteByIds(ids);
        }
    }
}
