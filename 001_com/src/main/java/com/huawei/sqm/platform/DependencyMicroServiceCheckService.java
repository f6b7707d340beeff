package com.huawei.sqm.platform;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Watches the services this one depends on and calls each registered callback once its
 * dependency answers. A dependency is either {@value #DB_DEPENDENCY} (the service's database:
 * answers when a connection is valid) or a REST path of another service (answers when a GET on
 * it through the REST client succeeds). Pending checks are retried every
 * {@value #CHECK_PERIOD_SECONDS} seconds until the callback returns true.
 */
@Component
public class DependencyMicroServiceCheckService {
    /**
     * The database dependency.
     */
    public static final String DB_DEPENDENCY = "mysql-dependency";

    private static final Logger LOGGER = LoggerFactory.getLogger(DependencyMicroServiceCheckService.class);

    private static final long CHECK_PERIOD_SECONDS = 10L;

    private static final int DB_CHECK_TIMEOUT_SECONDS = 5;

    private final List<Registration> pending = new CopyOnWriteArrayList<>();

    private final ScheduledExecutorService checker = SQMExecutors.newSingleThreadScheduledExecutor(
        "DependencyMicroServiceCheck");

    @Autowired(required = false)
    private DataSource dataSource;

    /**
     * Creates the service and starts its periodic check.
     */
    public DependencyMicroServiceCheckService() {
        checker.scheduleWithFixedDelay(this::checkAll, 1L, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Registers a callback for a dependency.
     *
     * @param checkUrl {@value #DB_DEPENDENCY} or a REST path
     * @param callback callback
     * @throws ServiceException when the arguments are missing
     */
    public void addCheckUrl(String checkUrl, DependencyCallback callback) throws ServiceException {
        if (checkUrl == null || checkUrl.isEmpty() || callback == null) {
            throw new ServiceException("checkUrl and callback are required");
        }
        pending.add(new Registration(checkUrl, callback));
        LOGGER.info("Dependency check registered: {} for {}", checkUrl, callback.getClass().getName());
        checker.execute(this::checkAll);
    }

    /**
     * The dependencies still waited for.
     *
     * @return registered check urls not yet done
     */
    public List<String> getPendingUrls() {
        List<String> urls = new java.util.ArrayList<>();
        for (Registration r : pending) {
            urls.add(r.url);
        }
        return Collections.unmodifiableList(urls);
    }

    /**
     * Stops the periodic check.
     */
    @PreDestroy
    public void destroy() {
        checker.shutdownNow();
    }

    private void checkAll() {
        for (Registration r : pending) {
            if (!isAvailable(r.url)) {
                continue;
            }
            boolean done;
            try {
                done = r.callback.callback(r.url);
            } catch (ServiceException | RuntimeException e) {
                LOGGER.error("Dependency callback failed: {}", r.url, e);
                done = false;
            }
            if (done) {
                pending.remove(r);
                LOGGER.info("Dependency {} answered, callback of {} done", r.url, r.callback.getClass().getName());
            }
        }
    }

    private boolean isAvailable(String url) {
        if (DB_DEPENDENCY.equals(url)) {
            if (dataSource == null) {
                return false;
            }
            try (Connection c = dataSource.getConnection()) {
                return c.isValid(DB_CHECK_TIMEOUT_SECONDS);
            } catch (SQLException e) {
                LOGGER.warn("Database not available yet: {}", e.getMessage());
                return false;
            }
        }
        try {
            RestSender.get(url, null);
            return true;
        } catch (ServiceException | RuntimeException e) {
            LOGGER.warn("Dependency {} not available yet: {}", url, e.getMessage());
            return false;
        }
    }

    private static final class Registration {
        private final String url;

        private final DependencyCallback callback;

        Registration(String url, DependencyCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }
}
