/*
 * Starts a full inventory sync in the background. It reads all RNCs and their interfaces, links
 * each interface to its RNC, and hands each set to InventoryAdaptor, followed by the NodeB sync.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.sqmipranservice.delegate.InvDelegate;
import com.syberel.srv.ipran.inventory.InventoryAdaptor;
import com.syberel.srv.ipran.mapper.RncIFMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InvDelegateImpl implements InvDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvDelegateImpl.class);
    @Autowired
    private GenericDao dao;

    @Autowired
    private MyBatisDao myBatisDao;
    
    /**
     * A single-thread pool, so synall returns at once and repeated calls queue up and run one
     * after another.
     */
    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(
            1, "inv syn executor");

    /**
     * The HTTP call does not wait for the sync; errors inside run() are not reported back to the
     * caller.
     */
    public void synall(HttpContext context) throws ServiceException {
    	executor.execute(new Runnable(){

			@Override
			public void run() {
				LOGGER.info("begin synall");
				List<Rnc> rncs = dao.findAll(Rnc.class);
				// Indexes the RNCs by id so each interface can be linked to its RNC without
				// another query.
				Map<Long, Rnc> rncMap = new HashMap<Long, Rnc>();
				for (Rnc r : rncs) {
					rncMap.put(r.getId(), r);
				}
				
				// RNCs are synced before interfaces, and interfaces before NodeBs.
				InventoryAdaptor.synall(rncs, Rnc.class);
				
				RncIFMapper rncInfMapper = myBatisDao.getMapper(RncIFMapper.class);
				List<RncInterface> rncInterfaces = rncInfMapper.findAll();
				for (RncInterface i : rncInterfaces) {
					// An interface whose rncId matches no loaded RNC gets a null RNC.
					i.setRnc(rncMap.get(i.getRncId()));
				}
				
				InventoryAdaptor.synall(rncInterfaces, RncInterface.class);
				
				InventoryAdaptor.synNodeb(dao);
				
				LOGGER.info("end synall");
			}
    		
    	});
    }

    public GenericDao getDao() {
        return dao;
    }

    public void setDao(GenericDao dao) {
        this.dao = dao;
    }

}
