/*
 * Checks the platform license and then forwards an OpenAPI DC test case request to an internal
 * REST endpoint. operateTestCases always calls validateLicense first; forwardRequest then picks an
 * adaptor from the URL code, has it rewrite that code into a host-plus-path string, and looks up
 * the real base address in a JSON whitelist. getResult sends the call through RestfulProxy.
 * writeApiDcLog records an operation log for calls other than GET and DELETE, and the same adaptor
 * turns the raw response into the returned string.
 */
package com.syberel.sqmipranservice.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.sqmipranservice.delegate.OpenApiDcTestCasesServiceDelegate;
import com.syberel.sqmipranservice.model.DCOperationResult;
import com.syberel.sqmipranservice.model.DCTestCaseMessage;
import com.syberel.sqmipranservice.model.PayloadItem;
import com.syberel.srv.ipran.testcase.adaptor.DCTwampAdaptor;
import com.syberel.srv.ipran.testcase.mgr.DCTwampMgrFactory;
import com.syberel.srv.ipran.util.ListUtil;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * [OpenAPI]OpenAPI DC 测试用例转发impl
 */
@Component
public class OpenApiDcTestCasesServiceDelegateImpl implements OpenApiDcTestCasesServiceDelegate {

    private static final Logger LOG = OssLogFactory.getLogger(OpenApiDcTestCasesServiceDelegateImpl.class);

    /**
     * Whitelist file read on every forwardRequest call. Its JSON maps an HTTP method name to a map
     * from URL code to base REST path.
     */
    private static final String TESTCASE_WHITE_LIST = SysEnvironment.getAppRoot()
        + "/module/sqm_app_ipran"
        + "/com.syberel.app.ipran/config/testcase_nbi_white_list.json";

    /**
     * Both license names must occur as substrings of the license response body for validateLicense
     * to pass.
     */
    private static final String LICENSE_NBI = "NCECommonNBI05";

    private static final String LICENSE_IP = "NCEIPBasic02";

    /**
     * Error id and HTTP status of the ServiceException thrown when the license check fails.
     */
    private static final String LICENSE_ERROR_ID = "1000004";

    private static final int LICENSE_ERROR_CODE = 403;

    private static final String LICENSE_URL = "/rest/plat/license/v2/resources";

    @Autowired
    private DCTwampMgrFactory dcTwampMgrFactory;

    /**
     * [OpenAPI]OpenAPI操作DC测试用例接口
     *
     * @param context      context
     * @param testCaseBody testCaseBody
     * @return String
     * @throws ServiceException  e
     */
    @Override
    public String operateTestCases(HttpContext context, DCTestCaseMessage testCaseBody) throws ServiceException {
        // The license is checked before forwarding, so no downstream call is made when it fails.
        validateLicense();
        return forwardRequest(testCaseBody, context);
    }

    /**
     * license校验
     *
     * @throws ServiceException 获取license失败或无license
     */
    private void validateLicense() throws ServiceException {
        LOG.info("validateLicense for OpenApi...");

        boolean isValid = false;

        RestfulParametes restfulParametes = new RestfulParametes();
        // A non-200 status leaves isValid false and counts as no license. Matching is a plain
        // substring search on the raw body, with no JSON parsing.
        RestfulResponse restfulResponse = RestfulProxy.get(LICENSE_URL, restfulParametes);

        if (restfulResponse.getStatus() == 200) {
            String responseContent = restfulResponse.getResponseContent();
            isValid = !StringUtils.isEmpty(responseContent) && responseContent.contains(LICENSE_IP)
                && responseContent.contains(LICENSE_NBI);
        }

        if (!isValid) {
            LOG.error("no license!");
            throw new ServiceException(LICENSE_ERROR_ID, LICENSE_ERROR_CODE);
        }
    }

    private String forwardRequest(DCTestCaseMessage testCaseBody, HttpContext context) throws ServiceException {
        LOG.error("===OpenApiDcTestCases===request data body is {}", JsonUtil.toJson(testCaseBody));

        // The text before the first colon selects the adaptor: "TWAMP_CREATE:x" selects
        // "TWAMP_CREATE", and a URL with no colon uses the whole string as the key.
        String tmpUrlCode = testCaseBody.getUrl().split(":")[0];
        DCTwampAdaptor dcTwampAdaptor = dcTwampMgrFactory.get(tmpUrlCode);
        /*
        OpenAPI请求过来的为uriCode，此处需要处理为url
         */
        String strURL = dcTwampAdaptor.processUrlCode(testCaseBody.getUrl());
        String composedUrl = String.format(Locale.ENGLISH, "http://%s", strURL);
        String urlCode;
        String file;

        try {
            URL url = new URL(composedUrl);
            urlCode = url.getHost();
            String path = url.getPath();
            file = url.getFile();
            // Throws unless the path is empty or a slash followed only by digits, so "/12" passes
            // and "/a1" is rejected.
            isEmpty(strURL, path);
        } catch (MalformedURLException e) {
            LOG.error("illegal request url {}", strURL);
            throw new ServiceException("illegal request url  " + strURL, e);
        }
        LOG.error("===OpenApiDcTestCases===urlCode: {}, file: {}", urlCode, file);

        // 从配置文件中读取测试用例的url和method
        File testFile = new File(TESTCASE_WHITE_LIST);
        String readFileToString = null;
        try {
            // A read failure is only logged and leaves readFileToString null. A missing file also
            // skips parsing, which leaves the whitelist null.
            readFileToString = FileUtils.readFileToString(testFile, "UTF-8");
        } catch (IOException e) {
            LOG.error("occur an IOException.");
        }

        Map<String, Map<String, String>> testCaseNbiWhiteList = null;
        if (testFile.isFile()) {
            // The TypeReference subclass supplies the nested generic map type to the fastjson
            // parser.
            testCaseNbiWhiteList = JSONObject.parseObject(readFileToString, new ResultReference4EMSIdInfo().getType(),
                new Feature[0]);
        }

        // 查看method参数是否为空
        DCTestCaseMessage.MethodEnum httpMethod = testCaseBody.getMethod();
        // When the method or whitelist is missing, no exception is thrown. The caller gets a
        // serialized RestfulResponse carrying an explanatory message instead.
        if (httpMethod != null && urlCode != null && null != testCaseNbiWhiteList) {
            try {
                RestfulResponse response = getResult(testCaseBody, file, urlCode, testCaseNbiWhiteList, httpMethod);
                // The operation log is written from the raw response, before the adaptor converts
                // it.
                writeApiDcLog(response, testCaseBody, context);
                LOG.error("===OpenApiDcTestCases===Instance Monitor operation service response, Result is {}",
                        com.huawei.sqm.util.JsonUtil.toJsonString(response));
                // The adaptor chosen from the URL prefix both rewrote the request URL and now
                // shapes the returned response.
                return dcTwampAdaptor.processResponse(testCaseBody.getUrl(), response);
            } catch (ServiceException e) {
                LOG.error("===OpenApiDcTestCases===Get result error");
                throw e;
            }
        } else {
            LOG.error("===OpenApiDcTestCases===parameter method or url is empty");
            RestfulResponse response = new RestfulResponse();
            response.setResponseJson("parameter method and url can't be empty ");
            return com.huawei.sqm.util.JsonUtil.toJsonString(response);
        }
    }

    /**
     * Despite its name, this returns nothing. It throws when a non-empty path is not a slash
     * followed by digits.
     */
    private void isEmpty(String strURL, String path) throws ServiceException {
        if (!StringUtils.isEmpty(path)) {
            boolean isNumberOrUuid = StringUtils.isNumeric(path.substring(1));

            if (!isNumberOrUuid) {
                LOG.error("illegal request path {} url is {}", path, strURL);
                throw new ServiceException("illegal request path " + path + ", url is " + strURL);
            }
        }
    }

    /**
     * Picks the log operation by substrings of the request URL. Any mutating URL that matches none
     * of create, start or stop is logged as a delete.
     */
    private void writeApiDcLog(RestfulResponse response, DCTestCaseMessage testCaseBody, HttpContext context) {
            if ("GET".equals(testCaseBody.getMethod().toString()) ||
            "DELETE".equals(testCaseBody.getMethod().toString())){
                return;
            }
            Locale loc = ResourceUtil.getRequestLocale();
            String sourceName = "OpenAPI";
            String operName;
            String detailmsg = null;
            final String splt = "\n";
            final String syb = "：";
            String localIP = ResourceUtil.getMessage("com.syberel.app.network.sourceAddress", loc);
            String localPort = ResourceUtil.getMessage("com.syberel.app.network.TwampSenderPort", loc);
            String remoteIp = ResourceUtil.getMessage("com.syberel.app.network.targetAddress", loc);
            String remotePort = ResourceUtil.getMessage("com.syberel.app.network.TwampReflector", loc);
            PayloadItem payload = testCaseBody.getPayload();
            // "TWAMP_CREATE_REFLECTOR" also contains "TWAMP_CREATE", so the outer test catches
            // both, and the inner test separates the reflector case from a TWAMP test.
            if (testCaseBody.getUrl().contains("TWAMP_CREATE")) {
                if (testCaseBody.getUrl().contains("TWAMP_CREATE_REFLECTOR")) {
                    operName = ResourceUtil.getMessage("com.syberel.app.network.create", loc) +
                            ResourceUtil.getMessage("com.syberel.app.network.TwampReflector", loc);
                    detailmsg = localIP + syb + payload.getLocalIp() + splt +
                    localPort + syb + payload.getLocalPort() + splt +
                    remoteIp + syb + payload.getRemoteIp() + splt +
                    remotePort + syb + payload.getRemotePort();
                } else {
                    operName = ResourceUtil.getMessage("com.syberel.app.network.createTwampTest", loc);
                    detailmsg = setDetailMsg(payload, loc);
                }
            } else if (testCaseBody.getUrl().contains("TWAMP_TESTS_START")) {
                operName = ResourceUtil.getMessage("com.syberel.app.network.startTwampTest", loc);
                detailmsg = operName;
            } else if (testCaseBody.getUrl().contains("TWAMP_TESTS_STOP")) {
                operName = ResourceUtil.getMessage("com.syberel.app.network.stopTwampTest", loc);
                detailmsg = operName;
            } else {
                operName = ResourceUtil.getMessage("com.syberel.app.network.delete", loc);
                detailmsg = operName;
            }
            // The success flag in the log comes from parsing the downstream response body as a
            // DCOperationResult.
            DCOperationResult dcOperationResult =
                    JsonUtil.fromJson(response.getResponseContent(), DCOperationResult.class);
            OperLogUtils.writeLog(context, dcOperationResult.getSuccess(), operName, sourceName, detailmsg);
            return;
    }

    /**
     * Builds four "label：value" lines joined by newlines. Only the first source device map and the
     * first target address map are read.
     */
    private String setDetailMsg(PayloadItem payload, Locale loc) {
        final String splt = "\n";
        final String syb = "：";
        String srcDeviceName = ResourceUtil.getMessage("twampTest.srcDeviceName", loc);
        String srcDeviceIP = ResourceUtil.getMessage("com.syberel.app.network.rtp.sourceAddress", loc);
        String targetName = ResourceUtil.getMessage("com.syberel.app.network.targetName", loc);
        String targetAddress = ResourceUtil.getMessage("com.syberel.app.network.targetAddress", loc);
        return srcDeviceName + syb + (payload.getSrcDevices().get(0)).get("srcDeviceName") + splt +
            srcDeviceIP + syb + (payload.getSrcDevices().get(0)).get("srcDeviceIP") + splt +
            targetName + syb + (payload.getTargetAdds().get(0)).get("targetName") + splt +
            targetAddress + syb + (payload.getTargetAdds().get(0)).get("targetAddress");
    }

    /**
     * A Jackson TypeReference that captures Map<String, Map<String, String>>. Only its getType()
     * is used, to feed fastjson.
     */
    static class ResultReference4EMSIdInfo extends TypeReference<Map<String, Map<String, String>>> {}

    /**
     * Resolves the final URL from the whitelist and performs the call. With whitelist
     * {"POST":{"TWAMP_X":"/rest/base"}}, method POST, urlCode "TWAMP_X" and file "/12", finalUrl
     * becomes "/rest/base/12".
     */
    private RestfulResponse getResult(DCTestCaseMessage testCaseBody,
        String file, String urlCode, Map<String, Map<String, String>> testCaseNbiWhiteList,
        DCTestCaseMessage.MethodEnum httpMethod) throws ServiceException {
        String method = httpMethod.name();
        if (testCaseNbiWhiteList.containsKey(method)
            && testCaseNbiWhiteList.get(method).containsKey(urlCode)) {
            // A null payload becomes an empty body. Otherwise the adaptor looked up by urlCode
            // (the host part) serializes it.
            String payLoadStr = null == testCaseBody.getPayload() ? "" :
                    dcTwampMgrFactory.get(urlCode).processPayload(testCaseBody.getPayload());
            Map<String, String> whiteList = testCaseNbiWhiteList.get(method);
            String finalUrl = whiteList.get(urlCode) + file;
            LOG.error("===OpenApiDcTestCases=== UrlCode is {}, payLoadStr is {}", finalUrl, payLoadStr);

            DCTestCaseMessage.FormatEnum format = testCaseBody.getFormat();
            RestfulParametes restfulParametes = new RestfulParametes();
            // JSON content and accept headers are set only when the request format is json.
            if (format == DCTestCaseMessage.FormatEnum.json) {
                restfulParametes.putHttpContextHeader("Content-Type", "application/json");
                restfulParametes.putHttpContextHeader("Accept", "application/json");
            }
            RestfulResponse response = null;
            DCTestCaseMessage.MethodEnum workHttpMethod = httpMethod;
            // Any URL code containing this marker is sent as a GET, whatever method the request
            // named.
            if (urlCode.contains("TWAMP_GET_SRC_TESTS_STATUS")) {
                workHttpMethod = DCTestCaseMessage.MethodEnum.GET;
            }
            // For any method other than GET, POST or DELETE, no call is made and response stays
            // null. Only POST carries the payload as raw body data.
            switch (workHttpMethod) {
                case GET:
                    response = RestfulProxy.get(finalUrl, restfulParametes);
                    break;
                case POST:
                    restfulParametes.setRawData(payLoadStr);
                    response = RestfulProxy.post(finalUrl, restfulParametes);
                    break;
                case DELETE:
                    response = RestfulProxy.delete(finalUrl, restfulParametes);
                    break;
                default:
                    break;
            }
            // A non-OK response is only logged and is still returned to the caller.
            if (!ListUtil.isRestfulRspOK(finalUrl, response)) {
                LOG.error("===OpenApiDcTestCases===Response from perfInventory Not OK URL : {}", finalUrl);
            }
            return response;
        } else {
            LOG.error("===OpenApiDcTestCases===illegal request method {}, url is {}", method, urlCode);
            ServiceException e = new ServiceException();
            e.setHttpCode(400);
            throw e;
        }
    }
}
