/*
 * Resolves request-related data through platform REST services. queryDomain reads the licensed
 * domain list as comma-separated text. getUserCityName takes the city from the cityName request
 * parameter, or else from the token user's description, or else from the name of the token
 * project's region. The user and region lookups both go through restfulGetRequest, and Jackson
 * parses their replies. Any non-empty city name it returns has passed checkCityName, which raises
 * a 400 ServiceException for forbidden characters.
 */
package com.syberel.ifit.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.utraffic.cbb.common.resthelper.RestfulProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * resource instance common util class
 *
 */
public final class CommonUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * Error code for an invalid city name
     */
    private static final String DOMAINERROR_CODE = "3000400";

    private static final String GET_USER_INFO_URL_HEADER = "/rest/plat/uam/v1/_users/";

    private static final String GLOBAL_REGION_ID = "global";

    private static final String GER_REGION_URL_HEADER = "/rest/plat/uam/v1/regions/";

    /**
     * Matches only strings free of CR, LF, double or single quote, semicolon, caret, pipe,
     * ampersand, angle brackets, square brackets and backtick; "Paris" passes, "a;b" fails.
     */
    private static final String INPUTFORBIDDENSTR = "^[^\\r\\n\"';\\^\\|\\&><\\[\\]\\`]*$";

    private static final String GET_DOMAINTYPE_URL = "/rest/uTraffic/svc-sysconfig/v1/license/domain/query";

    private CommonUtil() {

    }

    /**
     * Returns an empty list if the call throws, the response is null, the status is not 200 or the
     * body is empty. Otherwise the body is split on commas without trimming, so "PTN, IP" gives
     * "PTN" and " IP" in a fixed-size list.
     */
    public static List<String> queryDomain() {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("appId", "5GIDN");
        RestfulResponse response;
        try {
            response = RestfulProxy.get(GET_DOMAINTYPE_URL, restfulParametes);
        } catch (ServiceException ex) {
            LOGGER.error("[error] can not query domain information");
            return new ArrayList<>();
        }
        String domain = null;
        if (response != null && response.getStatus() == 200) {
            domain = response.getResponseContent();
        }
        LOGGER.warn("domain is: {}", domain);
        if (StringUtils.isNotEmpty(domain)) {
            return Arrays.asList(domain.split(","));
        }
        return new ArrayList<>();
    }

    /**
     * A non-empty parameter takes priority and is validated before any token is parsed. Lookup
     * failures are logged and swallowed, so the result can be null.
     */
    public static String getUserCityName(HttpServletRequest request) throws ServiceException {
        String cityName = null;
        // 从请求参数中获取
        cityName = request.getParameter("cityName");
        if (!StringUtils.isEmpty(cityName)) {
            checkCityName(cityName);
            return cityName;
        }
        try {
            CommonTokenManager commonTokenManage = CommonTokenManager.getInstanse();
            OMToken token = commonTokenManage.parserOMToken(request);
            if (token != null) {
                // 1、从请求的token里面取用户的描述信息字段
                cityName = getCityNameFromUserDescription(token.getUserID());
                // An empty name from the description falls back to the region bound to the token's
                // project id.
                if (StringUtils.isEmpty(cityName)) {
                    // 2、从请求的token里面取用户的城市Name
                    String projectId = token.getProjectId();
                    cityName = getCityNameByProjectId(projectId);
                }

            }
        } catch (ServiceException e) {
            LOGGER.error("get user projectId failed!");
        } catch (IOException e) {
            LOGGER.error("analyze region info to json failed.");
        } catch (AuthServiceException e) {
            LOGGER.error("AuthServiceException .");
        }

        // A null or empty name passes this check unchanged.
        checkCityName(cityName);
        return cityName;
    }

    private static void checkCityName(String cityName) throws ServiceException {
        if (StringUtils.isNotEmpty(cityName) && !cityName.matches(INPUTFORBIDDENSTR)) {
            LOGGER.error("cityName {} is invalid, please check it", cityName);
            ServiceException exception = new ServiceException("cityName invalid");
            exception.setId(DOMAINERROR_CODE);
            exception.setHttpCode(400);
            throw exception;
        }
    }

    private static String getCityNameByProjectId(String projectId) throws ServiceException, IOException {

        String cityName = null;
        // Empty ids and the "global" region are skipped, and null is returned for them.
        if (!StringUtils.isEmpty(projectId) && !GLOBAL_REGION_ID.equals(projectId)) {
            String url = GER_REGION_URL_HEADER + projectId;
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("region-id", projectId);
            String responseContent = restfulGetRequest(url, parameterMap);
            if (!StringUtils.isEmpty(responseContent)) {
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode regionInfo = objectMapper.readTree(responseContent);
                JsonNode regionNameNode = regionInfo.get("name");
                cityName = regionNameNode.textValue();
            }
        }
        return cityName;
    }

    private static String getCityNameFromUserDescription(String userId) throws ServiceException, IOException {

        String cityName = null;
        if (!StringUtils.isEmpty(userId)) {
            String url = GET_USER_INFO_URL_HEADER + userId;
            String responseContent = restfulGetRequest(url, new HashMap<String, String>());
            if (StringUtils.isBlank(responseContent)) {
                return null;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode userInfo = objectMapper.readTree(responseContent);
            JsonNode jsonNode = userInfo.get("description");
            if (Objects.isNull(jsonNode)) {
                return null;
            }
            String description = jsonNode.textValue();
            // 使用“$”作为城市名称与其他字符串之间的分隔符
            if (Objects.nonNull(description) && description.lastIndexOf('$') >= 0
                    && description.lastIndexOf('$') < description.length()) {
                cityName = description.substring(description.lastIndexOf('$') + 1);
            }
        }
        return cityName;
    }

    /**
     * Copies the optional parameters and sends a GET through RestAdapter. The body is returned
     * whatever the status is.
     */
    private static String restfulGetRequest(String url, Map<String, String> parameterMap) throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        if (parameterMap != null) {
            for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                restfulParametes.put(entry.getKey(), entry.getValue());
            }
        }
        RestfulResponse rsp = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        return rsp.getResponseContent();
    }

}
