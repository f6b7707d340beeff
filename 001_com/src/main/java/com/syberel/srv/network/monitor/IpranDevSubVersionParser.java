/*
 * Builds a device sub-version string from inventory NE key/values by joining the osVersion and
 * productVersion entries with one space.
 */
package com.syberel.srv.network.monitor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.service.ServiceAssert;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpranDevSubVersionParser implements IDevSubVersionParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(IpranDevSubVersionParser.class);

    /**
     * parse DevSubVersion
     *
     * @param invNeKeyValues
     * @return
     */
    @Override
    public String parse(final Map<String,String> invNeKeyValues)throws ServiceException {
        // The map is checked before any lookup, so an empty inventory record fails here rather
        // than at the key checks.
        ServiceAssert.notEmpty(invNeKeyValues,"invNeKeyValues can not empty.");
        String osVersion=invNeKeyValues.get("osVersion");
        String productVersion=invNeKeyValues.get("productVersion");
        // Both values must be non-empty. A missing or empty one fails with ServiceException
        // instead of producing a partial version.
        if(StringUtils.isEmpty(osVersion)||StringUtils.isEmpty(productVersion)){
            throw new ServiceException(
                    "parse devSubVersion fail. osVersion or productVersion is empty.osVersion:%s,productVersion:%s",
                    osVersion,productVersion);
        }
        // Locale.ROOT keeps formatting independent of the server locale. For osVersion V8 and
        // productVersion R10 the result is "V8 R10".
        String devSubVersion =String.format(Locale.ROOT,"%s %s",osVersion,productVersion);
        LOGGER.warn("devSubVersion:{},osVersion:{},productVersion:{}",devSubVersion,osVersion,productVersion);
        return devSubVersion;
    }
}
