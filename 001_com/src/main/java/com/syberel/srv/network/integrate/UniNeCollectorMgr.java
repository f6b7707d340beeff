/*
 * Subscribes TWAMP tests to a unified collection service over REST, follows each subscription
 * until its devices report, and removes subscriptions again. startCollect groups tests by
 * acquisition cycle and builds one collection request per group, carrying device, login and
 * per-test resource data. It posts that request, writes the returned status and instance id to the
 * tests, and records in two static maps which source devices and test ids belong to the returned
 * instance. A single-thread timer started in init polls each recorded instance's per-device
 * status, writes success or fail for tests whose device reports RUNNING or FAILED, and drops
 * devices and instances once they have reported. Both maps are guarded by synchronizing on
 * UNI_INSTANCE_2_SRC_DEVS; the deleteUniCollector overloads send DELETE requests and only log the
 * outcome.
 */
package com.syberel.srv.network.integrate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.model.BaseProtocolParam;
import com.huawei.cloudsop.sqmipranservice.model.CliProtocolParam;
import com.huawei.cloudsop.sqmipranservice.model.CollectInstanceParam;
import com.huawei.cloudsop.sqmipranservice.model.CollectMetric;
import com.huawei.cloudsop.sqmipranservice.model.CollectPlugin;
import com.syberel.sqmipranservice.model.CollectStatusInfo;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.huawei.cloudsop.sqmipranservice.model.NeBaseInfo;
import com.huawei.cloudsop.sqmipranservice.model.NeInfoWithProtocol;
import com.huawei.cloudsop.sqmipranservice.model.NeProtocolInfo;
import com.huawei.cloudsop.sqmipranservice.model.NeResourceInfo;
import com.huawei.cloudsop.sqmipranservice.model.PluginConfig;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.TerminalAccessProtocolParam;
import com.huawei.sqm.network.test.EnumTelemetryAcquisitionCycle;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.util.SqmSecurityUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.util.NeLoginInfoUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
@Lazy(false)
public class UniNeCollectorMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(UniNeCollectorMgr.class);

    /**
     * Target of the POST that creates a collection instance; the response carries the instance id,
     * status and error details.
     */
    private static final String START_UNI_COLLECT_URL = "/rest/unicollectmanagerservice/v3/collection";

    /**
     * Filled with String.format, where the single %s is the instance id; the GET returns one
     * DetailStatus per device of that instance.
     */
    private static final String STATUS_UNI_COLLECT_URL = "/rest/unicollectmanagerservice/v3/collection/%s/status/detail-all";

    /**
     * Its placeholders are filled by String.replace in deleteUniCollector(String, String), not by
     * String.format.
     */
    private static final String DELETE_UNI_COLLECT_URL =
        "/rest/unicollectmanagerservice/v3/collection/{instanceId}/{neUuid}";

    /**
     * The three %s are the instance id, the device uuid and the resource uuid, which is the test
     * id as set in fillUniCollectSpecialParam.
     */
    private static final String DELETE_UNI_COLLECT_BY_RES_URL =
        "/rest/unicollectmanagerservice/v3/collection/%s/ne/%s/res/%s";

    /**
     * Output plugin id placed in the plugin config of every collection request.
     */
    private static final String OUT_COLLECT_PLUGIN_ID = "com.huawei.nce.collector.output.odae.ODAEStreamOutput";

    private static final String APP_NAME = "NCE";

    /**
     * Resource name of the collected metric; it is paired with TWAMP_TELNET_STAT as the only
     * metric name in every request.
     */
    private static final String TWAMP = "link";

    private static final String DEFAULT_GROUP_ID = "default";

    private static final String TWAMP_TELNET_STAT = "twamptelemstat";

    private static final String TELEMETRY_INSTANCE_ID = "telemetryInstanceId";

    private static final String SRC_DEV_ID = "srcDeviceId";

    private static final String GROUP_COUNT = "count";

    /**
     * Message key written into a test's detail info when its device reports FAILED, with the error
     * code and message as its two arguments.
     */
    private static final String UNI_FAIL_PROMP = "sqm.srv.network.deployToUniColl.CREATE.FAILED";

    /**
     * Seconds destroy waits for the polling task to end before forcing shutdown.
     */
    private static final int TIMEOUT = 60;

    /**
     * DELAY_TIME is the seconds before the first status poll and PERIOD_TIME the seconds between
     * poll starts.
     */
    private static final int DELAY_TIME = 60;

    private static final int PERIOD_TIME = 30;

    private static final int MAP_CAPACITY = 128;

    /**
     * Maps an instance id to the source device uuids that have not yet reported RUNNING or FAILED.
     * fillGlobalVariable replaces the whole set on each call for an instance, while the test id
     * sets in SRC_DEV_2_TEST_IDS accumulate. Both maps are read and changed only while holding
     * this map's monitor.
     */
    private static final Map<String, Set<String>> UNI_INSTANCE_2_SRC_DEVS = new HashMap<>(MAP_CAPACITY);

    /**
     * Maps a collector instance id and a source device uuid, joined by "/", to the test ids whose
     * status is written when that device reports on that instance. The map accumulates across
     * startCollect calls, so repeated subscriptions to the same instance collect all their test ids.
     */
    private static final Map<String, Set<Long>> SRC_DEV_2_TEST_IDS = new HashMap<>(MAP_CAPACITY);

    /**
     * With one thread, poll runs never overlap, and with a fixed rate a slow run delays the next
     * one rather than running beside it.
     */
    private final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1,
        "QueryUniCollInstanceStatus");

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Assigned in init from myBatisDao; every status write in this class goes through it, so it
     * must not be used before init has run.
     */
    private TwampMapper mapper;

    /**
     * Stops new poll runs, waits up to TIMEOUT seconds for a running one, then interrupts it; an
     * interrupt while waiting also forces shutdown.
     */
    @PreDestroy
    public void destroy() {
        try {
            timer.shutdown();
            if (!timer.awaitTermination(TIMEOUT, TimeUnit.SECONDS)) {
                timer.shutdownNow();
            }
        } catch (InterruptedException e) {
            LOGGER.error("awaitTermination interrupted");
            timer.shutdownNow();
        }
    }

    /**
     * Fetches the mapper first, because the scheduled task writes through it, then starts the
     * status poll.
     */
    @PostConstruct
    public void init() {
        mapper = myBatisDao.getMapper(TwampMapper.class);
        LOGGER.warn(">>>>send2UniCollector Start Query UniCollInstanceStatus");
        // Each run holds the monitor of UNI_INSTANCE_2_SRC_DEVS for its whole length, so
        // startCollect cannot register an instance while a poll walks the maps.
        timer.scheduleAtFixedRate(() -> {
            synchronized (UNI_INSTANCE_2_SRC_DEVS) {
                try {
                    LOGGER.warn(">>>>send2UniCollector UNI_COLL_INSTANCE_LST is {}",
                        CollectionUtils.isEmpty(UNI_INSTANCE_2_SRC_DEVS) ? "Empty" : JsonUtil.toJson(UNI_INSTANCE_2_SRC_DEVS));
                    // Nothing has been subscribed or everything has reported, so the run ends
                    // without any REST call.
                    if (CollectionUtils.isEmpty(UNI_INSTANCE_2_SRC_DEVS)) {
                        return;
                    }
                    Iterator<Map.Entry<String, Set<String>>> iter = UNI_INSTANCE_2_SRC_DEVS.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Set<String>> next = iter.next();
                        List<DetailStatus> detailStatusList = queryInstanceStatusFromUni(next.getKey());
                        // The value set is changed in place; once it is empty, every device of the
                        // instance has reported, and the instance is dropped through the iterator
                        // so the loop can continue. A failed query yields an empty list, which
                        // leaves the set unchanged and the instance queued for the next run.
                        if (CollectionUtils.isEmpty(updateUniInstanceInfo(next.getKey(), detailStatusList, next.getValue()))) {
                            iter.remove();
                        }
                    }
                } catch (RuntimeException e) {
                    // Catching RuntimeException keeps the scheduled task alive, because an
                    // uncaught exception would cancel all further runs of scheduleAtFixedRate.
                    LOGGER.error(">>>>send2UniCollector query UniCollInstanceStatus failed:", e);
                }
            }
        }, DELAY_TIME, PERIOD_TIME, TimeUnit.SECONDS);
    }

    /**
     * Writes the outcome for each device that reports FAILED or RUNNING, removes that device from
     * srcDevUuids and its key from SRC_DEV_2_TEST_IDS, and returns the reduced set. Devices in any
     * other status stay in the set and are checked again on the next poll.
     */
    private Set<String> updateUniInstanceInfo(String instanceId, List<DetailStatus> detailStatusList,
        Set<String> srcDevUuids) {
        for (DetailStatus detailStatus : detailStatusList) {
            String tmpUuid = detailStatus.getUuid();
            CollectStatusInfo.StatusEnum tmpStatus = detailStatus.getStatus();
            if (tmpStatus != CollectStatusInfo.StatusEnum.FAILED
                && tmpStatus != CollectStatusInfo.StatusEnum.RUNNING) {
                continue;
            }
            // Same key layout as in fillGlobalVariable, instance id, "/" and device uuid, for
            // example "inst1/dev7".
            String testIdsKey = instanceId + "/" + tmpUuid;
            Set<Long> idSet = SRC_DEV_2_TEST_IDS.get(testIdsKey);
            // No test ids are recorded for this device, so it is dropped without any status write.
            if (CollectionUtils.isEmpty(idSet)) {
                srcDevUuids.remove(tmpUuid);
                SRC_DEV_2_TEST_IDS.remove(testIdsKey);
                continue;
            }
            // RUNNING is stored as "success" and FAILED as "fail", together with the reported
            // error code and message, for every test id of the device at once.
            mapper.updateTelemetryAcquisitionStatus(tmpStatus == CollectStatusInfo.StatusEnum.RUNNING ? "success"
                                                                                                       : "fail",
                detailStatus.getErrorCode(), detailStatus.getErrorMsg(), idSet);
            updateTwampTestDetailInfo(idSet, detailStatus);
            srcDevUuids.remove(tmpUuid);
            SRC_DEV_2_TEST_IDS.remove(testIdsKey);
        }
        return srcDevUuids;
    }

    /**
     * Writes detail info for each test id through a bare TwampTest that has only its id set.
     */
    private void updateTwampTestDetailInfo(Set<Long> idSet, DetailStatus detailStatus) {
        for (long id : idSet) {
            TwampTest tmpTest = new TwampTest();
            tmpTest.setId(id);
            // The detail info is cleared first, so a RUNNING report leaves the test with empty
            // detail info.
            tmpTest.modifyDetailInfo(null, null);
            // Only FAILED reaches this point besides RUNNING, so failed tests get UNI_FAIL_PROMP
            // with the error code and message.
            if (detailStatus.getStatus() != CollectStatusInfo.StatusEnum.RUNNING) {
                tmpTest.modifyDetailInfo(UNI_FAIL_PROMP,
                    new String[] {detailStatus.getErrorCode(), detailStatus.getErrorMsg()});
            }
            // The ordinal of EnumTestStatus.RUNNING is passed for both outcomes, together with the
            // table name taken from the TwampTest class.
            mapper.updateTestStatusAndDetail(TwampTest.class.getSimpleName(), tmpTest, EnumTestStatus.RUNNING.ordinal());
        }
    }

    /**
     * Returns the per-device status list of one instance. A ServiceException is logged, and the
     * empty list created here is returned instead.
     */
    private List<DetailStatus> queryInstanceStatusFromUni(String instanceId) {
        List<DetailStatus> detailStatusList = new ArrayList<>(128);
        try {
            String responseJson = RestSender.get(String.format(Locale.ROOT, STATUS_UNI_COLLECT_URL, instanceId), null);
            // The "{0}<{1}>" template asks JsonUtil to read the body as an ArrayList of
            // DetailStatus.
            detailStatusList = JsonUtil.fromJson(responseJson, "{0}<{1}>",
                ArrayList.class, DetailStatus.class);
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
        }
        LOGGER.warn(">>>>send2UniCollector instanceId is {}, detailStatusList is {}.", instanceId,
            JsonUtil.toJson(detailStatusList));
        return detailStatusList;
    }

    /**
     * 下发Uni统一采集器订阅（先按采集周期分组）
     * @param testList 拨测列表
     */
    public void startCollect(List<? extends Test> testList) {
        // A null or empty list sends no request and writes no status.
        if (ObjectUtils.isEmpty(testList)) {
            LOGGER.warn("test List is null when send the uni collect subscribe!");
            return;
        }

        // Groups tests by cycle in milliseconds. For example, tests with cycles 5s, 5s and 30s
        // give the keys 5000 and 30000, and so two separate collection requests.
        Map<Integer, List<Test>> telemetryCycleMap = new HashMap<>(1);
        for (Test test : testList) {
            int period = getTelemetryAcquisitionCycle(test);
            if (telemetryCycleMap.containsKey(period)) {
                telemetryCycleMap.get(period).add(test);
            } else {
                List<Test> tests = new ArrayList<>(1);
                tests.add(test);
                telemetryCycleMap.put(period, tests);
            }
        }

        // One instance per cycle group: common parameters first, then the interval, then the
        // devices, then the POST, then the status write and map registration.
        for (Map.Entry<Integer, List<Test>> entry : telemetryCycleMap.entrySet()) {
            // 组装采集器公共参数
            CollectInstanceParam collectInstanceParam = new CollectInstanceParam();
            fillUniCollectCommonParam(collectInstanceParam);
            collectInstanceParam.setCollectInterval(entry.getKey());
            // 组装订阅设备以及资源参数
            fillUniCollectSpecialParam(collectInstanceParam, entry.getValue());
            // 向uni下发采集订阅
            CollectionOperResult collectionOperResult = startUniCollector(collectInstanceParam);
            // All tests of the group share one request, so they all receive the same status and
            // instance id.
            Set<Long> testIds = entry.getValue().stream().map(test -> test.getId()).collect(Collectors.toSet());
            // 更新采集状态和订阅实例Id
            updateUniCollectStatus(testIds, collectionOperResult);
            // 填充全局变量
            synchronized (UNI_INSTANCE_2_SRC_DEVS) {
                // Skipped when no instance id came back, for example after a failed POST, so no
                // poll is ever made for that group.
                fillGlobalVariable(collectionOperResult.getInstanceId(), entry.getValue());
            }
        }
    }

    /**
     * Adds each test id to the set for its instance and source device key, and stores the group's
     * distinct source devices as the instance's pending device set.
     */
    private void fillGlobalVariable(String instanceId, List<Test> value) {
        if (StringUtils.isEmpty(instanceId)) {
            return;
        }
        // Duplicate source devices collapse, so two tests on one device leave one pending uuid and
        // two test ids under one key.
        Set<String> srcDevUuids = new HashSet<>(value.size());
        for (Test test : value) {
            srcDevUuids.add(test.getSrcDeviceId());
            String testIdsKey = instanceId + "/" + test.getSrcDeviceId();
            if (!SRC_DEV_2_TEST_IDS.containsKey(testIdsKey)) {
                Set<Long> tmpSet = new HashSet<>(1);
                tmpSet.add(test.getId());
                SRC_DEV_2_TEST_IDS.put(testIdsKey, tmpSet);
            } else {
                Set<Long> tmpTestIdsSet = SRC_DEV_2_TEST_IDS.get(testIdsKey);
                tmpTestIdsSet.add(test.getId());
            }
        }
        UNI_INSTANCE_2_SRC_DEVS.put(instanceId, srcDevUuids);
    }

    /**
     * Builds one NeInfoWithProtocol per source device in first-seen order. Every TwampTest becomes
     * a resource under its device, and tests of other types are skipped.
     */
    private void fillUniCollectSpecialParam(CollectInstanceParam collectInstanceParam, List<Test> tests) {
        Map<String, NeInfoWithProtocol> uuid2NeInfoMap = new LinkedHashMap<>(1);

        if (!ObjectUtils.isEmpty(tests)) {
            // Picks the first run of a V, R and C each followed by digits out of the product
            // version; for example, "V1R2C3SPC4" yields "V1R2C3".
            Pattern pattern = Pattern.compile("([v|V][\\d]+[r|R][\\d]+[c|C][\\d]+)");
            for (Test test : tests) {
                if (test instanceof TwampTest) {
                    NeBaseInfo neBaseInfo = new NeBaseInfo();
                    fillNeBaseInfo(neBaseInfo, test, pattern);

                    NeProtocolInfo neProtocolInfo = new NeProtocolInfo();
                    CliProtocolParam cliParam = new CliProtocolParam();

                    // Login data is read per test, even when the device was seen before, and is
                    // then dropped if the device already has an entry.
                    TerminalAccessProtocolParam neLoginInfo = NeLoginInfoUtil.getTelnetPara(test.getSrcDeviceId());
                    if (neLoginInfo != null) {
                        LOGGER.warn("Ne LoginType is {}, neId is {}.", neLoginInfo.getLoginType().name(),
                            test.getSrcDeviceName());
                        // A non-null neId from the login data replaces the test's source address
                        // as the device IP.
                        String ipAddr = neLoginInfo.getNeId() == null ? neBaseInfo.getIp() : neLoginInfo.getNeId();
                        neBaseInfo.setIp(ipAddr);
                        // The login type name must match a name in BaseProtocolParam.TypeEnum, or
                        // valueOf throws IllegalArgumentException.
                        cliParam.setType(BaseProtocolParam.TypeEnum.valueOf(neLoginInfo.getLoginType().name()));
                        cliParam.setPort(neLoginInfo.getPort());
                        cliParam.setUsername(neLoginInfo.getUserName());
                        // The stored password is decrypted before it is put into the request;
                        // startUniCollector clears this protocol info again after sending.
                        cliParam.setPsKey(SqmSecurityUtils.decryptWithNoException(neLoginInfo.getPassword()));
                    } else {
                        LOGGER.warn("get ne login info fail!");
                    }
                    neProtocolInfo.setCli(cliParam);
                    NeResourceInfo neResourceInfo = new NeResourceInfo();
                    // The resource uuid is the test id, which deleteUniCollector(List) later
                    // passes back to delete this one resource.
                    neResourceInfo.setUuid(Objects.toString(test.getId()));
                    neResourceInfo.setName(test.getNickName());
                    Map<String, String> properties = new HashMap<>(1);
                    // The TestExt is cast to TwampTestExt here without a type check, so a
                    // TwampTest with a different extension throws ClassCastException.
                    properties.put("sessionID", Objects.toString(((TwampTestExt) test.getTestExt()).getSessionId()));
                    neResourceInfo.setProperties(properties);
                    List<NeResourceInfo> resInfos = new ArrayList<>(1);
                    resInfos.add(neResourceInfo);

                    // A later test on a known device only adds its resource; the base and protocol
                    // info of the first test on that device are kept.
                    if (uuid2NeInfoMap.containsKey(neBaseInfo.getUuid())) {
                        uuid2NeInfoMap.get(neBaseInfo.getUuid()).getResInfos().add(resInfos.get(0));
                        continue;
                    }

                    NeInfoWithProtocol neInfoWithProtocol = new NeInfoWithProtocol();
                    neInfoWithProtocol.setProtocolInfo(neProtocolInfo);
                    neInfoWithProtocol.setBaseInfo(neBaseInfo);
                    neInfoWithProtocol.setResInfos(resInfos);
                    uuid2NeInfoMap.put(neBaseInfo.getUuid(), neInfoWithProtocol);

                }
            }

            // Set only when the test list is non-empty, otherwise the request goes out without
            // device infos.
            collectInstanceParam.setNeInfos(
                uuid2NeInfoMap.entrySet().stream().map(entry -> entry.getValue()).collect(Collectors.toList()));
        } else {
            LOGGER.warn("twamp test is empty when send uni collect request!");
        }
    }

    /**
     * Fills uuid, IP, vendor and group from the test, then product type and version when the
     * source device is a NetworkElement; otherwise those two stay unset.
     */
    private void fillNeBaseInfo(NeBaseInfo neBaseInfo, Test test, Pattern pattern) {
        neBaseInfo.setUuid(test.getSrcDeviceId());
        neBaseInfo.setIp(test.getSourceAddress());
        neBaseInfo.setVendor(NeBaseInfo.VendorEnum.HUAWEI);
        neBaseInfo.setGroupId(DEFAULT_GROUP_ID);

        Device device = test.getSrcDevice();
        if (device instanceof NetworkElement) {
            NetworkElement ne = (NetworkElement) device;
            Optional.ofNullable(ne)
                .ifPresent(networkElement -> {
                    // Spaces are removed, so "AB 12" becomes "AB12", and an empty or null product
                    // type becomes "".
                    neBaseInfo.setProductType(StringUtils.isEmpty(networkElement.getProductType()) ? ""
                                                                                                   : networkElement
                                                                                                       .getProductType()
                                                                                                       .replace(" ",
                                                                                                           ""));
                    String productVersion = networkElement.getProductVersion();
                    // A null version is matched as "", and the unmatched branch then stores the
                    // original null.
                    Matcher mth = pattern.matcher(Objects.toString(productVersion, ""));
                    if (mth.find()) {
                        neBaseInfo.setProductVersion(mth.group(1));
                    } else {
                        neBaseInfo.setProductVersion(productVersion);
                    }
                });
        } else {
            LOGGER.warn("fill the ne base info fails when subscribe the telemetry acquisition!");
        }
    }

    /**
     * Sets the parts that are the same in every request: application name, the single metric and
     * the output plugin.
     */
    private void fillUniCollectCommonParam(CollectInstanceParam collectInstanceParam) {
        collectInstanceParam.setAppName(APP_NAME);
        CollectMetric collectMetric = new CollectMetric();
        collectMetric.setResource(TWAMP);
        collectMetric.setNames(Arrays.asList(TWAMP_TELNET_STAT));
        collectInstanceParam.setCollectMetric(collectMetric);
        CollectPlugin collectPlugin = new CollectPlugin();
        collectPlugin.setId(OUT_COLLECT_PLUGIN_ID);
        PluginConfig pluginConfig = new PluginConfig();
        pluginConfig.setOutputPlugin(collectPlugin);
        collectInstanceParam.setPluginConfig(pluginConfig);
    }

    /**
     * Posts the request and returns the service's result. On ServiceException it returns the empty
     * result created here, whose null status and instance id updateUniCollectStatus then records
     * as a failure.
     */
    private CollectionOperResult startUniCollector(CollectInstanceParam collectInstanceParam) {
        CollectionOperResult collectionOperResult = new CollectionOperResult();
        try {
            collectionOperResult = RestSender.postParamWithBody(START_UNI_COLLECT_URL, collectInstanceParam,
                CollectionOperResult.class);
            // Runs after the POST and before logging, so the logged request JSON contains empty
            // protocol info instead of the CLI user name and decrypted password.
            Optional.ofNullable(collectInstanceParam.getNeInfos())
                .ifPresent(neInfoWithProtocols -> neInfoWithProtocols
                    .forEach(neInfoWithProtocol -> neInfoWithProtocol.setProtocolInfo(new NeProtocolInfo())));
            LOGGER.warn("send2UniCollector start Request is {} telemetry start result is {} ",
                JsonUtil.toJson(collectInstanceParam), JsonUtil.toJson(collectionOperResult));
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
        }
        return collectionOperResult;
    }

    /**
     * 删除Uni统一采集器的订阅
     * @param telemetryInstanceId 订阅实例Id
     * @param devUuid 设备Uuid
     */
    public void deleteUniCollector(String telemetryInstanceId, String devUuid) {
        try {
            LOGGER.warn(">>>>send2UniCollector delete Request instanceId is {} devUuid is  {}", telemetryInstanceId,
                devUuid);
            // For example, instance "i1" and device "d1" give ".../collection/i1/d1".
            String deleteUrl = DELETE_UNI_COLLECT_URL.replace("{instanceId}", telemetryInstanceId)
                .replace("{neUuid}", devUuid);
            CollectionOperResult collectionOperResult = RestSender.delete(deleteUrl, null,
                CollectionOperResult.class);
            LOGGER.warn("telemetry delete result is {} ", JsonUtil.toJson(collectionOperResult));
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
        }
    }

    /**
     * 根据设备、resUuid对设备上的资源删除订阅
     * @param telemetryInstanceId 订阅实例Id
     * @param devUuid 设备Uuid
     * @param neResId 资源 Uuid
     */
    private void deleteUniCollector(String telemetryInstanceId, String devUuid, String neResId) {
        // Removes one resource of a device from an instance; failures are only logged and never
        // passed back to the caller.
        try {
            LOGGER.warn(">>>>send2UniCollector delete Request instanceId is {} devUuid is  {} neResId is {}",
                telemetryInstanceId, devUuid, neResId);
            String deleteUrl = String.format(Locale.ROOT, DELETE_UNI_COLLECT_BY_RES_URL, telemetryInstanceId, devUuid,
                neResId);
            CollectionOperResult collectionOperResult = RestSender.delete(deleteUrl, null,
                CollectionOperResult.class);
            LOGGER.warn("telemetry delete result is {} ", JsonUtil.toJson(collectionOperResult));
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
        }
    }

    /**
     * 根据twamp测试进行删除订阅
     * @param testLst 拨测列表
     */
    public void deleteUniCollector(List<? extends Test> testLst) {
        // Only tests that are TwampTest with a TwampTestExt are deleted; the others are skipped
        // without a log entry.
        if (ObjectUtils.isEmpty(testLst)) {
            LOGGER.warn("the twamp test list is empty when delete uni collect!");
            return;
        }

        testLst.forEach(test -> {
            if (test instanceof TwampTest && test.getTestExt() instanceof TwampTestExt) {
                TwampTest twampTest = (TwampTest) test;
                TwampTestExt twampTestExt = (TwampTestExt) test.getTestExt();
                String neId = twampTest.getSrcDeviceId();
                String telemetryInsId = twampTestExt.getTelemetryInstanceId();
                // Uses the instance id stored on the extension and the test id as the resource
                // uuid, matching the resource built in fillUniCollectSpecialParam.
                deleteUniCollector(telemetryInsId, neId, Objects.toString(test.getId()));
            }
        });
    }

    /**
     * Writes the POST outcome and the instance id to every test of one group.
     */
    private void updateUniCollectStatus(Set<Long> idSet, CollectionOperResult collectionOperResult) {
        // ObjectUtils.isEmpty is true here only for a null result.
        if (ObjectUtils.isEmpty(collectionOperResult)) {
            return;
        }
        // Only a status of Boolean.TRUE counts as success; false or null gives "fail".
        String status = Boolean.TRUE.equals(collectionOperResult.getStatus()) ? "success" : "fail";
        mapper.updateTelemetryAcquisitionStatus(status, collectionOperResult.getErrorCode(),
            collectionOperResult.getErrorMsg(), idSet);
        mapper.updateTelemetryInstanceId(collectionOperResult.getInstanceId(), idSet);
    }

    /**
     * Returns the cycle in milliseconds. For example, TELEMETRYACQUISITIONCYCLE10S gives 10 * 1000
     * = 10000; any other cycle, and any test that is not a TwampTest with a TwampTestExt, gives
     * 5000.
     */
    private int getTelemetryAcquisitionCycle(Test test) {
        TestExt testExt = test.getTestExt();
        int periodS = 5;
        if (test instanceof TwampTest && testExt instanceof TwampTestExt) {
            EnumTelemetryAcquisitionCycle telemetryAcquisitionCycle =
                ((TwampTestExt) testExt).getTelemetryAcquisitionCycle();
            // A null cycle makes this switch throw NullPointerException.
            switch (telemetryAcquisitionCycle) {
                case TELEMETRYACQUISITIONCYCLE5S:
                    periodS = 5;
                    break;
                case TELEMETRYACQUISITIONCYCLE10S:
                    periodS = 10;
                    break;
                case TELEMETRYACQUISITIONCYCLE30S:
                    periodS = 30;
                    break;
                default:
                    periodS = 5; // 默认为5s
                    break;
            }
        } else {
            LOGGER.warn("test type not twamptest or testExt type is not twamptestext!");
        }
        return periodS * 1000;
    }
}
