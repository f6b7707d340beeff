/*
 * Deploys performance-monitoring instances for the resources of a MonitorTask and then syncs the
 * stored instance records. deploy gathers every resource whose type has a non-zero EMS type ID and
 * queries the NE inventory in one batch. It fills in each device's SNMP parameters and NE ID, then
 * builds one EmsInstanceRequest per resource type and hands each to the collector sender. A shared
 * CollectorResultListener records per-resource outcomes as the collector reports them. In finish
 * it asks the subclass for creates, modifies and deletes, posts them to the monitor-instance REST
 * service and then marks the task finished. Failures along the way become false OperationResults
 * on the task.
 */
package com.syberel.srv.network.monitor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.inventory.EnumSnmpVersion;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;
import com.huawei.sqm.platform.ems.EmsDevTypeMgr;
import com.huawei.sqm.platform.ems.FDNParser;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.huawei.sqm.platform.persist.genericdao.DbConfigData;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.async.IResultListener;
import com.syberel.srv.network.monitor.model.EnumMonitorInsStatus;
import com.syberel.srv.network.monitor.model.MonitorInstance;
import com.syberel.srv.network.monitor.model.MonitorInstanceCondition;
import com.syberel.srv.network.monitor.model.MonitorTask;
import com.syberel.srv.network.monitor.model.ResInfo;
import com.syberel.srv.network.monitor.model.collector.DeviceInfo;
import com.syberel.srv.network.monitor.model.collector.EmsInstanceRequest;
import com.syberel.srv.network.monitor.model.collector.Instance;
import com.syberel.srv.network.monitor.model.collector.SnmpPara;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses decide which instance records to create, modify or delete and which status a result
 * maps to. collectorSender and devSubVersionParser must both be set through their setters before
 * deploy runs, because deploy and toDeviceInfo call them with no null check.
 */
public abstract class MonitorInsDeployer {
    protected static final Logger LOGGER = LoggerFactory.getLogger(MonitorInsDeployer.class);

    /**
     * Used as both the configuration and the statistics poll interval of every SnmpPara built by
     * convert.
     */
    private static final int CONF_POLL_INTERVAL = 1800;

    private static final String SNMP_PARA_TYPE = "2";

    /**
     * Timeout passed both to the inventory query and to every REST call to the monitor-instance
     * service.
     */
    private static final int MAX_TIMEOUT = 300000;

    /**
     * Collector-side SNMP version codes: convert writes 3 for an SNMPv3 device and 1 for every
     * other version, including a null version.
     */
    private static final int SNMP_VERSION_V2_ID = 1;

    private static final int SNMP_VERSION_V3_ID = 3;

    // 版本号提取正则表达式：WX1000CV600R024C00SPC100(VRPV600R024C00) -> V600R024C00SPC100
    private static final String SOFTWARE_VERSION_REGEX = "([0-9A-Z\\s+]{0,16})(V\\d{3}R\\d{3}C\\d{2}[0-9A-Z]{0,16})\\(VRPV(\\d{3})R(\\d{3})C(\\d{2})[0-9A-Za-z]{0,16}\\)";

    /**
     * Receives one send call per resource type that has at least one instance, all sharing the
     * same listener.
     */
    private CollectorInsAbstractSender collectorSender;

    /**
     * Turns the raw inventory key/value map of a device into its sub-version string inside
     * toDeviceInfo.
     */
    private IDevSubVersionParser devSubVersionParser;

    /**
     * Entry point. Resource types with an EMS type ID of 0 are skipped, as are types with no entry
     * in getResType2Ress. If the batch inventory query yields no usable device, every collected
     * resource fails with "queryNeNull" and the task finishes at once.
     */
    public void deploy(final MonitorTask monitorTask) {
        final Collection<ResInfo> resInfos = new ArrayList<>();
        // resInfos is filled in EnumResType declaration order, so resources of one type stay
        // together.
        Arrays.stream(EnumResType.values()).filter(ele -> 0 != ele.getEmsResTypeID())
            .forEach(resType -> Optional.ofNullable(monitorTask.getResType2Ress().get(resType))
                .ifPresent(ress -> ress.stream().forEach(res -> resInfos.add(res))));

        // 批量查询网元设备信息，Key为neUuid
        final Map<String, DeviceInfo> uuid2DevInfos = queryDevInfos(resInfos);
        // An empty map covers both an empty inventory answer and every device being dropped by
        // toDeviceInfo.
        if (MapUtils.isEmpty(uuid2DevInfos)) {
            LOGGER.error("query devInfo empty.{}", monitorTask);
            monitorTask.addResults(resInfos, new OperationResult(false, "queryNeNull"));
            monitorTask.setFinish();
            return;
        }

        // 填充业务请求
        final List<ResInfo> sendResInfos = new ArrayList<>(resInfos);
        // This must run before the listener is built: it removes resources whose device check
        // fails from sendResInfos and records their errors. The listener then tracks only
        // resources that were actually sent.
        final Map<EnumResType, EmsInstanceRequest> map = toInstanceRequests(sendResInfos, uuid2DevInfos, monitorTask);

        // 调用EMS接口下发实例
        final CollectorResultListener listener = new CollectorResultListener(sendResInfos, monitorTask);

        // A lambda cannot assign a local boolean, so a one-entry map holds the "nothing sent" flag
        // across the forEach.
        final Map<String, Boolean> emptyValue = new HashMap<>(1);
        emptyValue.put("isEmpty", true);
        Arrays.stream(EnumResType.values()).filter(ele -> 0 != ele.getEmsResTypeID()).forEach(resType -> {
            final EmsInstanceRequest req = map.get(resType);
            // A type with no request or an empty instance list is not sent. This happens when each
            // of its resources failed checkDevInfo.
            if (null == (req) || CollectionUtils.isEmpty(req.getInstance())) {
                return;
            }
            emptyValue.put("isEmpty", false);
            collectorSender.send(req, resType, listener);
        });

        // When nothing was sent, the listener's finish never runs, so the task has to be finished
        // here or it would stay open.
        if (emptyValue.get("isEmpty")) {
            LOGGER.error("there no valid monitor instance.{}", monitorTask);
            monitorTask.setFinish();
            return;
        }
    }

    /**
     * Returns the create/modify/delete sets built from the resources the collector handled. A null
     * return makes notifyMonitorInstances do nothing.
     */
    protected abstract DbConfigData<MonitorInstance> getMonitorInstances(final Collection<ResInfo> resInfos,
        final MonitorTask monitorTask);

    /**
     * Lets a subclass map a collector OperationResult for one resource to the status stored on its
     * monitor instance.
     */
    protected abstract EnumMonitorInsStatus getMonitorInstanceStatus(final ResInfo resInfo,
        final OperationResult operResult);

    /**
     * Builds one stored monitor-instance record. resInfo.getDevInfo() must already be set, which
     * toInstanceRequests does only for resources that pass checkDevInfo.
     */
    protected MonitorInstance toMonitorInstance(final Integer period, final List<Long> indicators,
        final ResInfo resInfo, final EnumMonitorInsStatus monitorInstanceStatus) {
        final MonitorInstance monitorInstance = new MonitorInstance();
        monitorInstance.setNeName(resInfo.getDevInfo().getNeName());
        monitorInstance.setNeIp(resInfo.getDevInfo().getAddress());
        monitorInstance.setNeId(resInfo.getNeResInsId());
        monitorInstance.setDsrcResID(resInfo.getDsrcResID());
        monitorInstance.setShowName(resInfo.getShowName());
        monitorInstance.setResType(resInfo.getEmsResTypeID());
        monitorInstance.setCollectType(resInfo.getCollectType().getValue());
        monitorInstance.setResUuid(String.valueOf(resInfo.getUuid()));
        monitorInstance.setResLongID(resInfo.getUuid());
        monitorInstance.setMibIndex(resInfo.getMibIndex());
        monitorInstance.setPeriod(period);
        // The indicator IDs become a comma-separated string, e.g. [101, 102] gives "101,102".
        monitorInstance.setIndicators(StringUtils.join(indicators, ','));
        monitorInstance.setStatus(monitorInstanceStatus.getValue());
        return monitorInstance;
    }

    /**
     * Marks the resources behind failed instance records with errMsg. Each instance is matched
     * back to its resource by the string form of the resource uuid. Instances with no matching
     * resource are logged and skipped, and the task receives the matched list through
     * addResultsIfNoError.
     */
    private void addResults(final String errMsg, final Collection<MonitorInstance> monitorInstances,
        final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        final Map<String, ResInfo> uuid2ResInfos = new HashMap<>();
        resInfos.forEach(resInfo -> uuid2ResInfos.put(String.valueOf(resInfo.getUuid()), resInfo));

        final List<ResInfo> errResInfos = new ArrayList<>(monitorInstances.size());
        monitorInstances.forEach(monitorInstance -> {
            final String resUuid = monitorInstance.getResUuid();
            final ResInfo resInfo = uuid2ResInfos.get(resUuid);
            if (null == resInfo) {
                LOGGER.error("monitorInstance can find resInfo.{}", monitorInstance);
                return;
            }
            errResInfos.add(resInfo);
        });
        monitorTask.addResultsIfNoError(errResInfos, new OperationResult(false, errMsg));
    }

    /**
     * Returns null when the device is usable, otherwise the error code of the first failed check,
     * tested in order: missing device, missing SNMP parameters, missing NE ID.
     */
    private String checkDevInfo(final DeviceInfo devInfo, final ResInfo resInfo) {
        if (devInfo == null) {
            LOGGER.error("get devInfo null. ResInfo={}", resInfo);
            return "queryNeNull";
        }

        if (devInfo.getSnmpPara() == null) {
            LOGGER.error("devInfo snmpPara null. ResInfo={}", resInfo);
            return "queryNeSnmpNull";
        }

        if (devInfo.getNeId() == null) {
            LOGGER.error("devInfo neId null. ResInfo={}", resInfo);
            return "queryNeIdNull";
        }

        return null;
    }

    /**
     * Posts all new instances in one request under map key 1. A ServiceException is not rethrown;
     * it turns every instance in the batch into a "createMonitorInstanceEx" error on its resource.
     */
    private void createMonitorInstances(final Collection<MonitorInstance> monitorInstances,
        final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        if (CollectionUtils.isEmpty(monitorInstances)) {
            return;
        }
        try {
            final Map<Integer, Collection<MonitorInstance>> monitorInstancesMap = new HashMap<>();
            monitorInstancesMap.put(1, monitorInstances);
            LOGGER.warn("create Monitor Instances start, req {}", JsonUtil.toJson(monitorInstancesMap));
            RestSender.postParamWithBody("/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance/save",
                monitorInstancesMap, String.class, MAX_TIMEOUT);
        } catch (ServiceException e) {
            LOGGER.error("createMonitorInstances exception. monitorInstancesSize={},{}", monitorInstances.size(),
                monitorTask, e);
            addResults("createMonitorInstanceEx", monitorInstances, resInfos, monitorTask);
        }
    }

    /**
     * Deletes instances in one request per resource type, so a failure only marks the instances of
     * that type with "deleteMonitorInstanceEx".
     */
    private void deleteMonitorInstances(final Collection<MonitorInstance> monitorInstances,
        final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        if (CollectionUtils.isEmpty(monitorInstances)) {
            return;
        }
        final Map<EnumResType, MonitorInstanceCondition> resType2InstanceCond = new HashMap<>();
        final Map<EnumResType, Collection<MonitorInstance>> resType2MonitorInstance = new HashMap<>();
        // Groups instances by the EnumResType whose non-zero EMS type ID equals the instance's
        // resType. Instances matching no such type are neither deleted nor reported.
        monitorInstances.stream()
            .forEach(instance -> Arrays.stream(EnumResType.values())
                .filter(ele -> instance.getResType() == ele.getEmsResTypeID() && 0 != ele.getEmsResTypeID())
                .forEach(resType -> {
                    resType2InstanceCond.computeIfAbsent(resType, k -> new MonitorInstanceCondition())
                        .setResType(resType.name());
                    List<String> uuids = resType2InstanceCond.get(resType).getUuidList();
                    // The uuid list is created on first use, so each condition carries the uuids
                    // of its type only.
                    if (CollectionUtils.isEmpty(uuids)) {
                        uuids = new ArrayList<>();
                        resType2InstanceCond.get(resType).setUuidList(uuids);
                    }
                    uuids.add(instance.getResUuid());
                    resType2MonitorInstance.computeIfAbsent(resType, k -> new ArrayList<>()).add(instance);
                }));

        // 按资源类型删除监控实例
        resType2InstanceCond.entrySet().stream().forEach(entry -> {
            final MonitorInstanceCondition cond = entry.getValue();
            final EnumResType resType = entry.getKey();
            try {
                LOGGER.warn("{} instance delete Monitor Instances start, req {}", resType.name(), JsonUtil.toJson(cond));
                RestSender.postParamWithBody("/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance/delete",
                    cond, String.class, MAX_TIMEOUT);
            } catch (ServiceException e) {
                LOGGER.error("delete {} MonitorInstances ex. monitorInstancesSize={}, {}", resType.name(),
                    resType2MonitorInstance.get(resType).size(), monitorTask, e);
                addResults("deleteMonitorInstanceEx", resType2MonitorInstance.get(resType), resInfos, monitorTask);
            }
        });
    }

    /**
     * Sets each device's EMS NE ID from the dsrcResID of a resource that references that device's
     * uuid. Devices with no referencing resource keep a null NE ID, which checkDevInfo later
     * rejects as "queryNeIdNull".
     */
    private void initNeId(final Map<String, DeviceInfo> uuid2DevInfos, final Collection<ResInfo> resInfos) {
        if (MapUtils.isEmpty(uuid2DevInfos)) {
            return;
        }
        final Map<String, ResInfo> devUuid2Res = new HashMap<>();
        // When several resources share one NE, the last one put wins. Any of them is used only to
        // parse the NE part of its dsrcResID.
        resInfos.forEach(resInfo -> devUuid2Res.put(String.valueOf(resInfo.getNeResInsId()), resInfo));

        uuid2DevInfos.entrySet().forEach(uuid2DevInfoEntry -> {
            final String devUuid = uuid2DevInfoEntry.getKey();
            final DeviceInfo devInfo = uuid2DevInfoEntry.getValue();
            final ResInfo res = devUuid2Res.get(devUuid);
            if (null == res) {
                LOGGER.error("set neId, res not find. {}", devInfo);
                return;
            }

            devInfo.setNeId(FDNParser.getEmsNeId(res.getDsrcResID()));
        });
    }

    /**
     * Loads the NEs and their SNMP settings for every device uuid in one call. The second argument
     * is true only outside the super scene, and each returned NE's settings are converted onto the
     * device with the same uuid.
     */
    private void initSnmpPara(final Map<String, DeviceInfo> uuid2DevInfos) {
        if (MapUtils.isEmpty(uuid2DevInfos)) {
            return;
        }

        final List<NetworkElement> nes = NeInvUtils.getNeAndSnmpPara(uuid2DevInfos.keySet(),
            !JudgeSceneUtil.isSuper());
        nes.forEach(
            ne -> uuid2DevInfos.get(ne.getUuid()).setSnmpPara(convert(ne.getSnmpProtocolPara(), ne.getSystemIp().getIp())));
    }

    /**
     * Copies the inventory SNMP settings into the collector's SnmpPara. Empty communities,
     * passwords and user names are left unset rather than copied as empty strings. The repeat
     * counts are fixed at 0 and both poll intervals at CONF_POLL_INTERVAL.
     */
    private SnmpPara convert(final SnmpProtocolPara snmpProtocolPara, final String ipAddr) {
        final SnmpPara snmpPara = new SnmpPara();
        snmpPara.setIpAddr(ipAddr);
        final String setCommunity = snmpProtocolPara.getSetCommunity();
        if (!StringUtils.isEmpty(setCommunity)) {
            snmpPara.setSetCommunity(setCommunity);
        }
        final String getCommunity = snmpProtocolPara.getGetCommunity();
        if (!StringUtils.isEmpty(getCommunity)) {
            snmpPara.setGetCommunity(getCommunity);
        }
        snmpPara.setPortNum(snmpProtocolPara.getPort());

        final EnumSnmpVersion versionID = snmpProtocolPara.getVersionID();
        final int snmpVersion = EnumSnmpVersion.SNMP_VERSION_V3.equals(versionID)
            ? SNMP_VERSION_V3_ID
            : SNMP_VERSION_V2_ID;
        snmpPara.setSnmpVersion(snmpVersion);

        // The encryption protocol's ordinal is translated through EnumSNMPPrivProtoColMap. The
        // authentication protocol's ordinal is passed on unchanged.
        if (snmpProtocolPara.getEncryptProtocal() != null) {
            snmpPara.setPrivProtocl(
                EnumSNMPPrivProtoColMap.convetPuerPriProValue(snmpProtocolPara.getEncryptProtocal().ordinal()));
        }
        if (snmpProtocolPara.getAuthProtocal() != null) {
            snmpPara.setAuthProtocol(snmpProtocolPara.getAuthProtocal().ordinal());
        }

        if (!StringUtils.isEmpty(snmpProtocolPara.getAuthPassword())) {
            snmpPara.setAuthPswd(snmpProtocolPara.getAuthPassword());
        }
        if (!StringUtils.isEmpty(snmpProtocolPara.getEncryptPassword())) {
            snmpPara.setPrivPswd(snmpProtocolPara.getEncryptPassword());
        }

        if (!StringUtils.isEmpty(snmpProtocolPara.getSecureUserName())) {
            snmpPara.setUserName(snmpProtocolPara.getSecureUserName());
        }
        snmpPara.setMaxRepeatCnt(0);
        snmpPara.setNonRepeatCnt(0);
        snmpPara.setConfPollInterval(CONF_POLL_INTERVAL);
        snmpPara.setStatPollInterval(CONF_POLL_INTERVAL);

        return snmpPara;
    }

    /**
     * All modified instances go in one PUT, keyed by the status of the first non-null instance. If
     * every element is null the key stays 0. A ServiceException marks the whole batch
     * "updateMonitorInstanceEx".
     */
    private void modifyMonitorInstances(final Collection<MonitorInstance> monitorInstances,
        final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        if (CollectionUtils.isEmpty(monitorInstances)) {
            return;
        }
        try {
            final Map<Integer, Collection<MonitorInstance>> monitorInstancesMap = new HashMap<>();
            Integer status = 0;
            for (final MonitorInstance monitorInstance : monitorInstances) {
                if (monitorInstance != null) {
                    status = monitorInstance.getStatus();
                    break;
                }
            }
            monitorInstancesMap.put(status, monitorInstances);
            LOGGER.warn("Modify Monitor Instances start, req {}", JsonUtil.toJson(monitorInstancesMap));
            RestSender.putParamWithBody("/rest/utraffic/svc-monitorinstance/v1/perfdata/perfMonitorInstance",
                monitorInstancesMap, String.class, MAX_TIMEOUT);
        } catch (ServiceException e) {
            LOGGER.error("modifyMonitorInstances exception. monitorInstancesSize={},{}", monitorInstances.size(),
                monitorTask, e);
            addResults("updateMonitorInstanceEx", monitorInstances, resInfos, monitorTask);
        }
    }

    /**
     * Runs in the order create, modify, delete. Each step is skipped when its collection is empty
     * and handles its own exceptions, so a failed create does not stop the modify or delete.
     */
    private void notifyMonitorInstances(final DbConfigData<MonitorInstance> dbConfigData,
        final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        if (null == dbConfigData) {
            return;
        }

        // 通知创建监控实例
        createMonitorInstances(dbConfigData.getCreates(), resInfos, monitorTask);

        // 通知修改监控实例
        modifyMonitorInstances(dbConfigData.getModifies(), resInfos, monitorTask);

        // 通知删除监控实例
        deleteMonitorInstances(dbConfigData.getDeletes(), resInfos, monitorTask);
    }

    /**
     * Maps a product name to its EMS device type ID. A result of 0 means unknown and is raised as
     * a ServiceException, which toDeviceInfo catches to drop that device.
     */
    private int parseEmsDevTypeID(final String productName) throws ServiceException {
        final int neTypeID = EmsDevTypeMgr.getInstance().getDevTypeID(productName);
        if (0 == neTypeID) {
            LOGGER.warn("can not get neTypeID.productName={}", productName);
            throw new ServiceException("can not get neTypeID.productName=" + productName);
        }
        return neTypeID;
    }

    /**
     * Builds one NE inventory query with a uuid filter per resource and skips resources without an
     * NE uuid. The raw rows become DeviceInfo objects keyed by device uuid, and only then are the
     * SNMP parameters and NE IDs filled in. Rows that fail conversion are left out of the map.
     */
    private Map<String, DeviceInfo> queryDevInfos(final Collection<ResInfo> resInfos) {
        // 批量查询网元设备信息
        final GpInvQuery gpInvQuery = new GpInvQuery(EnumResType.NE, EnumSolutionType.ALL, false);
        gpInvQuery.setRestTimeout(MAX_TIMEOUT);
        resInfos.forEach(resInfo -> {
            if (null == resInfo.getNeResInsId()) {
                LOGGER.error("ne uuid is null.{}", resInfo);
                return;
            }
            gpInvQuery.addFilter("uuid", String.valueOf(resInfo.getNeResInsId()));
        });

        final Map<String, Map<String, String>> invDevInfos = InvQryUtil
            .addDsrcID((Map) gpInvQuery.queryQuietly());
        if (MapUtils.isEmpty(invDevInfos)) {
            LOGGER.error("gpInvQuery ne empty.");
            return Collections.emptyMap();
        }

        final Map<String, DeviceInfo> uuid2DevInfos = new HashMap<>();
        invDevInfos.entrySet().forEach(invDevInfoEntry -> {
            final Map<String, String> invDevKeyValues = invDevInfoEntry.getValue();
            final DeviceInfo tmpDevInfo = toDeviceInfo(invDevKeyValues);
            if (null != tmpDevInfo) {
                uuid2DevInfos.put(tmpDevInfo.getUuid(), tmpDevInfo);
            }
        });

        initSnmpPara(uuid2DevInfos);

        initNeId(uuid2DevInfos, resInfos);

        return uuid2DevInfos;
    }

    /**
     * Called from the listener's finish with the resources that were sent. Any results recorded
     * here come after the collector results.
     */
    private void saveDb(final Collection<ResInfo> resInfos, final MonitorTask monitorTask) {
        final DbConfigData<MonitorInstance> dbConfigData = getMonitorInstances(resInfos, monitorTask);
        notifyMonitorInstances(dbConfigData, resInfos, monitorTask);
    }

    /**
     * Returns null when the product name has no EMS device type ID, so the device is treated as
     * absent. The version comes from softwareVersion when the regex matches, otherwise from
     * productVersion.
     */
    private DeviceInfo toDeviceInfo(final Map<String, String> invNeKeyValues) {
        try {
            final String productName = invNeKeyValues.get("productName");
            final String devVersion = getDevVerison(invNeKeyValues.get("softwareVersion"));
            final DeviceInfo devInfo = new DeviceInfo();
            devInfo.setPmeUuid(invNeKeyValues.get("commonuuid"));
            devInfo.setUuid(invNeKeyValues.get("uuid"));
            devInfo.setAddress(invNeKeyValues.get("ipAddress"));
            devInfo.setNeName(invNeKeyValues.get("showName"));
            devInfo.setNeTypeName(productName);
            if (null == devVersion) {
                devInfo.setDevVersion(invNeKeyValues.get("productVersion"));
            } else {
                devInfo.setDevVersion(devVersion);
            }
            devInfo.setManufacturer(invNeKeyValues.get("manufacturer"));
            devInfo.setDevSubVersion(devSubVersionParser.parse(invNeKeyValues));
            devInfo.setNeTypeID(parseEmsDevTypeID(productName));
            return devInfo;
        } catch (ServiceException e) {
            LOGGER.error("parse devInfo exception. {}", invNeKeyValues, e);
            return null;
        }
    }

    /**
     * Creates one request per resource type that has resources in the task. Each request gets the
     * type's period, converted from seconds to whole minutes with truncation (e.g. 300 becomes 5
     * and 90 becomes 1), and the type's EMS indicators. Then one Instance is built per valid
     * resource.
     */
    private Map<EnumResType, EmsInstanceRequest> toInstanceRequests(final List<ResInfo> sendResInfos,
        final Map<String, DeviceInfo> uuid2DevInfos, final MonitorTask monitorTask) {
        final Map<EnumResType, EmsInstanceRequest> map = new HashMap<>();
        Arrays.stream(EnumResType.values()).filter(ele -> 0 != ele.getEmsResTypeID()).forEach(resType -> {
            if (CollectionUtils.isNotEmpty(monitorTask.getResType2Ress().get(resType))) {
                map.put(resType, new EmsInstanceRequest());
                map.get(resType).setPeriod(TimeUnit.SECONDS.toMinutes(monitorTask.getResType2Period().get(resType)));
                map.get(resType).setIndiList(monitorTask.getResType2EmsIndis().get(resType));
            }
        });
        for (final Iterator<ResInfo> it = sendResInfos.iterator(); it.hasNext();) {
            final ResInfo resInfo = it.next();
            final Long neUuid = resInfo.getNeResInsId();
            final DeviceInfo tmpDevInfo = uuid2DevInfos.get(String.valueOf(neUuid));

            // 校验设备信息是否有效
            final String errorMsg = checkDevInfo(tmpDevInfo, resInfo);
            // The failed resource is removed through the iterator, so it leaves sendResInfos
            // without a ConcurrentModificationException and the listener never tracks it.
            if (null != errorMsg) {
                monitorTask.addResult(resInfo, new OperationResult(false, errorMsg));
                it.remove();
                continue;
            }

            // Stored on the resource so toMonitorInstance can later read the NE name and address.
            resInfo.setDevInfo(tmpDevInfo);

            // 生成下发请求
            final Instance instance = new Instance();
            instance.setEmsResMibIndex(resInfo.getMibIndex());
            instance.setEmsResName(resInfo.getShowName());
            instance.setEmsID("1");
            // checkDevInfo has already rejected a null NE ID, so the cast to long cannot unbox
            // null here.
            instance.setEmsNeId((long) tmpDevInfo.getNeId());
            instance.setEmsResId(resInfo.getDsrcResID());
            instance.setResLongID(resInfo.getUuid());
            instance.setLstextendedAttributes(resInfo.getExAttrs());
            Arrays.stream(EnumResType.values()).filter(ele -> 0 != ele.getEmsResTypeID()).forEach(resType -> {
                // A request exists for the resource's type because the resource came from that
                // type's non-empty list in getResType2Ress. The device is added once per instance,
                // so a request can list the same device several times.
                if (resType.getEmsResTypeID() == resInfo.getEmsResTypeID()) {
                    map.get(resType).addNe(tmpDevInfo);
                    map.get(resType).addInstance(instance);
                }
            });
        }
        return map;
    }

    /**
     * Returns null for an empty or non-matching version string so the caller falls back to
     * productVersion. On a match it returns capture group 2, the version text before the
     * parenthesised "VRPV" part. Groups 3 to 5 are captured but not used.
     */
    private String getDevVerison(final String softwareVersion) {
        if (StringUtils.isEmpty(softwareVersion)) {
            LOGGER.error("Device Verson is empty.");
            return null;
        }

        // The pattern is compiled on every call, once per inventory row.
        final Pattern pattern = Pattern.compile(SOFTWARE_VERSION_REGEX);
        final Matcher matcher = pattern.matcher(softwareVersion);

        LOGGER.warn(" Device Verson is here,softwareVersion={}", softwareVersion);

        // find() lets the match start anywhere in the string, so leading text outside the first
        // group does not prevent a match.
        if (!matcher.find()) {
            LOGGER.error("V8 Verson not match .softwareVersion={}", softwareVersion);
            return null;
        }
        return matcher.group(2);
    }

    public void setCollectorSender(final CollectorInsAbstractSender collectorSender) {
        this.collectorSender = collectorSender;
    }

    public void setDevSubVersionParser(final IDevSubVersionParser devSubVersionParser) {
        this.devSubVersionParser = devSubVersionParser;
    }

    /**
     * Collects collector answers for the resources that were sent, keyed by dsrcResID. One
     * instance is shared by every per-type send of a deploy call.
     */
    private final class CollectorResultListener
        implements IResultListener<EmsInstanceRequest, ResOperResult<String>> {
        private final Map<String, ResInfo> dsrcResID2ResInfo = new HashMap<>();

        private final MonitorTask monitorTask;

        private CollectorResultListener(final Collection<ResInfo> sendResInfos, final MonitorTask monitorTask) {
            // A later resource with the same dsrcResID replaces an earlier one, so only the last
            // is tracked.
            sendResInfos.forEach(resInfo -> dsrcResID2ResInfo.put(resInfo.getDsrcResID(), resInfo));
            this.monitorTask = monitorTask;
        }

        @Override
        public void addOperResult(final EmsInstanceRequest obj, final ResOperResult<String> result) {
            final Map<String, OperationResult> resObjResults = result.getResObj2Results();
            resObjResults.entrySet().forEach(resObjResultEntry -> {
                final String dsrcResID = resObjResultEntry.getKey();
                final OperationResult operResult = resObjResultEntry.getValue();
                final ResInfo resInfo = dsrcResID2ResInfo.get(dsrcResID);
                if (null == resInfo) {
                    LOGGER.error("can not find resInfo.dsrcResID={},operResult={}", dsrcResID, operResult);
                    return;
                }
                monitorTask.addResult(resInfo, operResult);
            });
        }

        @Override
        public void finish() {
            try {
                saveDb(dsrcResID2ResInfo.values(), monitorTask);
            } finally {
                monitorTask.setFinish();
            }
        }
    }

    /**
     * Lookup table from an encryption-protocol ordinal to the collector's privacy-protocol code.
     * The first constructor argument is the lookup key and the second is the value returned.
     */
    public enum EnumSNMPPrivProtoColMap {
        AES128(3, 4),
        AES192(4, 20),
        AES256(5, 21),
        DES3(2, 3),
        DES56(6, 2),
        NA(0, 1),
        NONE(1, 1);

        private final int iHtiplVal;

        private final int iPuerVal;

        EnumSNMPPrivProtoColMap(final int iPuerVal, final int iHtiplVal) {
            this.iPuerVal = iPuerVal;
            this.iHtiplVal = iHtiplVal;
        }

        /**
         * Scans the constants for the first whose key equals the given ordinal and returns its
         * value. For example, 3 matches AES128 and gives 4. An ordinal with no match, such as 7,
         * falls back to NA's value, 1.
         */
        public static int convetPuerPriProValue(final int iPuerVal) {
            final EnumSNMPPrivProtoColMap[] allValues = EnumSNMPPrivProtoColMap.values();
            int defVal = EnumSNMPPrivProtoColMap.NA.iHtiplVal;

            for (final EnumSNMPPrivProtoColMap enumVal : allValues) {
                if (enumVal.iPuerVal != iPuerVal) {
                    continue;
                }

                defVal = enumVal.iHtiplVal;
                break;
            }

            return defVal;
        }
    }
}
