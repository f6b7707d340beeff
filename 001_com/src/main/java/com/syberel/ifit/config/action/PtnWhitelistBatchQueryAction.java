/*
 * Returns one page of the failed-row records stored for a batch import task, plus the total count.
 * action checks the request type and task id, clamps the paging values, then reads the page and
 * the count for the task id from the import DAO and maps each record to a response entry. An
 * invalid request is answered through buildFailResp instead of by throwing.
 */
package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.dao.PtnWhteListBatchImportDao;
import com.syberel.ifit.config.po.WhiteListImportTaskConfigItemPo;
import com.syberel.sqmipranservice.model.ResolvedTaskInfo;
import com.syberel.sqmipranservice.model.WhiteListResolveReq;
import com.syberel.sqmipranservice.model.WhiteListResolvedDetailRsp;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PtnWhitelistBatchQueryAction extends AbstractPtnWhiteListGroupAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnWhitelistBatchQueryAction.class);

    /**
     * Default page size, used when the requested size is negative or above MAX_PAGE_SIZE.
     */
    private static final int MIN_PAGE_SIZE = 10;

    private static final int MAX_PAGE_SIZE = 100;
    private static final int MIN_PAGE_INDEX = 1;
    @Autowired
    private PtnWhteListBatchImportDao batchImportDao;

    @Override
    public Object action(HttpContext context, Object req) throws ServiceException {
        if (req instanceof WhiteListResolveReq) {
            WhiteListResolveReq request = (WhiteListResolveReq) req;
            String taskId = request.getTaskId();
            if (StringUtils.isEmpty(taskId)) {
                LOGGER.error("taskId must not be null");
                return buildFailResp("taskId must not be null");
            }
            int index = MIN_PAGE_INDEX;
            int size = MIN_PAGE_SIZE;
            // Sizes from 0 to 100 are kept as given; for example, a size of 250 falls back to 10.
            if (request.getSize() >= 0 && request.getSize() <= MAX_PAGE_SIZE) {
                size = request.getSize();
            }
            if (request.getIndex() > 0 && request.getIndex() < Integer.MAX_VALUE) {
                // Turns a 1-based page number into a row offset: page 3 with size 20 gives 40.
                index = (request.getIndex() - 1) * size;
            }
            List<WhiteListImportTaskConfigItemPo> configItemPoList = batchImportDao.getBatchImportTaskInfo(index, size, taskId);
            // The total is counted over all records of the task, not only over the returned page.
            int total = batchImportDao.getTotal(taskId);
            return buildForRes(configItemPoList, total);
        } else {
            return buildFailResp("request param type is illegal");
        }
    }

    private WhiteListResolvedDetailRsp buildForRes(List<WhiteListImportTaskConfigItemPo> configItemPoList, int total) {
        WhiteListResolvedDetailRsp resp = new WhiteListResolvedDetailRsp();
        resp.setTotalNum(total);
        List<ResolvedTaskInfo> resolvedTaskList = new ArrayList<>();
        for (WhiteListImportTaskConfigItemPo configItemPo : configItemPoList) {
            ResolvedTaskInfo taskInfo = new ResolvedTaskInfo();
            // The row id is stored as text and parsed back, so a non-numeric value would throw
            // NumberFormatException here.
            taskInfo.setRowId(Integer.parseInt(configItemPo.getRowId()));
            taskInfo.setConfigStatus(configItemPo.getConfigStatus());
            taskInfo.setTaskId(configItemPo.getImportTaskId());
            taskInfo.setFailedDetail(configItemPo.getFailedReason());
            resolvedTaskList.add(taskInfo);
        }
        resp.setResolvedTaskList(resolvedTaskList);
        return resp;
    }

}
