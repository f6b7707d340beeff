/*
 * Runs a two-stage secondary-authorization check against one REST path. checkResult first POSTs
 * the user id, the roles and the operation type, name and object type, to ask whether the
 * operation needs a check; an EXEMPT answer passes at once. On REQIRE it PUTs the same user info
 * plus an authCredit block holding the terminal address, user name and locally encrypted password,
 * and an empty reply counts as passed. Any other first-stage answer, including CHECK_ERROR from a
 * failed POST, and any non-empty second-stage reply give a fail result that carries that text.
 */
package com.syberel.ifit.config.checksession;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranservice.model.SecondCheckUser;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 二次鉴权操作类
 *
 */
public final class CheckSession {
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckSession.class);

    private CheckSession() {
        // empty
    }

    /**
     * 二次鉴权操作
     *
     * @param context         http上下文
     * @param secondCheckUser 二次鉴权用户信息
     * @param operationType   操作类型
     * @param operationName   操作名称
     * @param objectType      操作对象类型
     * @return OperationResult 操作结果
     */
    public static OperationResult checkResult(HttpContext context, SecondCheckUser secondCheckUser,
                                              String operationType, String operationName, String objectType) {
        String checkSession = needCheckSessionResult(context, operationType, operationName, objectType);
        LOGGER.warn("checkSession result :{}", checkSession);
        if (CheckConfigConstants.CHECK_EXEMPT.equals(checkSession)) {
            return new OperationResult(CheckConfigConstants.OPERATION_RESULT_SUCCESS,
                CheckConfigConstants.CHECK_EXEMPT, checkSession);
        }

        if (CheckConfigConstants.CHECK_REQIRE.equals(checkSession)) {
            String checkResult = secondCheckedResult(context, secondCheckUser);
            LOGGER.warn("checkResult :{}", checkResult);
            // An empty PUT reply is the only second-stage outcome counted as passed; any text
            // becomes the fail detail, including the NO_USER_INFO or USER_INFO_IS_NULL markers
            // produced locally.
            if (StringUtils.isEmpty(checkResult)) {
                return new OperationResult(CheckConfigConstants.OPERATION_RESULT_SUCCESS,
                    CheckConfigConstants.WEB_REQUIRE, checkResult);
            }
            return new OperationResult(CheckConfigConstants.OPERATION_RESULT_FAIL,
                CheckConfigConstants.WEB_REQUIRE, checkResult);
        }
        LOGGER.warn("needCheckSessionResult ERROR OR FORBID :{}", checkSession);
        // The raw first-stage answer is kept as the detail, so callers can tell CHECK_ERROR apart
        // from other service replies.
        return new OperationResult(CheckConfigConstants.OPERATION_RESULT_FAIL,
            CheckConfigConstants.WEB_REQUIRE, checkSession);
    }

    /**
     * Builds the base payload for both stages: userInfo with the user id and the role list split
     * on '&', so "admin&operator" becomes ["admin","operator"].
     */
    private static JSONObject constructParam(HttpContext context) {
        JSONObject userInfo = new JSONObject();
        userInfo.put("userId", HttpContextUtil.getUserID(context));
        String[] roles = HttpContextUtil.getRoleList(context).split("&");
        userInfo.put("roles", Arrays.asList(roles));
        JSONObject inputJson = new JSONObject();
        inputJson.put("userInfo", userInfo);
        return inputJson;
    }

    /**
     * The object type is sent as a one-element objectTypes array holding {objectType: ...}.
     */
    private static void constructNeedCheckSessionParam(JSONObject inputJson, String operationType,
                                                       String operationName, String objectType) {
        inputJson.put("operationType", operationType);
        inputJson.put("operationName", operationName);
        JSONArray objArray = new JSONArray();
        JSONObject objType = new JSONObject();
        objType.put("objectType", objectType);
        objArray.add(objType);
        inputJson.put("objectTypes", objArray);
    }

    /**
     * Leaves inputJson without authCredit when the user name is empty, or when the password is
     * null or cannot be encrypted; secondCheckedResult reads that absence as USER_INFO_IS_NULL and
     * makes no PUT.
     */
    private static void constructSecondCheckedParam(HttpContext context, SecondCheckUser secondCheckUser,
                                                    JSONObject inputJson) {
        String secondAuthU = secondCheckUser.getSecondAuthU();
        if (StringUtils.isEmpty(secondAuthU)) {
            return;
        }
        JSONObject authCreditJson = new JSONObject();
        authCreditJson.put("terminal", HttpContextUtil.getLoginAddress(context));
        String secondAuthP = secondCheckUser.getSecondAuthP();
        String str = secondAuthP == null ? null : getEncodeStr(secondAuthP);
        if (str == null) {
            return;
        }
        authCreditJson.put("userName", secondAuthU);
        authCreditJson.put("value", str);
        inputJson.put("authCredit", authCreditJson);
    }

    private static String needCheckSessionResult(HttpContext context, String operationType, String operationName,
                                                 String objectType) {
        JSONObject inputJson = constructParam(context);
        constructNeedCheckSessionParam(inputJson, operationType, operationName, objectType);
        String result;
        try {
            result = RestSender.postParamWithBody(CheckConfigConstants.CHECK_SESSION_URL, inputJson,
                CheckConfigConstants.TIME_OUT);
        } catch (ServiceException e) {
            // A failed POST becomes CHECK_ERROR instead of propagating, so checkResult reports it
            // as a fail result rather than throwing.
            result = CheckConfigConstants.CHECK_ERROR;
            LOGGER.error("isNeedCheckSession failed:{}", e.getMessage());
        }
        return result;
    }

    private static String secondCheckedResult(HttpContext context, SecondCheckUser secondCheckUser) {
        // A null user returns NO_USER_INFO before any payload is built.
        if (secondCheckUser == null) {
            return CheckConfigConstants.NO_USER_INFO;
        }
        JSONObject inputJson = constructParam(context);
        constructSecondCheckedParam(context, secondCheckUser, inputJson);
        if (!inputJson.containsKey("authCredit")) {
            return CheckConfigConstants.USER_INFO_IS_NULL;
        }

        String result;
        try {
            result = RestSender.putParamWithBody(CheckConfigConstants.CHECK_SESSION_URL, inputJson);
        } catch (ServiceException e) {
            // The exception message, or CHECK_ERROR when it is empty, becomes the result, and
            // checkResult uses it as the failure detail.
            result = StringUtils.defaultIfEmpty(e.getMessage(), CheckConfigConstants.CHECK_ERROR);
            LOGGER.error("SecondCheckedResult failed:{}", e.getMessage());
        }
        return result;
    }

    /**
     * Encrypts with encryptV2, using the local key type and the "common_local" key name; a
     * CipherException is logged and returns null, which leaves the credential out of the payload.
     */
    private static String getEncodeStr(String str) {
        try {
            CipherManager cipher = CipherManager.getInstance();
            char[] encodeCipher = cipher.encryptV2(str.toCharArray(), KeyType.LOCAL, "common_local");
            return new String(encodeCipher);
        } catch (CipherException e) {
            LOGGER.error("getEncodeStr failed:{}", e.getMessage());
        }
        return null;
    }
}
