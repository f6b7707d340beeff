/*
 * Validates paging parameters and throws AnlyServiceException for the first rule broken; a null
 * page passes as no paging.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.sqmipranservice.model.PageCondition;

/**
 * util of checking PageCondition object.
 *
 */
public final class PageChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(PageChecker.class);

    private PageChecker() {

    }

    /**
     * util of checking PageCondition.
     * @param page page condition to check
     * @throws AnlyServiceException exception
     */
    public static void check(PageCondition page) throws AnlyServiceException {
        if (page == null) {
            return;
        }
        if (page.getIndex() < 1) {
            LOGGER.error("page's index should be at least 1: {}.", page.getIndex());
            throw new AnlyServiceException("page's index should be at least 1.");
        }
        // Must run before the overflow test, which divides by size.
        if (page.getSize() < 1) {
            LOGGER.error("page's size should be positive: {}.", page.getSize());
            throw new AnlyServiceException("page's size should be positive.");
        }
        // Rejects pages whose offset (index - 1) * size would exceed Integer.MAX_VALUE, using
        // division so the test cannot overflow itself; with size 1000, 2147483647 / 1000 =
        // 2147483, so index 2147484 passes and 2147485 fails.
        if (Integer.MAX_VALUE / page.getSize() < page.getIndex() - 1) {
            LOGGER.error("page's index is too big: {}.", page.getIndex());
            throw new AnlyServiceException("page's index is too big.");
        }
    }
}
