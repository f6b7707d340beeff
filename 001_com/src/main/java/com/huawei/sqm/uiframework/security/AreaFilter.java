package com.huawei.sqm.uiframework.security;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The areas a user may see. A caller with the role "admin" sees everything; any other user
 * sees the areas its user record lists (GET {@value #USER_URL}{userId}, property "areas", area
 * ids separated by commas), and the resources whose property "areaID" is one of them.
 */
public final class AreaFilter {
    /**
     * User records.
     */
    public static final String USER_URL = "/rest/plat/uam/v1/_users/";

    private static final String ADMIN_ROLE = "admin";

    private static final Logger LOGGER = LoggerFactory.getLogger(AreaFilter.class);

    private AreaFilter() {
    }

    /**
     * Whether the caller may see every area.
     *
     * @param context request
     * @return true for a caller with the admin role
     */
    public static boolean isAdmin(HttpContext context) {
        String roles = HttpContextUtil.getRoleList(context);
        return Arrays.stream(roles.split("&")).anyMatch(r -> ADMIN_ROLE.equals(r.toLowerCase(Locale.ROOT)));
    }

    /**
     * The areas of the caller.
     *
     * @param context request
     * @return area ids separated by commas, or null when the caller has none or cannot be read
     */
    public static String getAreaInfo(HttpContext context) {
        String userId = HttpContextUtil.getUserID(context);
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        try {
            Map<String, Object> user = JsonUtil.fromJson(RestSender.get(USER_URL + userId, new HashMap<>()),
                new TypeReference<Map<String, Object>>() {
                });
            Object areas = user == null ? null : user.get("areas");
            if (areas instanceof List) {
                return ((List<?>) areas).isEmpty() ? null : StringUtils.join((List<?>) areas, ',');
            }
            return areas == null || StringUtils.isBlank(String.valueOf(areas)) ? null : String.valueOf(areas);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Cannot read the areas of user {}: {}", userId, e.getMessage());
            return null;
        }
    }

    /**
     * The resources of a type in some areas.
     *
     * @param areaInfo area ids separated by commas
     * @param resType resource type
     * @return resource uuid to its data source resource id
     */
    public static Map<String, String> getIdMap(String areaInfo, String resType) {
        Map<String, String> ids = new LinkedHashMap<>();
        if (StringUtils.isBlank(areaInfo)) {
            return ids;
        }
        Map<String, Object> filter = new HashMap<>();
        filter.put("areaID", Arrays.asList(areaInfo.split("\\s*,\\s*")));
        for (Map<String, Object> row : CommonInvUtils.getGPInv(resType, "uuid,dsrcResID,areaID", filter)) {
            ids.put(String.valueOf(row.get("uuid")), row.get("dsrcResID") == null ? null
                : String.valueOf(row.get("dsrcResID")));
        }
        return ids;
    }
}
