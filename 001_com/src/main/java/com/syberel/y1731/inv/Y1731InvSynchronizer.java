/*
 * Keeps Y1731Instance inventory in step with the Y.1731 tests stored in the database. A
 * single-thread scheduler runs syncY1731Test2Gp one minute after startup and every 15 minutes
 * after that, and is stopped when the bean is destroyed. Each run reads dsrcResID of all inventory
 * entries and the test ids from the database, deletes inventory entries with no matching test and
 * creates inventory for tests that have none.
 */
package com.syberel.y1731.inv;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.util.InventoryAdaptorUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class Y1731InvSynchronizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731InvSynchronizer.class);
    private static final String Y1731_INSTANCE = "Y1731Instance";
    /**
     * One thread, so runs never overlap; a run longer than 15 minutes delays the next one.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    @Autowired
    @Lazy
    private TestCaseDao testCaseDao;

    @PostConstruct
    void init() {
        // Runtime exceptions are caught too, as any exception escaping a run would make
        // ScheduledExecutorService cancel all later runs.
        scheduledExecutorService.scheduleAtFixedRate(() -> {
            try {
                syncY1731Test2Gp();
            } catch (ServiceException e) {
                LOGGER.warn("sync 1731 inventory failed!");
            } catch (RuntimeException e) {
                LOGGER.error("sync 1731 inventory failed!", e);
            }
        }, 1, 15, TimeUnit.MINUTES);
    }

    @PreDestroy
    private void destroy() {
        scheduledExecutorService.shutdownNow();
    }

    public void syncY1731Test2Gp() throws ServiceException {
        List<Map<String, Object>> invTests = SqmInvUtils.getGPInvForSQMWithException(Y1731_INSTANCE, "dsrcResID", null);
        Set<Long> idSet = new HashSet<>(invTests.size());
        for (Map<String, Object> map : invTests) {
            // A row without dsrcResID throws NullPointerException and a non-numeric one
            // NumberFormatException, ending the run before anything is deleted or created.
            idSet.add(Long.valueOf(map.get("dsrcResID").toString()));
        }
        LOGGER.warn("testType:{}, inv size {}", Y1731_INSTANCE, idSet.size());

        List<Long> ids = testCaseDao.getY1731TestIds();
        LOGGER.warn("db test size {}", ids.size());
        // Drop ids present on both sides: idSet keeps stale inventory entries, ids keeps tests missing from inventory
        for (int i = ids.size() - 1; i >= 0; i--) {
            // Walking from the end means ids.remove(i), which removes by index, shifts only
            // entries already visited. E.g. inventory {1,2} and database [2,3] leave idSet {1} to
            // delete and ids [3] to create.
            long id = ids.get(i);

            if (idSet.remove(id)) {
                ids.remove(i);
            }
        }
        if (!idSet.isEmpty()) {
            LOGGER.warn("delete inv is {}", idSet.size());
            List<String> strIds = new ArrayList<>(idSet.size());
            for (long id : idSet) {
                strIds.add(String.valueOf(id));
            }

            InventoryAdaptorUtil.deleteByIds(strIds);
        }

        if (!ids.isEmpty()) {
            LOGGER.warn("create inv is {}", ids.size());
            // Full test records are loaded from the database only for the ids missing from
            // inventory.
            InventoryAdaptorUtil.create(testCaseDao.getY1731Tests(ids));
        }
    }
}
