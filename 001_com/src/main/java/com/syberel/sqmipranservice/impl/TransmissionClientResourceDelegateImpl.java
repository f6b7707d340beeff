/*
 * Stores and returns one transfer server configuration, kept in the database through GenericDao.
 * get serializes the first stored TransferServerInfo to JSON, or returns null when none exists.
 * save reads a TransferServerInfo from the request body as UTF-8 JSON, deletes the row that query
 * finds, and then persists the new one.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.syberel.app.nbi.vo.TransferServerInfo;
import com.syberel.sqmipranservice.delegate.TransmissionClientResourceDelegate;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * TransmissionClientResourceDelegateImpl
 *
 */
@Component
public class TransmissionClientResourceDelegateImpl implements TransmissionClientResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransmissionClientResourceDelegateImpl.class);

    @Autowired
    private GenericDao dao;

    @Override
    public String get(HttpContext context) throws ServiceException
    {
        TransferServerInfo serverInfoDB = query();
        if (serverInfoDB == null)
        {
            // A null return, not an error, tells the caller that nothing is configured; query has
            // already logged the empty table.
            return null;
        }
        return JsonUtil.toJson(serverInfoDB);
    }

    private TransferServerInfo query()
    {
        // findAll returns every row but only the first is used, so with more than one row, which
        // one is used depends on the order the DAO returns them in.
        List<TransferServerInfo> list = dao.findAll(TransferServerInfo.class);
        if (CollectionUtils.isEmpty(list))
        {
            LOGGER.error("[APP][NBI][error]TransferServerInfo list from db is empty when queryTransferServerInfo.");
            return null;
        }
        return list.get(0);
    }

    @Override
    public void save(HttpContext context) throws ServiceException
    {
        TransferServerInfo transferServerInfo;
        try
        {
            transferServerInfo = JsonUtil.fromReader(
                new InputStreamReader(context.getHttpServletRequest().getInputStream(), StandardCharsets.UTF_8),
                TransferServerInfo.class);
        }
        catch (IOException e)
        {
            // A body that cannot be read is logged and dropped; the method returns normally and
            // the stored row stays in place.
            LOGGER.error("read TransferServerInfo error");
            return;
        }
        // The old row is looked up only after the new body has been parsed, so a read failure
        // never deletes it.
        TransferServerInfo serverInfoDB = query();
        // An existing row is removed before the new one is stored, so at most one row is kept.
        if (serverInfoDB != null)
        {
            dao.remove(TransferServerInfo.class, serverInfoDB.getId());
        }
        dao.persist(transferServerInfo);
    }
}
