/*
 * Serves a paged query of relations directly through a MyBatis mapper. It fills one page object
 * with both the current rows and the total count, then returns that object as JSON. The rendered
 * SQL of each statement is logged before the statement runs.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.platform.SQLPrinter;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.sqmipranservice.delegate.RelationDelegate;
import com.syberel.srv.ipran.mapper.RncMapper;
import com.utraffic.cbb.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RelationDelegateImpl implements RelationDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(RelationDelegateImpl.class);

    @Autowired
    private MyBatisDao myBatisDao;

    @Override
    public String getRelations(HttpContext context, String page) throws ServiceException {
        // The same page object is the parameter for both statements, so its paging and filter
        // fields shape the row query and the count alike.
        Page pageObj = JsonUtil.fromJson(page, Page.class);

        RncMapper rncMapper = myBatisDao.getMapper(RncMapper.class);

        LOGGER.info("sql:{}", SQLPrinter.getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                "com.syberel.srv.ipran.mapper.RncMapper.getRelations", pageObj));
        // Rows come first, then the count runs as a separate query over the same criteria, so the
        // total is not taken from the list size.
        pageObj.setCurPageViewList(rncMapper.getRelations(pageObj));


        LOGGER.info("sql:{}", SQLPrinter.getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                "com.syberel.srv.ipran.mapper.RncMapper.countRelations", pageObj));
        pageObj.setRecordSum(rncMapper.countRelations(pageObj));

        return JsonUtil.toJson(pageObj);
    }
}
