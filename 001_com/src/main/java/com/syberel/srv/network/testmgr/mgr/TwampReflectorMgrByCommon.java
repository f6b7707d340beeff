/*
 * Deploys and removes TWAMP reflectors on third-party devices through a controller's RESTCONF
 * transaction REST calls, and keeps one database row per reflector. Both deployReflector entry
 * points build or fill a TwampTestReflector, look up matching rows, and then either create it
 * (persist a row, allocate a responder id, push the configuration) or delete it (push the removal,
 * then drop the row and release the id). Each push runs three REST calls in order: open a
 * transaction, send the PUT or DELETE inside it, then commit it. The caller's handler is wrapped
 * so that a failed create marks the row as failed and a successful delete removes the row before
 * the caller hears the result. Per-product URL suffixes and JSON templates come from a file read
 * at startup, and responder ids already in use are reloaded from the database when the mysql
 * dependency callback fires.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.platform.DependencyCallback;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.NumAllotter;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;
import com.syberel.srv.network.testmgr.vo.ThirdPartyReflectorInfo;
import com.syberel.srv.network.testmgr.vo.ThirdPartyReflectorInfoMap;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import lombok.Data;
import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

@Data
public class TwampReflectorMgrByCommon implements TwampReflectorMgr, DependencyCallback {

    /**
     * Map默认初始容量
     */
    public static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

    public static final int HTTP_OK = 200;

    @Getter
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampReflectorMgrByCommon.class);

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String ACCEPT_TYPE = "Accept-Type";

    private static final String HEADER = "application/json";

    private static final String COMMON_UUID = "commonuuid";

    private static final String PRODUCT_TYPE = "productName";

    private static final String APPLY_TRANSACTION_URL = "/restconf/operations/huawei-ac-restconf-transactions:create";

    private static final String COMMIT_TRANSACTION_URL = "/restconf/operations/huawei-ac-restconf-transactions:commit";

    private static final String DEPLOY_REFLECTOR_URL = "/restconf/v1/data/huawei-ac-nes:inventory-cfg/nes/ne/";

    /**
     * Hands out responder ids per device id (localId). callback marks ids already stored in rows
     * as used, create takes the next one and deleteFromDB gives it back.
     */
    private final NumAllotter reflectorAllotter = new NumAllotter();

    @Autowired
    private GenericDao dao;

    @Autowired
    private MyBatisDao myBatisDao;

    @Autowired
    private DependencyMicroServiceCheckService dependencyMSCS;

    /**
     * Maps a device product name to its URL suffixes and JSON template. It is empty when the
     * support file cannot be read, and then every push fails in sendDeployReqToCommon as an
     * unsupported device.
     */
    private Map<String, ThirdPartyReflectorInfo> thirdPartyInfoMap;

    private String supportThirdPartyFilePath;

    @PostConstruct
    public void ini() {
        loadThirdPartyInfoFile();
        try {
            dependencyMSCS.addCheckUrl("mysql-dependency", this);
        } catch (ServiceException e) {
            LOGGER.error("add Check URL Failed", e);
        }
    }

    private void loadThirdPartyInfoFile() {
        String filePath = DefaultEnvUtil.getAppRoot();
        // Guarantees exactly one separator between the app root and the relative file path, e.g.
        // "/opt/app" plus "cfg/x.json" gives "/opt/app/cfg/x.json".
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }
        filePath += supportThirdPartyFilePath;
        try {
            String json = FileUtils.readFileToString(new File(filePath), StandardCharsets.UTF_8);
            LOGGER.warn("Support ThirdPartyReflectorInfo is {}.", json);
            // The file holds a wrapper object whose map field becomes the lookup table; only
            // IOException is caught here.
            thirdPartyInfoMap = JsonUtil.fromJson(json, ThirdPartyReflectorInfoMap.class).getThirdPartyReflectorInfoMap();
        } catch (IOException e) {
            LOGGER.error("loadThirdPartyInfoFile error");
            thirdPartyInfoMap = Collections.EMPTY_MAP;
        }
    }

    @Override
    public boolean callback(String name) {
        try {
            TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
            List<Map<String, Object>> sessions = mapper.getResponderIdFromReflector();
            for (Map<String, Object> objs : sessions) {
                String localId = (String) objs.get("localId");
                // The column value must be an Integer; any other type fails the cast and a null
                // fails the unboxing.
                int responderId = (int) objs.get("responderId");
                reflectorAllotter.setUsedNum(localId, responderId);
                LOGGER.info("responderId has used,localId :{} responderId: {}", localId, responderId);
            }
        } catch (DataAccessException e) {
            LOGGER.error("excuse sql error , init db failed", e);
            return false;
        }
        return true;
    }


    @Override
    public void deployReflector(TwampTest test, EnumDeployType deployType, OperResultHandler handler) {
        LOGGER.error("test is: {}", JsonUtil.toJson(test));
        LOGGER.error("deployType is: {}", deployType.name());
        String targetDevId = test.getTargetDeviceId();
        TwampTestExt ext = test.getTestExt();
        TwampTestReflector reflector = convert(test, ext, targetDevId);
        List<TwampTestReflector> existReflectors = getExistReflectors(reflector);
        LOGGER.error("reflector is: {}", JsonUtil.toJson(reflector));
        LOGGER.error("existReflectors is: {}", JsonUtil.toJson(existReflectors));
        // Any deploy type other than CREATE takes the removal path.
        if (deployType == EnumDeployType.CREATE) {
            OperResultHandler responseHandler = getResponseHandler(deployType, handler, reflector);
            create(responseHandler, reflector, existReflectors);
            return;
        }
        // Nothing to remove counts as success, and the caller's own handler is used because there
        // is no row to clean up.
        if (CollectionUtils.isEmpty(existReflectors)) {
            LOGGER.error("the twampReflector does not exist");
            handler.handle(new OperationResult(true, ""));
            return;
        }
        // Copying the stored id and responder id lets the DELETE wrapper remove the right row and
        // release the right number.
        reflector.setId(existReflectors.get(0).getId());
        reflector.setResponderId(existReflectors.get(0).getResponderId());
        OperResultHandler responseHandler = getResponseHandler(deployType, handler, reflector);
        delete(responseHandler, existReflectors);
    }

    @Override
    public void deployReflector(TwampTestReflector reflector, EnumDeployType deployType, OperResultHandler handler) {
        LOGGER.warn("reflector is: {}", JsonUtil.toJson(reflector));
        LOGGER.warn("deployType is: {}", deployType.name());
        try {
            TwampAuxilyUtil.fillTwampReflectorForSuper(deployType, reflector);
        } catch (ServiceException e) {
            LOGGER.error("fillTwampReflectorForSuper failed", e);
            handler.handle(new OperationResult(false, e.getMessage(), reflector));
            return;
        }
        List<TwampTestReflector> existReflectors = getExistReflectors(reflector);
        LOGGER.warn("existReflectors is: {}", JsonUtil.toJson(existReflectors));
        if (deployType == EnumDeployType.CREATE) {
            OperResultHandler responseHandler = getResponseHandler(deployType, handler, reflector);
            create(responseHandler, reflector, existReflectors);
            return;
        }
        if (CollectionUtils.isEmpty(existReflectors)) {
            LOGGER.error("the twampReflector does not exist");
            handler.handle(new OperationResult(true, ""));
            return;
        }
        reflector.setId(existReflectors.get(0).getId());
        reflector.setResponderId(existReflectors.get(0).getResponderId());
        OperResultHandler responseHandler = getResponseHandler(deployType, handler, reflector);
        delete(responseHandler, existReflectors);
    }

    /**
     * With matching rows present, nothing new is persisted or pushed, and the outcome depends on
     * the stored rows' status. Otherwise the row is saved as "success" before the push, so the
     * CREATE wrapper can later update that same row to "fail" by id if the push fails.
     */
    private void create(OperResultHandler handler, TwampTestReflector reflector, List<TwampTestReflector> existReflectors) {
        if (!existReflectors.isEmpty()) {
            processWhenExistRepeat(handler, existReflectors);
            reflector.setId(existReflectors.get(0).getId());
            return;
        }
        reflector.setDeployStatus("success");
        // The responder id must be set before deployToCommon, because it fills placeholder {0} of
        // the device template.
        int responderId = reflectorAllotter.getNextNum(reflector.getLocalId());
        reflector.setResponderId(responderId);
        reflector.setIPAddressTypes();
        reflector.setOwnerId(TwampAuxilyUtil.getOwnerId(reflector.getSimplestNorthTestcaseId(), reflector.getOwnerId()));
        // Persisting before the REST push means a row exists even when the push fails; the wrapper
        // then only flips its status.
        dao.persist(reflector);
        deployToCommon(handler, EnumDeployType.CREATE, reflector);
    }

    /**
     * Only the first matching row is handled. A row that was never deployed successfully has
     * nothing on the device, so only its database cleanup runs.
     */
    private void delete(OperResultHandler handler, List<TwampTestReflector> existReflectors) {
        LOGGER.error("existReflectors is {}", JsonUtil.toJson(existReflectors));
        if (CollectionUtils.isEmpty(existReflectors)) {
            LOGGER.info("the twampReflector does not exists");
            return;
        }
        TwampTestReflector reflector = existReflectors.get(0);
        if ("success".equalsIgnoreCase(reflector.getDeployStatus())) {
            deployToCommon(handler, EnumDeployType.DELETE, reflector);
            LOGGER.error("delete configuration of reflector");
        } else {
            // The DELETE response handler removes the row and releases its id on success.
            handler.handle(new OperationResult(true, ""));
        }
    }

    /**
     * Any stored row with status "success" makes the repeated create a success. Otherwise the
     * failure carries the last row, e.g. rows [fail, success] succeed at the second, while [fail,
     * fail] report the second row.
     */
    private void processWhenExistRepeat(OperResultHandler handler, List<TwampTestReflector> existReflectors) {
        TwampTestReflector existReflector = null;
        for (TwampTestReflector r : existReflectors) {
            existReflector = r;
            if ("success".equals(r.getDeployStatus())) {
                LOGGER.warn("exist deploy success TwampTestReflector. {}", r);
                handler.handle(new OperationResult(true, ""));
                return;
            }
        }
        LOGGER.error("exist deploy fail TwampTestReflector. {}", existReflector);
        handler.handle(new OperationResult(false, "sqm.srv.network.deployReflector.ems.existFailReflector", existReflector));
    }

    /**
     * Calls the handler exactly once: with the first step's failure key, or with success after the
     * commit. A failure after the transaction is opened leaves that transaction uncommitted here.
     */
    private void deployToCommon(OperResultHandler handler, EnumDeployType deployType, TwampTestReflector reflector) {
        String resTransId = applyForTransactionFromCommon();
        if (StringUtils.isEmpty(resTransId)) {
            LOGGER.error("ApplyForTransactionFromCommon Failed!");
            handler.handle(new OperationResult(false,
                    "sqm.srv.network.deployReflector.ThirdPartyDevice.applyTransactionFailed", reflector));
            return;
        }
        boolean deployResultFlag = sendDeployReqToCommon(deployType, reflector, resTransId);
        if (!deployResultFlag) {
            LOGGER.error("SendDeployReqToCommon Failed!");
            handler.handle(new OperationResult(false,
                    "sqm.srv.network.deployReflector.ThirdPartyDevice.deployToCommonFailed", reflector));
            return;
        }
        boolean commitResultFlag = commitTransaction(resTransId);
        if (!commitResultFlag) {
            LOGGER.error("commitTransaction Failed!");
            handler.handle(new OperationResult(false,
                    "sqm.srv.network.deployReflector.ThirdPartyDevice.commitTransactionFailed", reflector));
            return;
        }
        LOGGER.warn("commitTransaction Success!");
        handler.handle(new OperationResult(true, ""));
    }

    /**
     * Sends the trans-id with no-network and force both false. Success requires HTTP 200 and a
     * body whose output object holds a true boolean "result"; a thrown ServiceException gives
     * false.
     */
    private boolean commitTransaction(String resTransId) {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader(CONTENT_TYPE, HEADER);
        restfulParametes.putHttpContextHeader(ACCEPT_TYPE, HEADER);
        Map<String, Object> rawContent = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        rawContent.put("trans-id", resTransId);
        rawContent.put("no-network", false);
        rawContent.put("force", false);
        Map<String, Map<String, Object>> rawBody = new HashMap<>();
        rawBody.put("huawei-ac-restconf-transactions:input", rawContent);
        LOGGER.warn("CommitTransaction rawBody is {}", JsonUtil.toJson(rawBody));
        restfulParametes.setRawData(JsonUtil.toJson(rawBody));
        RestfulResponse response = null;
        boolean commitResultFlag = false;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).post(COMMIT_TRANSACTION_URL, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("CommitTransaction ServiceException Error", e);
            return commitResultFlag;
        }
        LOGGER.warn("CommitTransaction trans-id is {}, RestResponse is {}", resTransId,
                com.huawei.sqm.util.JsonUtil.toJsonString(response));
        if (response != null && response.getStatus() == HTTP_OK) {
            Map<String, Map<String, Boolean>> responseResult =
                    JsonUtil.fromJson(response.getResponseContent(), "{0}<{1},{2}<{3},{4}>>", Map.class, String.class, Map.class, String.class, Boolean.class);
            commitResultFlag = responseResult.get("huawei-ac-restconf-transactions:output").get("result");
        }
        return commitResultFlag;
    }

    /**
     * Finds the device's common uuid and product name, picks that product's info and fills its
     * JSON template. CREATE is a PUT to base + commonuuid + specialURLC. DELETE goes to base +
     * commonuuid + specialURLD + "/" + responderId, e.g. responder 7 ends in ".../7". Only HTTP
     * 200 counts as success.
     */
    private boolean sendDeployReqToCommon(EnumDeployType deployType, TwampTestReflector reflector, String transId) {
        Map<String, String> neInfo = getNeInfo(reflector.getLocalId());
        String productName = neInfo.get(PRODUCT_TYPE);
        // A device whose product is not listed in the support file, or whose inventory lookup
        // returned nothing, stops here with false.
        ThirdPartyReflectorInfo thirdPartyReflectorInfo = thirdPartyInfoMap.get(productName);
        if (null == thirdPartyReflectorInfo) {
            LOGGER.error("This type of device is not supported for the time being.");
            return Boolean.FALSE;
        }
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader(CONTENT_TYPE, HEADER);
        restfulParametes.putHttpContextHeader(ACCEPT_TYPE, HEADER);
        // Ties this request to the transaction opened by applyForTransactionFromCommon.
        restfulParametes.put("restconf-transaction-id", transId);
        restfulParametes.setRawData(convertThirdPartyReflector(thirdPartyReflectorInfo, reflector));
        RestfulResponse response = null;
        // The same builder is reused in the log line below, so that line shows the URL actually
        // called.
        StringBuffer sb = new StringBuffer(DEPLOY_REFLECTOR_URL);
        try {
            if (EnumDeployType.CREATE == deployType) {
                response = new RestAdapter(RestfulBackendProxy.getRestful()).put(
                        sb.append(neInfo.get(COMMON_UUID)).append(thirdPartyReflectorInfo.getSpecialURLC()).toString(),
                        restfulParametes);
            } else {
                String delUrl = sb.append(neInfo.get(COMMON_UUID)).append(thirdPartyReflectorInfo.getSpecialURLD()).append("/").append(reflector.getResponderId()).toString();
                LOGGER.error("url is: {}", delUrl);
                response = new RestAdapter(RestfulBackendProxy.getRestful()).delete(delUrl, restfulParametes);
            }
        } catch (ServiceException e) {
            // The exception is only logged; response stays null and the method returns false.
            LOGGER.error("sendDeployReqToCommon error", e);
        }
        LOGGER.error("SendDeployReqToCommon transId is {}, deployType is {}, URL is {}, RestResponse is {}", transId, deployType.name(), sb.toString(),
                com.huawei.sqm.util.JsonUtil.toJsonString(response));
        return (null != response && HTTP_OK == response.getStatus()) ? Boolean.TRUE : Boolean.FALSE;

    }

    /**
     * Posts with headers only and reads "trans-id" from the output object of a 200 response. Any
     * failure returns the empty string, which deployToCommon checks with isEmpty.
     */
    private String applyForTransactionFromCommon() {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader(CONTENT_TYPE, HEADER);
        restfulParametes.putHttpContextHeader(ACCEPT_TYPE, HEADER);
        String transID = "";
        RestfulResponse response = null;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).post(APPLY_TRANSACTION_URL, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("ApplyForTransactionFromCommon ServiceException Error", e);
        }
        LOGGER.warn("ApplyForTransactionFromCommon RestResponse is {}", com.huawei.sqm.util.JsonUtil.toJsonString(response));
        if (response != null && response.getStatus() == HTTP_OK) {
            Map<String, Map<String, String>> retMap =
                    JsonUtil.fromJson(response.getResponseContent(), "{0}<{1},{2}<{3},{4}>>", Map.class, String.class, Map.class, String.class, String.class);
            transID = retMap.get("huawei-ac-restconf-transactions:output").get("trans-id");
        }
        return transID;
    }

    /**
     * Queries inventory for the NE whose uuid is localId, asking for its common uuid and product
     * name, and uses the first row. No row gives an empty map, and a ServiceException gives the
     * immutable empty map, so callers get null for both keys.
     */
    private Map<String, String> getNeInfo(String localId) {
        try {
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put("uuid", localId);
            List<String> dsrcIDList = new ArrayList<>();
            List<Map<String, Object>> invs = CommonInvUtils.getGPInvWithException("NE", "uuid,commonuuid,productName", queryParam, dsrcIDList);
            Map<String, String> uuidMap = new HashMap<>();
            if (invs.isEmpty()) {
                LOGGER.error("Search Content is None, uuid is {}", localId);
            } else {
                Map<String, Object> inv = invs.get(0);
                String commonuuid = inv.get(COMMON_UUID).toString();
                String productName = inv.get(PRODUCT_TYPE).toString();
                uuidMap.put(COMMON_UUID, commonuuid);
                uuidMap.put(PRODUCT_TYPE, productName);
            }
            return uuidMap;
        } catch (ServiceException e) {
            LOGGER.error("getCommonUuid error", e);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Argument order fixes the template placeholders: {0} responderId, {1} localIp, {2} localPort,
     * {3} remoteIp, {4} remotePort, {5} vpn, {6} ifIndex.
     */
    private String convertThirdPartyReflector(ThirdPartyReflectorInfo thirdPartyReflectorInfo, TwampTestReflector reflector) {
        return generateReflectorEntity(thirdPartyReflectorInfo.getReflectorEntity(), reflector.getResponderId(),
                reflector.getLocalIp(), reflector.getLocalPort(), reflector.getRemoteIp(), reflector.getRemotePort(),
                reflector.getVpn(), reflector.getIfIndex());
    }

    /**
     * Replaces each "{i}" with the i-th argument's toString, skipping null arguments, and then
     * strips template entries whose placeholder stayed unfilled.
     */
    public String generateReflectorEntity(String reflectorEntity, Object... msgArgs) {
        String reflectorEntityStr = reflectorEntity;
        LOGGER.warn("[1]ReflectorEntityStr is {}", reflectorEntityStr);
        Pattern p = null;
        Matcher m = null;
        if (null != msgArgs && 0 != msgArgs.length) {
            for (int i = 0; i < msgArgs.length; i++) {
                p = Pattern.compile("(\\{" + i + "\\})");
                m = p.matcher(reflectorEntityStr);
                LOGGER.warn("i is {}, msgArgs is {}", i, msgArgs[i]);
                // A null argument leaves its "{i}" in place so that the cleanup pattern below can
                // remove the whole entry.
                if (m.find() &&  null != msgArgs[i]) {
                    reflectorEntityStr = m.replaceAll(msgArgs[i].toString());
                }
            }
        }
        LOGGER.warn("[2]ReflectorEntityStr is {}", reflectorEntityStr);
        // drop the entries whose placeholders were left unfilled
        p = Pattern.compile("(\\,\"[a-zA-Z]{0,}\"\\:\"\\{\\d+\\}\")");
        m = p.matcher(reflectorEntityStr);
        if (m.find()) {
            reflectorEntityStr = m.replaceAll("");
        }
        LOGGER.warn("[3]ReflectorEntityStr is {}", reflectorEntityStr);
        return reflectorEntityStr;
    }

    /**
     * The test's target device becomes the reflector's local side and its source becomes the
     * remote side, so the local port is the reflector port and the remote port is the sender's UDP
     * port.
     */
    private TwampTestReflector convert(TwampTest test, TwampTestExt ext, String targetDevId) {
        TwampTestReflector reflector = new TwampTestReflector();
        reflector.setLocalIp(test.getTargetAddress());
        reflector.setLocalPort(ext.getReflectorPort());
        reflector.setRemoteIp(test.getSourceAddress());
        reflector.setRemotePort(ext.getSrcUdpPort());
        reflector.setInfName(ext.getTargetDeviceIfName());
        reflector.setVpn(ext.getTargetVpn());
        reflector.setTargetDeviceType(test.getTargetDeviceType().toString());
        reflector.setLocalName(test.getTargetName());
        reflector.setLocalId(targetDevId);
        reflector.setSimplestNorthTestcaseId(test.getSimplestNorthTestcaseId());
        reflector.setOwnerId(TwampAuxilyUtil.getOwnerId(test.getSimplestNorthTestcaseId(), test.getOwnerId()));
        return reflector;
    }


    /**
     * A reflector is identified by device id, local IP and port, and remote IP and port, plus the
     * vpn. A null vpn needs isNull, because a SQL equality against null matches no rows.
     */
    private List<TwampTestReflector> getExistReflectors(TwampTestReflector reflector) {
        LOGGER.error("localid is: {}", reflector.getLocalId());
        LOGGER.error("localIp is: {}", reflector.getLocalPort());
        LOGGER.error("remoteIp is: {}", reflector.getRemoteIp());
        LOGGER.error("remotePort is: {}", reflector.getRemotePort());
        return dao.findByCriteria(TwampTestReflector.class,
                Restrictions.equal("localId", reflector.getLocalId()),
                Restrictions.equal("localPort", reflector.getLocalPort()),
                Restrictions.equal("localIp", reflector.getLocalIp()),
                Restrictions.equal("remoteIp", reflector.getRemoteIp()),
                Restrictions.equal("remotePort", reflector.getRemotePort()),
                reflector.getVpn() == null ? Restrictions.isNull("vpn") : Restrictions.equal("vpn", reflector.getVpn()));
    }

    /**
     * The reflector must carry its row id, since the update is made by id; the row and its
     * responder id are kept.
     */
    private void setReflectorStatusToDB(TwampTestReflector reflector) {
        reflector.setDeployStatus("fail");
        dao.updateById(reflector);
    }

    /**
     * Removes the row and returns its responder id to the allotter for that device, so the number
     * can be handed out again.
     */
    private void deleteFromDB(TwampTestReflector reflector) {
        dao.remove(TwampTestReflector.class, reflector.getId());
        reflectorAllotter.releaseNum(reflector.getLocalId(), reflector.getResponderId());
    }

    /**
     * The wrapper's finally block passes the result to the caller even when the database step
     * throws; that exception still propagates after the caller's handler has run.
     */
    private OperResultHandler getResponseHandler(EnumDeployType deployType, OperResultHandler handler, TwampTestReflector reflector) {
        if (deployType == EnumDeployType.CREATE) {
            // For CREATE only a failure touches the database, marking the persisted row as "fail".
            return result -> {
                try{
                    if (!result.isSuccess()) {
                        setReflectorStatusToDB(reflector);
                    }
                }finally {
                    handler.handle(result);
                }
            };
        }
        // For the removal path only a success touches the database, deleting the row whose id was
        // copied in deployReflector and releasing its responder id.
        return result -> {
            try {
                if (result.isSuccess()) {
                    deleteFromDB(reflector);
                }
            } finally {
                handler.handle(result);
            }
        };
    }
}
