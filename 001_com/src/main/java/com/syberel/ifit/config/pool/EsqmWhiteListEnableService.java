/*
 * Enables an IP white list: it saves the list and its IP prefixes, groups the task's filter
 * operations by element id, pushes each group to its device through the task's config proxy, and
 * records one operation-log entry and a SUCCESS or FAILED result per device. The result map is
 * keyed by the part of a device's native id after "@", which must match the filters' element ids.
 * The device records are then stamped with list name, creation time and status, trimmed to the
 * part before "@", and saved. The DAOs, proxy and log parameters all come from the task.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.sqm.uiframework.OperLogParams;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.syberel.ifit.config.task.EsqmWhiteListEnableTask;
import com.syberel.sqmipranservice.model.ConfigEsqmIpFiltersOutput;
import com.syberel.sqmipranservice.model.EsqmIpFilterOper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * White list enable task service
 */
public class EsqmWhiteListEnableService extends TaskService {

    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmWhiteListEnableService.class);

    @Override
    public void deploy(Task task) {
        // A task of any other type becomes null here, so the assertion below rejects it.
        EsqmWhiteListEnableTask deployTask = task instanceof EsqmWhiteListEnableTask ? (EsqmWhiteListEnableTask) task : null;

        Assert.notNull(deployTask, "getEsqmWhiteListEnableTask is null");
        assert deployTask != null;

        if (deployTask.getReq() == null) {
            LOGGER.error("request is null");
        }

        if (deployTask.getWhiteListDao() == null) {
            LOGGER.error("whiteListDao is null");
        }

        // save white list firstly
        deployTask.getWhiteListDao().save(deployTask.getReq().getWhiteList());
        deployTask.getIpPrefixDao().save(deployTask.getReq().getWhiteList().getIpPrefixs());

        // Grouping per device means each device gets one call carrying all of its filters.
        Map<String, List<EsqmIpFilterOper>> devFilters = buildDeployTasks(deployTask.getFilters());
        LOGGER.warn("devFilters = {}", JsonUtils.toJson(devFilters));
        Map<String, String> deployResult = new HashMap<>(16);

        // build map from device native id to device name
        Map<String, String> nativeId2NameMap = new HashMap<>(16);
        // Keys use the text after "@" so they line up with the element ids in devFilters; e.g.
        // "abc@ne7" maps ne7 to its node name. putIfAbsent keeps the first name when two entries
        // share a key, and entries with an empty id are skipped.
        deployTask.getReq().getWhiteList().getDeviceInfos().forEach(deviceInfoDto -> {
            if (StringUtils.isEmpty(deviceInfoDto.getNodeNativeId())) {
                return;
            }
            nativeId2NameMap.putIfAbsent(deviceInfoDto.getNodeNativeId().split("@")[1], deviceInfoDto.getNodeName());
        });

        // Fills deployResult as a side effect, so it must run before the device records are
        // stamped below.
        deployEsqmFilter(devFilters, deployTask, nativeId2NameMap, deployResult);

        // save device info
        deployTask.getReq().getWhiteList().getDeviceInfos().forEach(deviceInfoDto -> {
            // Name and time are set on every device, including those with an empty native id,
            // which are then saved without a status.
            deviceInfoDto.setWhiteListName(deployTask.getReq().getWhiteList().getName());
            deviceInfoDto.setCreateTime(String.valueOf(new Date().getTime()));
            if (StringUtils.isEmpty(deviceInfoDto.getNodeNativeId())) {
                return;
            }
            // Read the status before line 71 strips the part after "@", since deployResult is
            // keyed by that part. A device with no filters has no entry and gets a null status.
            deviceInfoDto.setStatus(deployResult.get(deviceInfoDto.getNodeNativeId().split("@")[1]));
            // The stored native id keeps only the part before "@", so "abc@ne7" is saved as "abc".
            deviceInfoDto.setNodeNativeId(deviceInfoDto.getNodeNativeId().split("@")[0]);
        });
        deployTask.getDeviceInfoDao().save(deployTask.getReq().getWhiteList().getDeviceInfos());
    }

    private void deployEsqmFilter(Map<String, List<EsqmIpFilterOper>> devFilters,
                                  EsqmWhiteListEnableTask deployTask,
                                  Map<String, String> nativeId2NameMap,
                                  Map<String, String> deployResult) {
        // Message texts are resolved once in the request locale and reused for every device.
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.app.idn5g.ifitBasicConfigSource", loc);
        String operName = ResourceUtil.getMessage("com.syberel.app.idn5g.whitelistCreate", loc);
        String successDetail = ResourceUtil.getMessage("com.syberel.app.idn5g.enableWhitelistSuccess", loc);
        String failedDetail = ResourceUtil.getMessage("com.syberel.app.idn5g.enableWhitelistFailed", loc);

        // Each device is handled on its own: a ServiceException for one is caught, recorded as
        // FAILED, and the loop goes on to the next.
        devFilters.forEach((nativeId, esqmIpFilterOpers) -> {
            try {
                ConfigEsqmIpFiltersOutput resultInfo = deployTask.getConfigProxyImpl()
                    .sendEsqmWhiteListConfiguration(esqmIpFilterOpers, nativeId);
                // The same OperLogParams object from the task is changed for each device, so
                // entries differ only in the fields set here.
                OperLogParams operLogParams = deployTask.getOperLogParams();
                operLogParams.setOperName(operName);
                operLogParams.setSourceName(sourceName);
                // Only a return code of "0" counts as success; any other code puts the returned
                // list into the failure detail.
                if (resultInfo.getRetCode().equals("0")) {
                    LOGGER.warn("Success to enable white list deviceName = {}", nativeId2NameMap.get(nativeId));
                    operLogParams.setDetailMsg(String.format(successDetail, nativeId2NameMap.get(nativeId)));
                    OperLogUtils.writeLog(operLogParams, true);
                    deployResult.put(nativeId, "SUCCESS");

                } else {
                    LOGGER.error("Fail to enable white list deviceName = {}", nativeId2NameMap.get(nativeId));
                    operLogParams.setDetailMsg(String.format(failedDetail, nativeId2NameMap.get(nativeId), resultInfo.getRtnList()));
                    OperLogUtils.writeLog(operLogParams, false);
                    deployResult.put(nativeId, "FAILED");
                }
            } catch (ServiceException e) {
                LOGGER.error("sendEsqmWhiteListConfiguration failed,code:{}", e.getHttpCode(), e);
                OperLogParams operLogParams = deployTask.getOperLogParams();
                operLogParams.setOperName(operName);
                operLogParams.setSourceName(sourceName);
                // The exception message takes the place of the return list as the second format
                // argument.
                operLogParams.setDetailMsg(String.format(failedDetail, nativeId2NameMap.get(nativeId), e.getMessage()));
                OperLogUtils.writeLog(operLogParams, false);
                deployResult.put(nativeId, "FAILED");
            }

        });
    }

    /**
     * Groups filters by element id, keeping each device's filters in input order; the order of
     * devices is unspecified because the map is a HashMap.
     */
    private Map<String, List<EsqmIpFilterOper>> buildDeployTasks(List<EsqmIpFilterOper> filters) {
        Map<String, List<EsqmIpFilterOper>> filterToDeploy = new HashMap<>(16);
        filters.forEach(filter -> {
            if (filterToDeploy.containsKey(filter.getNeId())) {
                filterToDeploy.get(filter.getNeId()).add(filter);
            } else {
                List<EsqmIpFilterOper> list = new ArrayList<>(10);
                list.add(filter);
                filterToDeploy.put(filter.getNeId(), list);
            }
        });
        return filterToDeploy;
    }

    /**
     * No state is changed here, so the ids passed in are not marked as failed.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // do nothing
    }
}
