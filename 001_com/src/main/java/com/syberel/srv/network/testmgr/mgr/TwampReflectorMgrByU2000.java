/*
 * Deploys and removes TWAMP reflectors on an element management system (EMS) over REST, and keeps
 * a database record and a per-device responder-ID pool in step with each deployment. Both
 * deployReflector variants look up duplicates by a six-field key, allocate or release a responder
 * ID in reflectorAllotter, and persist or delete the reflector row. They then call deploy, which
 * builds one TwampReflex request from inventory lookups, posts it, and reads back the EMS instance
 * ID. For a CREATE from a TwampTest, deploy passes that ID through ThreadLocalHolder to a wrapping
 * handler, which either links it to the test or rolls the row back. callback rebuilds the ID pool
 * from stored rows once the database dependency check succeeds.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.EnumTwampPeriod;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.network.u2kconnector.TwampReflex;
import com.huawei.sqm.platform.DependencyCallback;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.ems.U2KInfoUtil;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.util.I18nUtils;
import com.huawei.sqm.util.NumAllotter;
import com.huawei.sqm.util.SqmSSLUtil;
import com.huawei.sqm.util.ThreadLocalHolder;
import com.huawei.sqm.util.U2kInvUtils;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;
import com.utraffic.cbb.ems.adapter.util.EmsCommException;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

/**
 * 根据U2000部署
 */

public class TwampReflectorMgrByU2000 implements TwampReflectorMgr, DependencyCallback {
    /**
     * 日志句柄
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampReflectorMgrByU2000.class);

    /**
     * twamp响应端ID分配器
     */
    private final NumAllotter reflectorAllotter = new NumAllotter();

    /**
     * Holds the TwampTestReflector rows used for the duplicate lookup, for persisting on create
     * and for removal on delete.
     */
    @Autowired
    private GenericDao dao;

    /**
     * MyBatis DAO对象
     */
    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * 依赖服务检查
     */
    @Autowired
    private DependencyMicroServiceCheckService dependencyMSCS;

    /**
     * add dependency Check url
     */
    @PostConstruct
    public void ini() {
        // Registers this bean under the "mysql-dependency" check so that callback runs against the
        // database; a failure is only logged and startup continues.
        try {
            dependencyMSCS.addCheckUrl("mysql-dependency", this);
        } catch (ServiceException e) {
            LOGGER.error("add Check URL Failed", e);
        }
    }

    /**
     * Marks every responder ID already stored per local NE as used, so getNextNum cannot hand out
     * an ID that a persisted reflector holds. Returns true on success and false only on
     * DataAccessException; other exceptions, such as a failed (int) cast of responderId,
     * propagate.
     */
    @Override
    public boolean callback(String json) {
        try {
            TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
            List<Map<String, Object>> sessions = mapper.getResponderIdFromReflector();

            for (Map<String, Object> objs : sessions) {
                String localId = (String) objs.get("localId");
                int responderId = (int) objs.get("responderId");
                reflectorAllotter.setUsedNum(localId, responderId);
                LOGGER.info("responderId has used,localId :{} responderId: {}", localId, responderId);
            }
            return true;
        } catch (DataAccessException e) {
            LOGGER.error("excuse sql error , init db failed", e);
        }
        return false;
    }

    /**
     * For a standalone reflector, a CREATE that matches an existing row stops in
     * processWhenExistRepaet without allocating an ID. Any other deploy type always removes the
     * row by the caller's id. The caller's handler goes to deploy unwrapped, with a data size of
     * 0.
     */
    @Override
    public void deployReflector(TwampTestReflector reflector, EnumDeployType deployType, OperResultHandler handler) {
        List<TwampTestReflector> existReflectors = getExistReflectors(reflector);

        if (!existReflectors.isEmpty() && deployType == EnumDeployType.CREATE) {
            processWhenExistRepaet(handler, existReflectors);
            return;
        }

        final String neId = reflector.getLocalId();

        if (deployType == EnumDeployType.CREATE) {
            int responderId = reflectorAllotter.getNextNum(neId);
            reflector.setResponderId(responderId);
            // The row is marked "success" before the EMS call; processWhenExistRepaet later relies
            // on this value to answer repeated creates with success.
            reflector.setDeployStatus("success");
            dao.persist(reflector);
        } else {
            // The row is removed by the id of the passed reflector, but the ID returned to the
            // pool is the responder ID of the first stored match.
            dao.remove(TwampTestReflector.class, reflector.getId());
            if (!existReflectors.isEmpty()) {
                TwampTestReflector existReflector = existReflectors.get(0);
                release(neId, existReflector);
            }
        }

        deploy(reflector, deployType, 0, handler);
    }

    /**
     * Builds the reflector from the test's target side. CREATE allocates the responder ID under
     * the target device ID. Delete first removes the mapper rows by instance ID, service name,
     * interface and local name, then frees the stored match's ID. Deleting an unknown reflector
     * never reaches the EMS.
     */
    @Override
    public void deployReflector(TwampTest test, EnumDeployType deployType, OperResultHandler handler) {

        String targetDevId = test.getTargetDeviceId();
        TwampTestExt ext = test.getTestExt();
        TwampTestReflector reflector = convert(test, ext, targetDevId);

        List<TwampTestReflector> existReflectors = getExistReflectors(reflector);

        if (deployType == EnumDeployType.CREATE) {
            if (!existReflectors.isEmpty()) {
                processWhenExistRepaet(handler, existReflectors);
                return;
            }

            int responderId = reflectorAllotter.getNextNum(targetDevId);
            reflector.setResponderId(responderId);
            reflector.setDeployStatus("success");

            dao.persist(reflector);
        } else {

            // Deleting an unknown reflector reports success to the handler.
            if (CollectionUtils.isEmpty(existReflectors)) {
                LOGGER.info("the twampReflector is not exists");
                handler.handle(new OperationResult(true, ""));
                return;
            }

            TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);

            if (null != reflector.getServiceName()) {
                mapper.deleteReflector(reflector.getTwampInstanceId(), reflector.getServiceName(), reflector.getInfName(), reflector.getLocalName());
            } else {
                mapper.deleteReflector(reflector.getTwampInstanceId(), null, reflector.getInfName(), reflector.getLocalName());
            }

            TwampTestReflector existReflector = existReflectors.get(0);
            release(targetDevId, existReflector);
        }

        // Only CREATE gets the wrapping handler; a delete passes the caller's handler through
        // unchanged.
        handler = createTwampTestHandler(targetDevId, test, deployType, handler, reflector);

        // Padding is sent only for big-flow tests. For example, an ONDEMAND test with period
        // ZERO_POINT_ONE and data size 1000 sends pading "1000" and frequency "10000"; every other
        // test sends 0.
        deploy(reflector, deployType, isBigFlow(test) ? ext.getDataSize() : 0, handler);
    }

    /**
     * 释放reflectorId
     */
    private void release(String neId, TwampTestReflector reflector) {
        // Returns the stored record's responder ID to the pool under neId. Both delete paths and a
        // failed create use it, so the same ID is not reused while still held.
        int responderId = reflector.getResponderId();
        reflectorAllotter.releaseNum(neId, responderId);
    }

    /**
     * For CREATE, the returned handler does one of two things. On success it links the instance ID
     * that deploy stored to the test's id. On failure it removes the persisted row and frees its
     * responder ID. The caller's handler runs in finally, so it is called even if that cleanup
     * throws.
     */
    private OperResultHandler createTwampTestHandler(String neId, TwampTest test, EnumDeployType deployType,
            OperResultHandler handler, final TwampTestReflector reflector) {
        if (deployType == EnumDeployType.CREATE) {

            return result -> {
                try {
                    if (result.isSuccess()) {

                        // This works only because deploy calls the handler on the same thread,
                        // right after putting this key. A successful CREATE result is reported
                        // only after that put.
                        long twampInstanceId = (long) ThreadLocalHolder.INSTANCE.get("twampinstanceID");
                        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
                        mapper.updatePtnReflectorIdId(twampInstanceId, test.getId());
                    } else {
                        dao.remove(TwampTestReflector.class, reflector.getId());
                        release(neId, reflector);
                    }
                } finally {
                    handler.handle(result);
                }
            };
        }
        return handler;
    }

    private TwampTestReflector convert(TwampTest test, TwampTestExt ext, String targetDevId) {
        // Maps the test's target address to the local side and its source address to the remote
        // side. The service name prefers PWE3 over L3VPN, and loop checking becomes 1 or 0. The
        // device type is stored as its string form, which getTwampReflexInfo turns back with
        // valueOf.
        TwampTestReflector reflector = new TwampTestReflector();
        reflector.setLocalIp(test.getTargetAddress());
        reflector.setLocalPort(ext.getReflectorPort());
        reflector.setRemoteIp(test.getSourceAddress());
        reflector.setRemotePort(ext.getSrcUdpPort());
        reflector.setInfName(ext.getTargetDeviceIfName());
        reflector.setAntiLoop(ext.isLoopCheck() ? 1 : 0);
        reflector.setServiceName(ext.getPwe3ServiceName() != null ? ext.getPwe3ServiceName() : ext.getL3VpnServiceName());
        reflector.setVpn(ext.getTargetVpn());
        reflector.setTargetDeviceType(test.getTargetDeviceType().toString());
        reflector.setTwampInstanceId(String.valueOf(ext.getPtnReflectorId()));
        reflector.setLocalName(test.getTargetName());
        reflector.setLocalId(targetDevId);
        return reflector;
    }

    /**
     * deploy Reflector
     */
    private void deploy(TwampTestReflector reflector, EnumDeployType deployType, int dataSize, OperResultHandler handler) {
        // Every failure path hands a false result to the handler once and returns. There are two
        // exceptions: a malformed response throws SqmException from
        // getTwampInstanceIDFromResponse, and a non-numeric instance ID throws
        // NumberFormatException. Both escape to the caller without reaching the handler.
        List<TwampReflex> twampReflexInfo = getTwampReflexInfo(reflector, deployType, dataSize);
        EmsInfo emsInfo = getEmsInfo(deployType, handler, twampReflexInfo);
        if (emsInfo == null) {
            return;
        }

        // A new connection is built for each call, using the SSL socket factory and the EMS's own
        // port.
        EmsConnectService emsConnectService = new EmsConnectService(emsInfo, TestMgr.class, SqmSSLUtil.getSSLConnectionSocketFactory());
        emsConnectService.setPort(emsInfo.getPort());

        String response = null;
        try {
            response = emsConnectService.post("/unisight/oam/twamp/sysconfig/instance", twampReflexInfo);
        } catch (EmsCommException e) {
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey("sqm.srv.network.deployReflector.ems.emsDeployEx", deployType),
                    new Object[]{emsInfo.getEmsIPList()}));
            LOGGER.error("handleTwampServerOnL2Ptn Exception:", e);

            return;
        }
        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("Receive Message from U2000:response: " + response);
        }
        // A null response is reported with the same message key as a communication exception.
        if (response == null) {
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey("sqm.srv.network.deployReflector.ems.emsDeployEx", deployType),
                    new Object[]{emsInfo.getEmsIPList()}));
            return;
        }

        // For example, {"resultLst":[{"sequence":0,"twampinstanceID":12,"errorMessage":"sucess"}]}
        // yields instance ID 12. A CREATE with that response succeeds because the text comparison
        // below ignores case.
        Map<String, String> resMap = getTwampInstanceIDFromResponse(response);
        long twampInstanceId = Long.parseLong(resMap.get("twampinstanceID"));
        String errorMessage = resMap.get("errorMessage");

        // Only CREATE checks errorMessage; a delete reports success whenever the response parses.
        if (deployType == EnumDeployType.CREATE) {
            if ("SUCESS".equalsIgnoreCase(errorMessage)) {
                // Stored for the wrapping handler, and also on the reflector and its row, so a
                // later delete can send this instance ID.
                ThreadLocalHolder.INSTANCE.put("twampinstanceID", twampInstanceId);
                reflector.setTwampInstanceId(String.valueOf(twampInstanceId));
                TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
                mapper.updateReflectorInstanceId(twampInstanceId, reflector.getId());
            } else {
                handler.handle(new OperationResult(false,
                        I18nUtils.composeKey("sqm.srv.network.deployReflector.ems.emsDeployFail", deployType),
                        ArrayUtils.addAll(new Object[]{emsInfo.getEmsIPList()}, reflector.listArgs())));
                return;
            }
        }
        handler.handle(new OperationResult(true, ""));
    }


    /**
     * A null request means an inventory lookup failed and is reported as queryVuniInfoFail; a
     * missing EMS entry is reported as emsNotExist. Either way the handler has already been called
     * when null is returned.
     */
    private EmsInfo getEmsInfo(EnumDeployType deployType, OperResultHandler handler, List<TwampReflex> twampReflexInfo) {

        if (twampReflexInfo == null) {
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey("sqm.srv.network.deployReflector.ems.queryVuniInfoFail", deployType)));
            return null;
        }
        LOGGER.warn("Send Message->U2000:Method:Post,url= /unisight/oam/twamp/sysconfig/instance, Message:{}",
                JsonUtil.toJson(twampReflexInfo));
        EmsInfo emsInfo = U2KInfoUtil.getU2KServiceItem();
        if (emsInfo == null) {
            LOGGER.error("get emsConnector null.");
            handler.handle(new OperationResult(false,
                    I18nUtils.composeKey("sqm.srv.network.deployReflector.ems.emsNotExist", deployType)));
            return null;
        }
        return emsInfo;
    }

    /**
     * getTwampInstanceIDFromResponse
     */
    private Map<String, String> getTwampInstanceIDFromResponse(String responseStr) {
        // Only the first entry of resultLst is read, and all three keys must be non-null. Values
        // go through String.valueOf, so a numeric ID 12 becomes "12".
        Map<String, List<Map<String, Object>>> resMap = JsonUtil.fromJson(responseStr,
                "{0}<{1},{2}>", Map.class, String.class, Object.class);
        if (resMap == null) {
            throw new SqmException("000", "the first Map of the response is null.");
        }
        List<Map<String, Object>> resList = resMap.get("resultLst");
        if (CollectionUtils.isEmpty(resList)) {
            throw new SqmException("000", "the first list of the response is empty.");
        }
        Map<String, Object> targetMap = resList.get(0);
        if (validateMapIsNull(targetMap)) {
            throw new SqmException("000", "the second Map of the response is null or the targetField is empty.");
        }

        Map<String, String> map = new HashMap<>();
        map.put("sequence", String.valueOf(targetMap.get("sequence")));
        map.put("twampinstanceID", String.valueOf(targetMap.get("twampinstanceID")));
        map.put("errorMessage", String.valueOf(targetMap.get("errorMessage")));
        return map;
    }


    private boolean validateMapIsNull(Map<String, Object> targetMap) {
        return null == targetMap || null == targetMap.get("sequence")
                || null == targetMap.get("twampinstanceID") || null == targetMap.get("errorMessage");
    }

    /**
     * Always returns a one-element list with sequence "0", or null when resource IDs cannot be
     * resolved. The operation is "add" for CREATE and "delete" for every other type.
     */
    private List<TwampReflex> getTwampReflexInfo(TwampTestReflector reflector, EnumDeployType deployType, int dataSize) {

        String operation = deployType == EnumDeployType.CREATE ? "add" : "delete";

        TwampReflex reflex = new TwampReflex();
        reflex.setSequence("0");
        reflex.setOperation(operation);

        String targetDeviceIfName = reflector.getInfName();
        // valueOf throws IllegalArgumentException if the stored type string is not an
        // EnumTargetDeviceType constant name.
        EnumTargetDeviceType targetDeviceType = EnumTargetDeviceType.valueOf(reflector.getTargetDeviceType());

        Map<String, Object> ptnDsrcResIDs = processTargetDeviceType(reflector, reflex, targetDeviceType);
        LOGGER.warn("ptnDsrcResIDs:{}", ptnDsrcResIDs);
        // None of the branches in processTargetDeviceType matches RTN, so it returns an empty map;
        // this branch replaces that map with a VUNI lookup keyed by the numeric local ID.
        if (targetDeviceType == EnumTargetDeviceType.RTN) {
            reflex.setServiceType("L2VPN");
            Map<String, Object> qryParaMap = new HashMap<>();
            qryParaMap.put("showName", targetDeviceIfName);
            qryParaMap.put("devName", reflector.getLocalName());
            qryParaMap.put("devID", Long.parseLong(reflector.getLocalId()));
            ptnDsrcResIDs = qryDsrcResIDsByName(qryParaMap, "VUNI");

            if (ptnDsrcResIDs == null || ptnDsrcResIDs.get("dsrcResID") == null) {
                return null;
            }
            // Captures the NE prefix of the resource ID. For example, "NE=5,S=1,CP=2,PP=3,AP=4"
            // gives "NE=5", and "EM=1,NE=5,S=..." gives "EM=1,NE=5".
            Pattern neResIdPattern = Pattern.compile("((EM=.*?,)*NE=.*?),S=.*?,CP=.*?,PP=.*?,AP=.*?");
            Matcher m = neResIdPattern.matcher(String.valueOf(ptnDsrcResIDs.get("dsrcResID")));

            processDsrcResID(ptnDsrcResIDs, m);
        }

        if (ptnDsrcResIDs == null) {
            return null;
        }


        reflex.setDestVrfName(reflector.getVpn());
        // "EM=0," is always prepended to the captured NE part, so "NE=5" becomes "EM=0,NE=5".
        reflex.setNeResID("EM=0," + ptnDsrcResIDs.get("devDsrcResID"));
        reflex.setResFDN((String) ptnDsrcResIDs.get("dsrcResID"));
        reflex.setServiceID("0");
        reflex.setUniid("0");
        reflex.setSip(reflector.getRemoteIp());
        reflex.setDip(reflector.getLocalIp());
        reflex.setSport(String.valueOf(reflector.getRemotePort()));
        reflex.setDport(String.valueOf(reflector.getLocalPort()));

        processDateSize(dataSize, reflex);

        reflex.setLoopCheck(String.valueOf(reflector.getAntiLoop()));

        // A delete refers to the instance ID the EMS returned, while an add sends the locally
        // allocated responder ID.
        processOperation(reflector, operation, reflex);

        List<TwampReflex> reflexList = new ArrayList<>();
        reflexList.add(reflex);
        return reflexList;
    }

    /**
     * L2PTN and L3PTN_TMPLS query PTN_VUNIPort by service, port and device name, and differ only
     * in the service type they set. L3PTN_TMPLS_MPLS_TP resolves the VRF resource ID of the
     * reflector's VPN. Any other type gets an empty map and no service type.
     */
    private Map<String, Object> processTargetDeviceType(TwampTestReflector reflector, TwampReflex reflex, EnumTargetDeviceType targetDeviceType) {
        Map<String, Object> ptnDsrcResIDs = new HashMap<>();
        String pwe3ServiceName = reflector.getServiceName();
        String targetDeviceIfName = reflector.getInfName();
        String targetName = reflector.getLocalName();

        if (targetDeviceType == EnumTargetDeviceType.L2PTN) {
            reflex.setServiceType("L2VPN");
            Map<String, Object> qryParaMap = new HashMap<>();
            qryParaMap.put("pwe3ServiceName", pwe3ServiceName);
            qryParaMap.put("ethernetPortName", targetDeviceIfName);
            qryParaMap.put("devName", targetName);
            ptnDsrcResIDs = qryDsrcResIDsByName(qryParaMap, "PTN_VUNIPort");
        } else if (targetDeviceType == EnumTargetDeviceType.L3PTN_TMPLS) {
            String l3vpnServiceName = reflector.getServiceName();
            reflex.setServiceType("L3VPN");
            Map<String, Object> qryParaMap = new HashMap<>();
            qryParaMap.put("l3vpnServiceName", l3vpnServiceName);
            qryParaMap.put("ethernetPortName", targetDeviceIfName);
            qryParaMap.put("devName", targetName);
            ptnDsrcResIDs = qryDsrcResIDsByName(qryParaMap, "PTN_VUNIPort");
        } else if (targetDeviceType == EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP) {
            Map<String, Object> qryParaMap = new HashMap<>();
            qryParaMap.put("showName", reflector.getVpn());
            qryParaMap.put("devName", reflector.getLocalName());
            Map<String, Object> vrfFdn = qryVRFFDNByNameAndDevName(qryParaMap, "VRF");

            if (vrfFdn.get("dsrcResID") == null) {
                return ptnDsrcResIDs;
            }

            // NFKC folds compatibility forms, such as full-width letters, to their plain
            // equivalents before the regex runs.
            String targetVpn = Normalizer.normalize(vrfFdn.get("dsrcResID").toString(), Normalizer.Form.NFKC);
            LOGGER.warn("map vrfFdn:{} ,string targetVpn:{}", vrfFdn, targetVpn);
            reflex.setServiceType("L3VPN");

            // For example, "NE=7,VRF=3" puts "NE=7" as devDsrcResID. Without a match the map stays
            // empty.
            Pattern neResIdPattern = Pattern.compile("((EM=.*?,)*NE=.*?),VRF=.*?");
            Matcher m = neResIdPattern.matcher(targetVpn);
            if (m.find()) {
                String neResId = m.group(1);
                ptnDsrcResIDs.put("devDsrcResID", neResId);
                ptnDsrcResIDs.put("dsrcResID", targetVpn);
            }
        }
        return ptnDsrcResIDs;
    }

    private void processOperation(TwampTestReflector reflector, String operation, TwampReflex reflex) {
        if ("delete".equals(operation)) {
            reflex.setTwampInstanceID(String.valueOf(reflector.getTwampInstanceId()));
        } else {
            reflex.setTwampInstanceID(String.valueOf(reflector.getResponderId()));
        }
    }

    private void processDateSize(int dataSize, TwampReflex reflex) {
        // With a positive data size, the padding carries that size and the frequency is fixed at
        // "10000"; otherwise both are "0".
        if (dataSize > 0) {
            reflex.setPading(String.valueOf(dataSize));
            reflex.setFrequency("10000");
        } else {
            reflex.setPading("0");
            reflex.setFrequency("0");
        }
    }

    private void processDsrcResID(Map<String, Object> ptnDsrcResIDs, Matcher m) {
        // On a match this stores the NE part and rewrites dsrcResID as its string form. Without a
        // match devDsrcResID stays absent.
        if (m.find()) {
            String neResId = m.group(1);
            ptnDsrcResIDs.put("devDsrcResID", neResId);
            ptnDsrcResIDs.put("dsrcResID", String.valueOf(ptnDsrcResIDs.get("dsrcResID")));
        }
    }

    private void processWhenExistRepaet(OperResultHandler handler, List<TwampTestReflector> existReflectors) {
        // Reports success as soon as any matching row has status "success". Otherwise it reports
        // failure with the last row examined. Callers pass only non-empty lists.
        TwampTestReflector existReflector = null;
        for (TwampTestReflector r : existReflectors) {
            existReflector = r;

            if (r.getDeployStatus().equals("success")) {
                LOGGER.warn("exist deploy success TwampTestReflector. {}", r);
                handler.handle(new OperationResult(true, ""));
                return;
            }
        }
        LOGGER.error("exist deploy fail TwampTestReflector. {}", existReflector);
        handler.handle(new OperationResult(false, "sqm.srv.network.deployReflector.ems.existFailReflector", existReflector));
    }

    /**
     * 获取重复的部署记录,根据本端NEID、本端IP、本端端口、对端IP、对端端口、接口名,组成唯一键
     */
    private List<TwampTestReflector> getExistReflectors(TwampTestReflector reflector) {
        // The duplicate key is local NE, local IP and port, and remote IP and port, plus the
        // interface name. A null interface name is matched with an explicit null check rather than
        // equality.
        return dao.findByCriteria(TwampTestReflector.class,
                Restrictions.equal("localId", reflector.getLocalId()),
                Restrictions.equal("localPort", reflector.getLocalPort()),
                Restrictions.equal("localIp", reflector.getLocalIp()),
                Restrictions.equal("remoteIp", reflector.getRemoteIp()),
                Restrictions.equal("remotePort", reflector.getRemotePort()),
                reflector.getInfName() == null ? Restrictions.isNull("infName")
                        : Restrictions.equal("infName", reflector.getInfName()));
    }

    /**
     * qryDsrcResIDsByName
     */
    private Map<String, Object> qryDsrcResIDsByName(Map<String, Object> qryParaMap, String resType) {
        // VUNI lookups ask only for dsrcResID, while the other types also ask for devDsrcResID.
        // Only the first row is used, and null is returned when there is none.
        List<Map<String, Object>> resultList = null;
        if ("VUNI".equals(resType)) {
            // vuni resid
            resultList = U2kInvUtils.getGPInvFromU2000(resType, "dsrcResID", qryParaMap);
        } else {
            resultList = U2kInvUtils.getGPInvFromU2000(resType, "dsrcResID,devDsrcResID", qryParaMap);
        }

        if (CollectionUtils.isEmpty(resultList) || null == resultList.get(0)) {
            LOGGER.error("qryDsrcResIDByName error : {} is error or empty.", resType);
            return null;
        }
        return resultList.get(0);
    }

    private boolean isBigFlow(TwampTest twampTest) {
        TwampTestExt twampTestExt = twampTest.getTestExt();
        // A test is big-flow only when it is ONDEMAND and its period is ZERO_POINT_ONE.
        return EnumSenderType.ONDEMAND == twampTest.getSenderType()
                && EnumTwampPeriod.ZERO_POINT_ONE == twampTestExt.getTwampPeriod();
    }

    /**
     * 根据名称和网元查询 得到VRFFDN
     */
    private Map<String, Object> qryVRFFDNByNameAndDevName(Map<String, Object> qryParaMap, String resType) {
        // Returns an empty map rather than null, so the caller can call get on it directly.
        List<Map<String, Object>> resultList = U2kInvUtils.getGPInvFromU2000(resType, "dsrcResID", qryParaMap);
        LOGGER.warn("resultList : {}", JsonUtil.toJson(resultList));
        if (CollectionUtils.isEmpty(resultList) || null == resultList.get(0)) {
            LOGGER.error("qryVRFFDNByNameAndDevName error : {} is error or empty.", resType);
            return Collections.emptyMap();
        }
        return resultList.get(0);
    }
}
