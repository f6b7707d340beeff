/*
 * Stores batch whitelist import tasks and their per-item detail rows, and reads those items back
 * page by page. Each method fetches a PtnIfitWhiteListMapper through getMapper and makes a single
 * call on it. The getTotal count takes the same task ID as the item query.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.PtnIfitWhiteListMapper;
import com.syberel.ifit.config.po.WhiteListImportTaskConfigItemPo;
import com.syberel.ifit.config.po.WhiteListImportTaskPo;
import com.syberel.ifit.dao.CommonAbstractDao;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PtnWhteListBatchImportDao extends CommonAbstractDao {
    public void saveImportTask(WhiteListImportTaskPo importTaskPo) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        mapper.saveImportTask(importTaskPo);
    }

    public void saveImportTaskDetail(Collection<WhiteListImportTaskConfigItemPo> importTaskDetails) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        mapper.saveImportTaskDetail(importTaskDetails);
    }

    /**
     * Index and size reach the mapper exactly as given, with no conversion from a page number to a
     * row offset here.
     */
    public List<WhiteListImportTaskConfigItemPo> getBatchImportTaskInfo(int index, int size, String taskId) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.getBatchImportTaskInfo(index, size, taskId);
    }

    public int getTotal(String taskId) {
        PtnIfitWhiteListMapper mapper = getMapper(PtnIfitWhiteListMapper.class);
        return mapper.getConfigItemCount(taskId);
    }
}
