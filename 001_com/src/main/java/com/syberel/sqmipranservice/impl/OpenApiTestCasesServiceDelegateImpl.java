/*
 * Checks the platform license, then forwards a test-case request for the Y1731, TWAMP or iFIT
 * operations to an internal REST URL chosen from a JSON whitelist, and returns the response as a
 * JSON string. The request's url is parsed as host plus path: the host picks the whitelist entry
 * and the path is appended to the target URL. The values map fills placeholders in that URL. Calls
 * other than GET are then written to the operation log asynchronously through OperationLogUtil.
 */
package com.syberel.sqmipranservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.network.monitor.UpperLayerResInfo;
import com.syberel.ifit.util.IfitConstants;
import com.syberel.sqmipranservice.delegate.OpenApiTestCasesServiceDelegate;
import com.syberel.sqmipranservice.model.TestCaseMessage;
import com.syberel.y1731.util.CommonUtil;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class OpenApiTestCasesServiceDelegateImpl implements OpenApiTestCasesServiceDelegate {

    private static final Logger LOG = OssLogFactory.getLogger(OpenApiTestCasesServiceDelegateImpl.class);

    /**
     * JSON file under the application root mapping an HTTP method name to a map from url code to
     * URL template; it is read again on every request.
     */
    private static final String TESTCASE_WHITE_LIST = SysEnvironment.getAppRoot()
        + "/module/sqm_app_ipran/com.syberel.app.ipran/config/testcase_nbi_white_list.json";

    /**
     * Searched for as plain substrings of the raw license response body, so both must appear
     * somewhere in it.
     */
    private static final String LICENSE_NBI = "NCECommonNBI05";

    private static final String LICENSE_IP = "NCEIPBasic02";

    /**
     * Key in the parsed license map whose presence alone passes the license check.
     */
    private static final String LICENSE_NWMANASYS = "NCEIPNWManaSys";

    private static final String LICENSE_ERROR_ID = "1000004";

    private static final String IFIT_SUBSCRIBE_TASK_TESTS = "IFIT_SUBSCRIBE_TASK_TESTS";

    private static final String IFIT_SUBSCRIBE_TASK_RESULT = "IFIT_SUBSCRIBE_TASK_RESULT";

    private static final String IFIT_UNSUBSCRIBE_TASK = "IFIT_UNSUBSCRIBE_TASK";

    /**
     * HTTP status attached to the license failure exception.
     */
    private static final int LICENSE_ERROR_CODE = 403;

    private static final int TMOUT_TIME = 300000;

    private static final String Y1731 = "Y1731";

    private static final String TWAMP = "TWAMP";

    private static final String IFIT = "IFIT";

    private static final String LICENSE_URL = "/rest/plat/license/v2/resources";

    /**
     * Index of the third "_"-separated token of the request url.
     */
    private static final int POS = 2;

    /**
     * Character index in the raw url; "TWAMP_TESTS_" is 12 characters long, so this is the third
     * character of the third token.
     */
    private static final int POS1 = 14;

    /**
     * The license check comes first, so an unlicensed caller gets a 403 before the url is parsed
     * or anything is forwarded.
     */
    public String operateTestCases(HttpContext context, TestCaseMessage testCaseBody) throws ServiceException {
        validateLicense();
        return forwardRequest(testCaseBody, context);
    }

    /**
     * Returns normally when the license list has the management-system key, or when the body
     * contains both required license strings; any other status, blank body or missing license
     * throws.
     */
    private void validateLicense() throws ServiceException {
        LOG.info("validateLicense for OpenApi...");
        boolean isValid = false;
        RestfulParametes restfulParametes = new RestfulParametes();
        RestfulResponse restfulResponse = RestfulProxy.get(LICENSE_URL,
                restfulParametes);
        String responseContent = restfulResponse.getResponseContent();
        if (restfulResponse.getStatus() == 200 && !StringUtils.isBlank(responseContent)) {
            Map<String, Object> licenses = JsonUtil.fromJson(responseContent,
                    "{0}<{1},{2}>",
                    new Class[] {
                            Map.class,
                            String.class,
                            Object.class
                    });
            // One license key is enough here, so the two-license substring check below is skipped.
            if (!licenses.isEmpty() && licenses.containsKey(LICENSE_NWMANASYS)) {
                /* 网络管理字License */
                return;
            }
            isValid = responseContent.contains(LICENSE_IP) && responseContent.contains(LICENSE_NBI);
        }
        if (!isValid) {
            LOG.error("no license!");
            throw new ServiceException(LICENSE_ERROR_ID,LICENSE_ERROR_CODE);
        }
    }

    /**
     * Splits the url into a code and a path, loads the whitelist and delegates to getResult.
     * Missing whitelist data yields a JSON error response rather than an exception.
     */
    private String forwardRequest(TestCaseMessage testCaseBody, HttpContext context) throws ServiceException {
        LOG.warn("request data body is {}" , JsonUtil.toJson(testCaseBody));
        String rawUrl = testCaseBody.getUrl();
        // Adding a scheme lets java.net.URL split the value: for "TWAMP_TESTS_START/12" the host
        // "TWAMP_TESTS_START" becomes urlCode and "/12" becomes file.
        String composedUrl = String.format(Locale.ROOT, "http://%s", rawUrl);
        String urlCode;
        String file;
        try {
            URL url = new URL(composedUrl);
            urlCode = url.getHost();
            final String path = url.getPath();
            file = url.getFile();
            if (!StringUtils.isEmpty(path)) {
                // The text after the leading slash must be all digits: "/12" passes, while "/a1"
                // or a bare "/" throws.
                final boolean isNumberOrUuid = StringUtils.isNumeric(path.substring(1));
                if (!isNumberOrUuid) {
                    LOG.error("illegal request path {} url is {}" , path , rawUrl);
                    throw new ServiceException("illegal request path " + path + ", url is " + rawUrl);
                }
            }
        } catch (MalformedURLException e) {
            LOG.error("illegal request url {}" , rawUrl);
            throw new ServiceException("illegal request url  " + rawUrl, e);
        }
        LOG.warn("urlCode: {}, file: {}" , urlCode , file);
        Map<String,Map<String,String>> testCaseNbiWhiteList = null;
        // When the file is absent, the whitelist stays null and the request falls through to the
        // error response at the end.
        File testFile = new File(TESTCASE_WHITE_LIST);
        if (testFile.isFile()) {
            testCaseNbiWhiteList = JsonUtil.fromFile(testFile,
                    new TypeReference<Map<String,Map<String,String>>>(){
                    });
        }
        TestCaseMessage.MethodEnum httpMethod = testCaseBody.getMethod();
        // PM mode is enabled on the network elements before the request is checked against the
        // whitelist and forwarded.
        if (httpMethod != null && urlCode != null && null != testCaseNbiWhiteList) {
            doeEnableY1731PmMode(testCaseBody,urlCode,context);
            RestfulResponse response = null;
            try {
                response = getResult(testCaseBody,file,urlCode,testCaseNbiWhiteList,httpMethod);
                // Logging happens only after getResult returns, and a non-200 response still
                // counts as success because getResult does not throw for it.
                writeOpenapiLog(context, testCaseBody, true, testCaseNbiWhiteList);
            } catch (ServiceException e) {
                writeOpenapiLog(context, testCaseBody, false, testCaseNbiWhiteList);
                throw e;
            }
            String result = com.huawei.sqm.util.JsonUtil.toJsonString(response);
            LOG.warn("Instance Monitor operation service response ");
            return result;
        }
        // This path returns a normal JSON string holding the message, not a ServiceException.
        LOG.error("parameter method or url is empty");
        RestfulResponse response = new RestfulResponse();
        response.setResponseJson("parameter method and url can't be empty ");
        return com.huawei.sqm.util.JsonUtil.toJsonString(response);
    }
    //添加Y1731性能实例时，为相关网元开启Y1731 PM模式
    private void doeEnableY1731PmMode(TestCaseMessage testCaseBody,String urlCode,HttpContext context){
        // Runs only for the add-performance-instance code. The payload is parsed as a list of
        // resources, and their network element UUIDs are collected into a set. PM mode is then
        // enabled once per distinct UUID, with the caller's user name and login address.
        if (!"Y1731_ADD_PERF_INSTANCE".equals(urlCode)){
            return;
        }
        String userName = HttpContextUtil.getUserName(context);
        String loginAddress = HttpContextUtil.getLoginAddress(context);
        List<UpperLayerResInfo> ress = (List<UpperLayerResInfo>)JsonUtil
                .fromJson(testCaseBody.getPayload(), "{0}<{1}>", new Class[] {List.class, UpperLayerResInfo.class});
        Set<String> commonuuids = ress.stream().map(UpperLayerResInfo::getNeEmsUuid)
                .collect(Collectors.toSet());
        CommonUtil.enableY1731PmMode(commonuuids,"commonuuid",userName,loginAddress);
    }

    /**
     * 写openapi操作日志
     */
    private void writeOpenapiLog(HttpContext context, TestCaseMessage testCaseBody, boolean isSuccess,
        Map<String,Map<String,String>> testCaseNbiWhiteList) {
        LOG.info("write OpenApi log");
        // GET calls are never logged, and an unrecognized url family also returns without logging.
        String method = testCaseBody.getMethod().name();
        if ("GET".equals(method)) {
            return;
        }
        String actionDetail = null;
        String actionName = null;
        String url = testCaseBody.getUrl();
        // The first "_" token picks the family, for example "Y1731" in "Y1731_ADD_MD". The
        // character array lets twampUrlCheck read a fixed position of the same string.
        String[] urlSplit = url.split("_");
        char[] urlToChar = testCaseBody.getUrl().toCharArray();
        String urlType = urlSplit[0];
        Locale loc = ResourceUtil.getRequestLocale();
        switch (urlType) {
            case Y1731:
                actionName = "OpenAPI对Y1731操作";
                actionDetail = urlCheck(urlSplit);
                break;
            case TWAMP:
                actionName = "OpenAPI对TWAMP操作";
                actionDetail = twampUrlCheck(urlSplit, urlToChar);
                break;
            case IFIT:
                // iFIT operations are looked up by the whole raw url, and the log action name and
                // detail come from localized resources.
                if (!IfitConstants.getOperationDetailMap().containsKey(url)) {
                    return;
                }
                actionName = ResourceUtil.getMessage("com.huawei.srv6.ifit.operatioNname", loc);
                actionDetail = ResourceUtil.getMessage(IfitConstants.getOperationDetailMap().get(url), loc);
                break;
            default:
                return;
        }
        
        // A method with no whitelist entry gives an empty map, so the inversion below produces an
        // empty map.
        Map<String, String> name2UrlKeyValue = testCaseNbiWhiteList.getOrDefault(method, Collections.emptyMap());
        
        // Inverts URL template to url code for the log line. When two codes share a template, the
        // merge function keeps the later entry.
        Map<String, String> url2NameKeyValue = name2UrlKeyValue.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (k,v)->v));
        LOG.error("whiteList:{}",JsonUtil.toJson(url2NameKeyValue));
        // Hands off to the thread pool, so this returns before the log is written.
        OperationLogUtil.excuteThread(actionName,actionDetail,context,isSuccess);
    }

    /**
     * Maps the second and third url tokens to a fixed description using exact string matches. For
     * example, "Y1731_ADD_MEP" gives the MEP add text. Any unmatched second token falls to the
     * stop text, and an ADD with an unknown third token falls to the PERF text.
     */
    private String urlCheck(String[] urlSplit) {
        LOG.info("check url from testcase body");
        String actionDetail;
        // An ADD url needs at least three tokens, because the third is read without a length
        // check.
        if ("ADD".equals(urlSplit[1])) {
            if ("MD".equals(urlSplit[2])) {
                actionDetail = "Y1731添加MD";
            } else if ("MA".equals(urlSplit[2])) {
                actionDetail = "Y1731添加MA";
            } else if ("MEP".equals(urlSplit[2])) {
                actionDetail = "Y1731添加MEP";
            } else if ("RMEP".equals(urlSplit[2])) {
                actionDetail = "Y1731添加RMEP";
            } else if ("MEASURE".equals(urlSplit[2])) {
                actionDetail = "Y1731添加MEASURE";
            } else {
                actionDetail = "Y1731添加PERF";
            }
        } else if ("DELETE".equals(urlSplit[1])) {
            actionDetail = "删除Y1731 OAM测试例";
        } else if ("DELETE:/300".equals(urlSplit[1])) {
            actionDetail = "删除Y1731测试例";
        } else if ("START".equals(urlSplit[1])) {
            actionDetail = "启动Y1731 OAM测试例";
        } else if ("ENABLE".equals(urlSplit[1])) {
            actionDetail = "启动Y1731 MEASURE";
        } else {
            actionDetail = "停止Y1731测试例";
        }
        return actionDetail;
    }

    /**
     * Returns null when the second token is not CREATE, TESTS or DELETE. In that case the log
     * entry has no detail.
     */
    private String twampUrlCheck(String[] urlSplit, char[] urlToChar) {
        LOG.info("check url from testcase body");
        String actionDetail = null;
        if ("CREATE".equals(urlSplit[1])) {
            if ("SRC".equals(urlSplit[POS])) {
                actionDetail = "创建TWAMP SRC测试例";
            } else {
                actionDetail = "创建TWAMP反射端";
            }
        } else if ("TESTS".equals(urlSplit[1])) {
            // Start and stop are told apart by one character: "TWAMP_TESTS_START" has 'A' at index
            // 14, so it means start, while "TWAMP_TESTS_STOP" has 'O', so it means stop.
            if (urlToChar[POS1] == 'A') {
                actionDetail = "启动TWAMP测试例";
            } else {
                actionDetail = "停止TWAMP测试例";
            }
        } else if ("DELETE".equals(urlSplit[1])) {
            if ("SRC".equals(urlSplit[POS])) {
                actionDetail = "删除TWAMP SRC测试例";
            } else {
                actionDetail = "删除TWAMP反射端";
            }
        }
        return actionDetail;
    }

    /**
     * Builds the target URL from the whitelist template, the request path and the placeholder
     * values. It sets content headers and sends the call, and it throws 400 when the method/code
     * pair is not whitelisted or a value is unacceptable.
     */
    private RestfulResponse getResult(TestCaseMessage testCaseBody,String file,String urlCode,Map<String,Map<String,String>> testCaseNbiWhiteList,
        TestCaseMessage.MethodEnum httpMethod) throws ServiceException {
        LOG.info("get operation result");
        String method = httpMethod.name();
        // Both the method and the url code must be listed; an unknown code under a known method is
        // rejected the same way.
        if (testCaseNbiWhiteList.containsKey(method) && testCaseNbiWhiteList.get(method).containsKey(urlCode)) {
            Map<String,String> whiteList = testCaseNbiWhiteList.get(method);
            // The file part is appended after the template, for example "/rest/x/{id}" plus "/12"
            // gives "/rest/x/{id}/12".
            String finalUrl = whiteList.get(urlCode) + file;
            for (Map.Entry<String,String> param : testCaseBody.getValues().entrySet()) {
                // Values are limited to word characters and hyphens, so "abc-1" passes, while
                // null, an empty string, "a/b" or "a?b" fail with 400.
                if (param.getValue() == null || !param.getValue().matches("(\\w|-)+")) {
                    LOG.error("illegal request path parameter, url is {}, key is {}, value is {}",
                        finalUrl, param.getKey(), param.getValue());
                    ServiceException e = new ServiceException();
                    e.setHttpCode(400);
                    throw e;
                }
                // Each "{key}" occurrence is replaced, so values {id: "abc-1"} turn
                // "/rest/x/{id}/12" into "/rest/x/abc-1/12". Placeholders with no matching value
                // are left as they are.
                finalUrl = finalUrl.replace(String.format(Locale.ROOT, "{%s}", param.getKey()), param.getValue());
            }
            TestCaseMessage.FormatEnum format = testCaseBody.getFormat();
            RestfulParametes restfulParametes = new RestfulParametes();
            // XML and JSON set matching Content-Type and Accept headers; any other format sends no
            // content headers.
            switch (format) {
                case xml:
                    restfulParametes.putHttpContextHeader("Content-Type".toLowerCase(Locale.ENGLISH),
                        "application/xml");
                    restfulParametes.putHttpContextHeader("Accept".toLowerCase(Locale.ENGLISH), "application/xml");
                    break;
                case json:
                    restfulParametes.putHttpContextHeader("Content-Type".toLowerCase(Locale.ENGLISH),
                        "application/json");
                    restfulParametes.putHttpContextHeader("Accept".toLowerCase(Locale.ENGLISH), "application/json");
                    break;
                default:
                    break;
            }
            RestfulResponse response = getResponse(httpMethod,finalUrl,testCaseBody,restfulParametes);
            // A non-200 response is only logged and still returned to the caller.
            if (!isRestfulRspOK(finalUrl, response)) {
                LOG.error("Response from perfInventory Not OK URL : {}", finalUrl);
            }
            return response;
        }
        LOG.error("illegal request method {}, url is {}", method, urlCode );
        ServiceException e = new ServiceException();
        e.setHttpCode(400);
        throw e;
    }

    /**
     * Sends the call with the fixed timeout. Only POST and PUT send the payload as the raw body,
     * and a method outside the four cases returns null.
     */
    private RestfulResponse getResponse(TestCaseMessage.MethodEnum httpMethod,String finalUrl,TestCaseMessage testCaseBody,RestfulParametes restfulParametes) throws ServiceException {
        LOG.info("get operation response");
        RestfulResponse response = null;
        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(TMOUT_TIME);
        switch (httpMethod) {
            case GET:
                response = RestfulProxy.get(finalUrl, restfulParametes,restfulOptions);
                break;
            case POST:
                String monitorRequest = testCaseBody.getPayload();
                restfulParametes.setRawData(monitorRequest);
                response = RestfulProxy.post(finalUrl, restfulParametes, restfulOptions);
                break;
            case DELETE:
                response = RestfulProxy.delete(finalUrl, restfulParametes, restfulOptions);
                break;
            case PUT:
                monitorRequest = testCaseBody.getPayload();
                restfulParametes.setRawData(monitorRequest);
                response = RestfulProxy.put(finalUrl, restfulParametes, restfulOptions);
                break;
            default:
                break;
        }
        return response;
    }

    /**
     * 检查返回结果http code
     *
     * @param rsp RESTFull响应结果
     * @return 是否成功
     */
    public boolean isRestfulRspOK(String uri, RestfulResponse rsp) {
        if (null == rsp) {
            LOG.error("Invalid arg input, rsp is null");
            return false;
        }
        // Only exactly 200 counts as success, so other 2xx codes such as 201 or 204 are logged as
        // failures.
        if (200 == rsp.getStatus()) {
            return true;
        }
        LOG.error("call {} failed http code: {} response content: {}", uri, rsp.getStatus(), rsp.getResponseContent());
        return false;
    }
}
