/*
 * Base for adaptors that rewrite TWAMP test requests and responses. processUrlCode URL-encodes an
 * id-list value and appends the owner-id parameter according to the operation keyword in the URL.
 * Subclasses supply processPayload and processResponse, and they use getDeviceIdByRmUID to turn
 * rmuid values into device uuids by posting to the inventory lookup endpoint. That lookup returns
 * the resolved uuid, the input unchanged when no uuid is resolved, or an empty string when the
 * call fails.
 */
package com.syberel.srv.ipran.testcase.adaptor;

import com.google.common.base.Strings;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.syberel.sqmipranservice.model.PayloadItem;
import com.syberel.srv.ipran.testcase.model.ErrorRmuidMap;
import com.syberel.srv.ipran.testcase.model.GetRmuidInput;
import com.syberel.srv.ipran.testcase.model.GetRmuidOutput;
import com.syberel.srv.ipran.testcase.model.RmuidUuidMap;
import com.syberel.srv.ipran.testcase.model.UuidPair;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

public abstract class DCTwampAdaptor {
    protected static final String OWNER_ID = "12345678901234567890";

    private static final Logger LOG = OssLogFactory.getLogger(DCTwampAdaptor.class);

    /**
     * Appended by processUrlCode after any encoding, so its own "=" is never percent-encoded.
     */
    private static final String OWNER_ID_STR = "ownerId=" + OWNER_ID;

    private static final String GET_UUID_BY_RMUID_URL = "/rest/nbiinventoryservice/v1/action/get-uuid-by-rmuid";

    private static final int NUM_100 = 100;

    private static final int NUM_TWO = 2;

    private static final int INDEX_ZERO = 0;

    private static final int INDEX_ONE = 1;

    public String processUrlCode(String url) {
        // URL-encode the part after "=" for id list parameters
        String strUrl = url;
        // Encoding runs before the owner parameter is appended; encoding afterwards would split on
        // the owner's "=" instead and drop or mangle the id value.
        if (strUrl.contains("idArray") || strUrl.contains("idList")) {
            strUrl = encode(strUrl, "=");
        }
        // Create URLs take ":?ownerId=…", while status URLs already carry a query string and so
        // take "&ownerId=…"; any other URL is returned with only the optional encoding.
        if (strUrl.contains("TWAMP_CREATE_SRC_TESTS") || strUrl.contains("TWAMP_CREATE_REFLECTOR")) {
            strUrl = strUrl.concat(":?").concat(OWNER_ID_STR);
        } else if (strUrl.contains("TWAMP_GET_SRC_TESTS_STATUS")) {
            strUrl = strUrl.concat("&").concat(OWNER_ID_STR);
        } else if (strUrl.contains("TWAMP_GET_REFLECTOR_STATUS")) {
            // The rename runs after encoding, which changed only the value and left the key text
            // intact.
            strUrl = strUrl.replace("idArray", "idLstJson");
            strUrl = strUrl.concat("&").concat(OWNER_ID_STR);
        } else {
            LOG.warn("strUrl :{}", strUrl);
        }
        return strUrl;
    }

    /**
     * Splits on the keyword and percent-encodes the second segment, e.g. "x?idArray=[1,2]" becomes
     * "x?idArray=%5B1%2C2%5D"; any text after a second occurrence of the keyword is not carried
     * into the result.
     */
    private String encode(String url, String keyWord) {
        String strUrl = url;
        try {
            String[] tmpArr = strUrl.split(keyWord);
            String encodeStr = URLEncoder.encode(tmpArr[INDEX_ONE], "UTF-8");
            strUrl = tmpArr[INDEX_ZERO].concat(keyWord).concat(encodeStr);
        } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncodingException", e);
        }
        return strUrl;
    }

    public abstract String processPayload(PayloadItem payloadItem);

    public abstract String processResponse(String url, RestfulResponse response);

    /**
     * Starts from the rmuid as the uuid, so a reply that has no match keeps the input value.
     */
    public String getDeviceIdByRmUID(String rmuid) {
        LOG.error("GetDeviceIdByRmUIDd begin");
        String uuid = rmuid;
        UuidPair uuidPair = new UuidPair();
        uuidPair.setUuid(uuid);
        GetRmuidInput getRmuidInput = new GetRmuidInput();
        getRmuidInput.getRmuidValues().add(rmuid);
        RestfulParametes parametes = new RestfulParametes();
        parametes.setRawData(JsonUtil.toJson(getRmuidInput));
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        LOG.error("get uuid url is:{}\nparams is: {} ", GET_UUID_BY_RMUID_URL, JsonUtil.toJson(parametes));
        RestfulResponse rsp = null;
        try {
            rsp = new RestAdapter(RestfulFactory.getRestInstance()).post(GET_UUID_BY_RMUID_URL, parametes);
            // Status / 100 == 2 accepts any 2xx code, e.g. 204 / 100 = 2; a null response only
            // logs a warning and falls through, returning the rmuid.
            if (null != rsp && !Strings.isNullOrEmpty(rsp.getResponseContent()) &&
                    (rsp.getStatus() / NUM_100) == NUM_TWO) {
                LOG.error("get uuid rsp is :{}", rsp.getResponseContent());
                genUuidFromRsp(rsp, rmuid, uuidPair);
            } else {
                if (rsp != null) {
                    // A non-null response that is not 2xx or has empty content is treated as a
                    // failure, and the catch returns "".
                    throw new ServiceException("other error info! please check response");
                }
                LOG.warn("rsp is empty!");
            }
            if (uuidPair == null) {
                throw new ServiceException("uuidPair is null");
            }
        } catch (ServiceException e) {
            LOG.error(e.getMessage());
            return "";
        }
        LOG.error("uuid pair is :{}", JsonUtil.toJson(uuidPair));
        return uuidPair.getUuid();
    }

    /**
     * Matches entries by exact rmuid; a successful mapping takes priority over an error entry, and
     * only the first match in either list is used. The error paths record a message but leave the
     * uuid as set by the caller.
     */
    private void genUuidFromRsp(RestfulResponse rsp, String rmuid, UuidPair uuidPair) {
        GetRmuidOutput getRmuidOutput = JsonUtil.fromJson(rsp.getResponseContent(), GetRmuidOutput.class);
        List<RmuidUuidMap> rmuidUuidMaps = getRmuidOutput.getRmuidUuidMaps().stream()
                .filter(map -> map.getRmuid().equals(rmuid)).collect(Collectors.toList());
        List<ErrorRmuidMap> errorRmuidMaps = getRmuidOutput.getErrorRmuidMaps().stream()
                .filter(map -> map.getRmuid().equals(rmuid)).collect(Collectors.toList());
        if (!rmuidUuidMaps.isEmpty()) {
            String uuid = rmuidUuidMaps.get(0).getUuid();
            uuidPair.setUuid(uuid);
        } else if (!errorRmuidMaps.isEmpty()) {
            ErrorRmuidMap errorRmuidMap = errorRmuidMaps.get(0);
            String errorMsg = "get uuid by rmuid failed ,rmuid:" + errorRmuidMap.getRmuid() + ",errorInfo:"
                    + errorRmuidMap.getErrorInfo();
            LOG.error(errorMsg);
            uuidPair.setErrorMsg(errorMsg);
        } else {
            LOG.error("get uuid failed");
            uuidPair.setErrorMsg("get uuid failed");
        }
    }
}
