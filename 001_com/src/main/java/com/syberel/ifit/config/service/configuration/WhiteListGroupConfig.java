/*
 * Deploys a named whitelist group of rules to a set of devices and keeps the rule-device relation
 * records in step with each device's result. step1 builds one device DTO per device UUID, with a
 * relation for each matching rule, and gives it an in-progress status; step2 saves those devices
 * and relations. step3 turns them into a JSON body for a create, delete or modify call, and
 * getDoConfigInstanceUrl picks the URL by action. setStatus copies a response outcome onto a
 * device and its relations. step7 then rewrites or deletes the stored relations, works out each
 * device's final status from the rows that remain, and step8 passes successful ADD or DELETE
 * results to the new model.
 */
package com.syberel.ifit.config.service.configuration;

import com.google.common.collect.Maps;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgWhiteList;
import com.syberel.ifit.config.dao.WhiteListDeviceInfoDao;
import com.syberel.ifit.config.dao.WhitelistRuleDeviceRelationDao;
import com.syberel.ifit.config.persistence.model.WhitelistRuleDeviceRelation;
import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.config.pool.Sync2NewModelConfig;
import com.syberel.ifit.config.pool.model.ModifyWhitelistGroupInfo;
import com.syberel.ifit.config.pool.model.ModifyWhitelistGroupInput;
import com.syberel.ifit.config.pool.model.SingleSiteWhitelistGroupInfo;
import com.syberel.ifit.config.pool.model.SingleSiteWhitelistGroupInput;
import com.syberel.ifit.config.pool.model.SingleSiteWhitelistRuleInfo;
import com.syberel.ifit.config.pool.model.WhiteListDeviceDto;
import com.syberel.ifit.config.pool.model.WhiteListRules2DevsReq;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.util.JsonUtils;
import com.syberel.ifit.util.OptEnum;
import com.syberel.ifit.util.ResponseMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Fills in the steps of AbstractConfig, with WhiteListRules2DevsReq as the request type and
 * WhiteListDeviceDto as the per-device config object.
 */
@Component
public class WhiteListGroupConfig extends AbstractConfig<WhiteListRules2DevsReq, WhiteListDeviceDto> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteListGroupConfig.class);

    /**
     * Used for ADD; MODIFY_ADD and MODIFY_DELETE go to MODIFIES_URL, and every other action,
     * DELETE included, goes to DELETE_URL.
     */
    private static final String CREATE_URL = "/rest/nemgr_vmf/v1/ifit/createWhitelistGroup";

    private static final String DELETE_URL = "/rest/nemgr_vmf/v1/ifit/deleteWhitelistGroup";

    private static final String MODIFIES_URL = "/rest/nemgr_vmf/v1/ifit/modifyWhitelistGroup";

    /**
     * Text looked for in the error message of a device whose DELETE failed; when it is found, the
     * device and its relations are removed from the group instead of being kept as failed.
     */
    private static final String DEVICE_SUPPORT = "operation doesn't allow validation";

    /**
     * Saves device rows, updates their status and deletes devices from a group.
     */
    @Autowired
    private WhiteListDeviceInfoDao whiteListDeviceInfoDao;

    /**
     * Saves, updates, queries and deletes the per-rule relation rows of each device; their stored
     * STATUS values decide a device's final status.
     */
    @Autowired
    private WhitelistRuleDeviceRelationDao whitelistRuleDeviceRelationDao;

    /**
     * Used only in step8 to pass successful ADD or DELETE results to the new model.
     */
    @Autowired
    private Sync2NewModelConfig sync2NewModelConfig;

    @Override
    public String getConfigRespLogFileName() {
        return "ipran_ifit_whiteListGroupDev.json";
    }

    @Override
    public OptEnum getOpt(WhiteListRules2DevsReq req) {
        return req.getAction();
    }

    /**
     * valueOf throws IllegalArgumentException if the analysis status is not the exact name of a
     * StatusEnum constant. Each relation then copies the device status and gets a new timestamp,
     * so later relation writes match the device.
     */
    @Override
    public void setStatus(WhiteListDeviceDto whiteListDevice, ResponseMessage responseMessage) {
        whiteListDevice.setStatus(WhiteListDeviceDto.StatusEnum.valueOf(responseMessage.getAnalysisStatus()));
        whiteListDevice.setErrMsg(responseMessage.getTips());
        whiteListDevice.getRelations().forEach(relation -> {
            relation.setStatus(whiteListDevice.getStatus().name());
            relation.setUpdateTime(System.currentTimeMillis());
        });
    }

    /**
     * Anything that is not a modify action or ADD falls to the delete URL, including a null
     * action.
     */
    @Override
    public String getDoConfigInstanceUrl(OptEnum opt, WhiteListRules2DevsReq req) {
        if (opt == OptEnum.MODIFY_ADD || opt == OptEnum.MODIFY_DELETE) {
            return MODIFIES_URL;
        } else if (opt == OptEnum.ADD) {
            return CREATE_URL;
        } else {
            return DELETE_URL;
        }
    }

    /**
     * The map is keyed by device UUID, so if two devices share a UUID only the last one is kept.
     * ADD and MODIFY_ADD start as RUNNING, and every other action starts as DELETING. Each device
     * gets one relation per request rule in its own group. For example, a device in group G, with
     * rules R1 in G and R2 in H, gets only an R1 relation. The device group id and feature must be
     * non-null, because equals and toString are called on them.
     */
    @Override
    public Map<String, WhiteListDeviceDto> step1ConvertReq2ConfigObj(HttpContext context, WhiteListRules2DevsReq req) {
        Map<String, WhiteListDeviceDto> devId2WhiteListDevice
                = Maps.newHashMapWithExpectedSize(req.getDevices().size());
        WhiteListDeviceDto.StatusEnum status = (req.getAction() == OptEnum.ADD
                || req.getAction() == OptEnum.MODIFY_ADD) ? WhiteListDeviceDto.StatusEnum.RUNNING
                : WhiteListDeviceDto.StatusEnum.DELETING;
        for (WhiteListDeviceDto dev : req.getDevices()) {
            String groupId = dev.getGroupId();
            List<WhitelistRuleDeviceRelation> collect = req.getRules().stream().filter(rule ->
                groupId.equals(rule.getGroupId())
            ).map(rule -> {
                WhitelistRuleDeviceRelation relation = new WhitelistRuleDeviceRelation();
                relation.setDeviceId(dev.getDeviceId());
                relation.setWhiteListGroupId(groupId);
                relation.setStatus(status.name());
                relation.setRuleId(rule.getRuleId());
                relation.setFeature(dev.getFeature().toString());
                // A new random id is made on every call, so calling step1 twice for the same
                // device and rule gives relation objects with different ids.
                relation.setId(UUID.randomUUID().toString());
                relation.setUpdateTime(System.currentTimeMillis());
                return relation;
            }).collect(Collectors.toList());
            dev.setRelations(collect);
            dev.setStatus(status);
            devId2WhiteListDevice.put(dev.getDeviceUuid(), dev);
        }

        return devId2WhiteListDevice;
    }

    /**
     * Devices are merged first, then each device's relations, which step1 has already built.
     */
    @Override
    public void step2InsertDbRunningStatus(Collection<WhiteListDeviceDto> whiteListDevices) {
        whiteListDeviceInfoDao.mergeIntoWhiteListDevice(whiteListDevices);
        mergeIntoRelationsStatus(whiteListDevices);
    }

    /**
     * Makes one DAO merge call per device, passing that device's whole relation list.
     */
    private void mergeIntoRelationsStatus(Collection<WhiteListDeviceDto> whiteListDevices) {
        whiteListDevices.forEach(deviceDto -> {
            List<WhitelistRuleDeviceRelation> relations = deviceDto.getRelations();
            whitelistRuleDeviceRelationDao.mergeIntoWhitelistRuleDeviceRelation(relations);
        });
    }

    /**
     * An empty device map gives an empty string and skips any body building; modify actions get a
     * create-or-delete-rules body, and the rest get a full group body.
     */
    @Override
    public String step3ConvertReq2SingleSiteReq(HttpContext context, WhiteListRules2DevsReq req,
        Map<String, WhiteListDeviceDto> whiteListDevices) {
        if (AnlyMapUtils.isEmpty(whiteListDevices)) {
            return "";
        }

        if (req.getAction() == OptEnum.MODIFY_ADD || req.getAction() == OptEnum.MODIFY_DELETE) {
            return getModifyReq(req, whiteListDevices);
        } else {
            return getAddOrDeleteReq(req, whiteListDevices);
        }
    }

    /**
     * Every request rule is converted, not only those in a device's group, and the same converted
     * list is shared by every device entry. MODIFY_ADD puts the rules in the create list and
     * MODIFY_DELETE puts them in the delete list. The group name comes from the request, not from
     * the device.
     */
    private String getModifyReq(WhiteListRules2DevsReq req, Map<String, WhiteListDeviceDto> whiteListDevices) {
        ModifyWhitelistGroupInput whitelistGroupInput = new ModifyWhitelistGroupInput();
        ArrayList<ModifyWhitelistGroupInfo> whitelistGroupInfos = new ArrayList<>(whiteListDevices.size());
        whitelistGroupInput.setInput(whitelistGroupInfos);
        List<WhiteListRulePo> rules = req.getRules();
        // With a null or empty rule list, each device is sent an empty rule list rather than null.
        List<SingleSiteWhitelistRuleInfo> rulesToDeploy = AnlyCollectionUtils.isEmpty(rules) ? new ArrayList<>()
                : getSingleSiteRules(rules);
        whiteListDevices.values().forEach(deviceInfo -> {
            ModifyWhitelistGroupInfo modifyWhitelistGroupInfo = new ModifyWhitelistGroupInfo();
            modifyWhitelistGroupInfo.setNeId(deviceInfo.getDeviceUuid());
            modifyWhitelistGroupInfo.setWhitelistGroupName(req.getGroupName());
            if (req.getAction() == OptEnum.MODIFY_ADD) {
                modifyWhitelistGroupInfo.setCreateWhitelistRules(rulesToDeploy);
            } else {
                modifyWhitelistGroupInfo.setDeleteWhitelistRules(rulesToDeploy);
            }
            whitelistGroupInfos.add(modifyWhitelistGroupInfo);
        });
        return JsonUtils.toJson(whitelistGroupInput);
    }

    private String getAddOrDeleteReq(WhiteListRules2DevsReq req, Map<String, WhiteListDeviceDto> whiteListDevices) {
        SingleSiteWhitelistGroupInput whitelistGroupInput = new SingleSiteWhitelistGroupInput();
        whitelistGroupInput.setInput(getWhiteListGroupInfos(req, whiteListDevices));
        return JsonUtils.toJson(whitelistGroupInput);
    }

    /**
     * Builds one group entry per device, in the map's iteration order, each with the request group
     * name and the same converted rule list.
     */
    public List<SingleSiteWhitelistGroupInfo> getWhiteListGroupInfos(WhiteListRules2DevsReq req,
        Map<String, WhiteListDeviceDto> whiteListDevices) {
        ArrayList<SingleSiteWhitelistGroupInfo> whitelistGroupInfos = new ArrayList<>(whiteListDevices.size());
        List<WhiteListRulePo> rules = req.getRules();
        List<SingleSiteWhitelistRuleInfo> rulesToDeploy = AnlyCollectionUtils.isEmpty(rules) ? new ArrayList<>()
                : getSingleSiteRules(rules);
        whiteListDevices.values().forEach(deviceInfo -> {
            SingleSiteWhitelistGroupInfo whitelistGroupInfo = new SingleSiteWhitelistGroupInfo();
            whitelistGroupInfo.setNeId(deviceInfo.getDeviceUuid());
            whitelistGroupInfo.setWhitelistGroupName(req.getGroupName());
            whitelistGroupInfo.setWhitelistRules(rulesToDeploy);
            whitelistGroupInfos.add(whitelistGroupInfo);
        });
        return whitelistGroupInfos;
    }

    /**
     * The log text is a format string whose first placeholder takes the group name and whose
     * second takes the device name; the English locale keeps number formatting the same on every
     * host.
     */
    @Override
    public String formatLog(String log, WhiteListDeviceDto dto) {
        return String.format(Locale.ENGLISH, log, dto.getGroupName(), dto.getDeviceName());
    }

    /**
     * Maps each stored rule field onto the outgoing rule and keeps the input order. The IP type is
     * lower-cased with the English locale, so IPV4 becomes ipv4 whatever the default locale is; a
     * null IP type throws here.
     */
    private List<SingleSiteWhitelistRuleInfo> getSingleSiteRules(List<WhiteListRulePo> poList) {
        List<SingleSiteWhitelistRuleInfo> rules = new ArrayList<>(poList.size());
        poList.forEach(po -> {
            SingleSiteWhitelistRuleInfo rule = new SingleSiteWhitelistRuleInfo();
            rule.setRuleName(po.getRuleName());
            rule.setIpVersion(po.getIpType().toLowerCase(Locale.ENGLISH));
            rule.setSrcIp(po.getSrcIp());
            rule.setSrcMask(po.getSrcMask());
            rule.setDestIp(po.getDstIp());
            rule.setDestMask(po.getDstMask());
            rule.setSrcPort(po.getSrcPort());
            rule.setDestPort(po.getDstPort());
            rule.setProtocol(po.getProtocal());
            rules.add(rule);
        });
        return rules;
    }

    /**
     * A null or empty list does nothing. ADD and both modify actions rewrite relation statuses and
     * then work out the device status again from the database. DELETE handles failed and
     * successful devices apart, and any other action is only logged.
     */
    @Override
    public void step7UpdateConfigResult(List<WhiteListDeviceDto> whiteListDevices, OptEnum opt,
        WhiteListRules2DevsReq req, HttpContext context) {
        if (AnlyCollectionUtils.isEmpty(whiteListDevices)) {
            return;
        }
        if (opt == OptEnum.ADD) {
            whiteListDevices.forEach(whiteListDevice -> {
                updateRelation(whiteListDevice);
                whiteListDevice.setStatus(getRelationStatus(whiteListDevice));
                whiteListDeviceInfoDao.updateStatus(whiteListDevice);
            });
        } else if (opt == OptEnum.DELETE) {
            // groupingBy throws NullPointerException if any device has a null status; devices
            // whose status is neither DELETE_FAILURE nor DELETE_SUCCESS are left untouched in this
            // branch.
            Map<WhiteListDeviceDto.StatusEnum, List<WhiteListDeviceDto>> status2Nodes
                    = whiteListDevices.stream().collect(Collectors.groupingBy(WhiteListDeviceDto::getStatus));
            List<WhiteListDeviceDto> failedNodes = status2Nodes.get(WhiteListDeviceDto.StatusEnum.DELETE_FAILURE);
            if (!AnlyCollectionUtils.isEmpty(failedNodes)) {
                // Each failed device first has its relations marked DELETE_FAILURE and its status
                // stored again, even when the next stream then removes it for an
                // unsupported-operation message.
                failedNodes.forEach(whiteListDevice -> {
                    updateRelation(whiteListDevice);
                    whiteListDevice.setStatus(getRelationStatus(whiteListDevice));
                    whiteListDeviceInfoDao.updateStatus(whiteListDevice);
                });
                // devices that do not support whitelist groups are removed from the group
                failedNodes.stream().filter(whiteListDevice -> whiteListDevice.getErrMsg() != null
                        && whiteListDevice.getErrMsg().contains(DEVICE_SUPPORT))
                .forEach(whiteListDevice -> {
                    LOGGER.warn("device is not support whitegroup {}", whiteListDevice.getDeviceName());
                    whiteListDeviceInfoDao.deleteWhiteListGroupDevices(Arrays.asList(whiteListDevice.getDeviceId()),
                            whiteListDevice.getGroupId());
                    deleteRelations(Collections.singletonList(whiteListDevice));
                });
            }
            // Successful devices are removed in one DAO call under the first device's group id, so
            // the whole batch is taken to belong to one group.
            List<WhiteListDeviceDto> successNodes = status2Nodes.get(WhiteListDeviceDto.StatusEnum.DELETE_SUCCESS);
            if (!AnlyCollectionUtils.isEmpty(successNodes)) {
                List<String> devIds = successNodes.stream()
                        .map(WhiteListDeviceDto::getDeviceId).collect(Collectors.toList());
                String groupId = successNodes.get(0).getGroupId();
                whiteListDeviceInfoDao.deleteWhiteListGroupDevices(devIds, groupId);
                deleteRelations(successNodes);
            }
        } else if (opt == OptEnum.MODIFY_ADD || opt == OptEnum.MODIFY_DELETE) {
            dealModify(whiteListDevices);
        } else {
            LOGGER.debug("step7UpdateConfigResult opt:{}", opt.name());
        }
    }

    /**
     * Sets the stored status of this device's relations, for the rule ids it carries in this
     * group, to the device's current status; a null DTO is skipped.
     */
    private void updateRelation(WhiteListDeviceDto dto) {
        if (dto != null) {
            List<String> rules = dto.getRelations().stream()
                    .map(WhitelistRuleDeviceRelation::getRuleId)
                    .collect(Collectors.toList());
            whitelistRuleDeviceRelationDao.updateWhitelistRuleDeviceRelationStatus(dto.getDeviceId(), dto.getGroupId(),
                    dto.getStatus().name(), rules);
        }
    }

    /**
     * Deletes, device by device, only the relation rows for the rule ids carried on each DTO,
     * within that DTO's device and group.
     */
    private void deleteRelations(List<WhiteListDeviceDto> dtos) {
        dtos.forEach(dto -> {
            List<String> rules = dto.getRelations().stream()
                    .map(WhitelistRuleDeviceRelation::getRuleId)
                    .collect(Collectors.toList());
            whitelistRuleDeviceRelationDao.deleteWhitelistRuleDeviceRelation(dto.getDeviceId(), dto.getGroupId(),
                    rules);
        });
    }

    /**
     * Queries the stored relation rows by device, group and feature and reads each row's STATUS
     * column. A null device or no rows gives FAILURE; otherwise it notes which of FAILURE, SUCCESS
     * and DELETE_FAILURE appear, and getStatusEnum decides the result.
     */
    private WhiteListDeviceDto.StatusEnum getRelationStatus(WhiteListDeviceDto deviceInfo) {
        if (deviceInfo == null) {
            return WhiteListDeviceDto.StatusEnum.FAILURE;
        }
        WhitelistRuleDeviceRelation relation = new WhitelistRuleDeviceRelation();
        relation.setDeviceId(deviceInfo.getDeviceId());
        relation.setWhiteListGroupId(deviceInfo.getGroupId());
        relation.setFeature(deviceInfo.getFeature());
        List<Map<String, Object>> statusRes = whitelistRuleDeviceRelationDao.getWhitelistRuleDeviceRelation(relation);
        if (CollectionUtils.isEmpty(statusRes)) {
            return WhiteListDeviceDto.StatusEnum.FAILURE;
        }
        List<Object> status = statusRes.stream().map(one -> one.get("STATUS"))
                .collect(Collectors.toList());
        boolean hasFailed = status.stream().anyMatch(WhiteListDeviceDto.StatusEnum.FAILURE.name()::equals);
        boolean hasSuccess = status.stream().anyMatch(WhiteListDeviceDto.StatusEnum.SUCCESS.name()::equals);
        boolean hasDeleteFailer = status.stream().anyMatch(WhiteListDeviceDto.StatusEnum.DELETE_FAILURE.name()::equals);
        return getStatusEnum(hasFailed, hasSuccess, hasDeleteFailer);
    }

    /**
     * Checks are made in order: any mix is PARTIAL_SUCCESS, then DELETE_FAILURE, then SUCCESS, and
     * otherwise FAILURE. For example, {SUCCESS, FAILURE} gives PARTIAL_SUCCESS, {DELETE_FAILURE}
     * gives DELETE_FAILURE, {SUCCESS} gives SUCCESS, and rows that are only RUNNING match none of
     * the three and give FAILURE.
     */
    private WhiteListDeviceDto.StatusEnum getStatusEnum(boolean hasFailed,
        boolean hasSuccess, boolean hasDeleteFailer) {
        if (isPartialSuccess(hasFailed, hasSuccess, hasDeleteFailer)) {
            return WhiteListDeviceDto.StatusEnum.PARTIAL_SUCCESS;
        }
        if (hasDeleteFailer) {
            return WhiteListDeviceDto.StatusEnum.DELETE_FAILURE;
        }
        if (hasSuccess) {
            return WhiteListDeviceDto.StatusEnum.SUCCESS;
        }
        return WhiteListDeviceDto.StatusEnum.FAILURE;
    }

    /**
     * True when at least two of the three outcomes appear together, such as a FAILURE row next to
     * a DELETE_FAILURE row.
     */
    private boolean isPartialSuccess(boolean hasFailed, boolean hasSuccess, boolean hasDeleteFailer) {
        boolean partialSuccessType1 = hasFailed && hasSuccess;
        boolean partialSuccessType2 = hasDeleteFailer && hasSuccess;
        boolean partialSuccessType3 = hasDeleteFailer && hasFailed;
        return partialSuccessType1 || partialSuccessType2 || partialSuccessType3;
    }

    /**
     * A device whose modify ended in DELETE_SUCCESS has this request's relation rows deleted.
     * Every other device has those rows set to its status. Either way, the device status is then
     * worked out again from the rows that remain and saved.
     */
    private void dealModify(List<WhiteListDeviceDto> whiteListDevices) {
        for (WhiteListDeviceDto whiteListDevice : whiteListDevices) {
            WhiteListDeviceDto.StatusEnum status = whiteListDevice.getStatus();
            if (status == WhiteListDeviceDto.StatusEnum.DELETE_SUCCESS) {
                deleteRelations(Collections.singletonList(whiteListDevice));
            } else {
                updateRelation(whiteListDevice);
            }
            whiteListDevice.setStatus(getRelationStatus(whiteListDevice));
            whiteListDeviceInfoDao.updateStatus(whiteListDevice);
        }
    }

    /**
     * Only ADD and DELETE are synced. A device counts as successful when its status name equals
     * the SUCCESS or DELETE_SUCCESS value of DeployTaskStateEnum. The flag passed is true for ADD
     * and false for DELETE.
     */
    @Override
    public void step8SyncConfig2NewModel(List<WhiteListDeviceDto> whiteListDevices, OptEnum opt,
                                         WhiteListRules2DevsReq req) {
        if (opt != OptEnum.ADD && opt != OptEnum.DELETE) {
            return;
        }
        List<String> successIds = new ArrayList<>();
        whiteListDevices.forEach(device -> {
            if (Objects.equals(device.getStatus().name(), DeployTaskStateEnum.SUCCESS.getValue())
                    || Objects.equals(device.getStatus().name(), DeployTaskStateEnum.DELETE_SUCCESS.getValue())) {
                successIds.add(device.getDeviceId());
            }
        });
        LOGGER.warn("step8SyncConfig2NewModel,successIds:{}", successIds);
        // Gives the request's group id to each NodeCfgWhiteList config that the sync hands over,
        // and ignores other config types.
        Consumer<Config> configConsumer = config -> {
            if (config instanceof NodeCfgWhiteList) {
                NodeCfgWhiteList whiteList = (NodeCfgWhiteList) config;
                whiteList.setWhiteListGroupId(req.getGroupId());
            }
        };
        sync2NewModelConfig.syncConfig(successIds, Node.class, CapId.WHITE_LIST_GROUP, opt==OptEnum.ADD, configConsumer);
    }

    @Override
    public FeatureEnum getFeature() {
        return FeatureEnum.IP_IFIT;
    }

    @Override
    public FunctionEnum getFunctionName() {
        return FunctionEnum.WHITE_GROUP_LIST;
    }
}
