/*
 * Deploys, stops and deletes Y.1731 performance instances for EVPN tests, then polls the resulting
 * asynchronous tasks and writes their outcome back to the test records. Each request goes
 * southbound with the source device owner id when the NCE_SUPER deploy scene is contained, and
 * over REST otherwise. Any accepted request is stored in TaskCacheUtil under its task id, together
 * with a JSON copy of its TaskOperationCache and a begin time. checkerTestCasesStatus reads that
 * shared cache, so a task only gets processed after it has been cached. For each finished task it
 * splits the test ids into successes and failures and updates the test DAO, the VPN mapper and the
 * inventory according to the operation.
 */
package com.syberel.y1731.deploy.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.y1731.dao.TestCaseDao;
import com.syberel.y1731.deploy.inf.Y1731PerfInstanceService;
import com.syberel.y1731.model.EnumPerfInstanceStatus;
import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.ErrDetail;
import com.syberel.y1731.model.EvpnInfo;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.OamNodeType;
import com.syberel.y1731.model.RetInfo;
import com.syberel.y1731.model.TaskInfo;
import com.syberel.y1731.model.TaskOperationCache;
import com.syberel.y1731.model.TestCaseOperation;
import com.syberel.y1731.util.CommonUtil;
import com.syberel.y1731.util.InventoryAdaptorUtil;
import com.syberel.y1731.util.PerfInsUtil;
import com.syberel.y1731.util.TaskCacheUtil;
import com.syberel.y1731.util.Y1731RestUtil;
import com.syberel.y1731.util.Y1731SouthDeployUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.mbbcbb.common.utils.SceneUtil;
import com.utraffic.mbbcbb.common.utils.TypeReferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Eager initialisation makes Spring create this bean at context startup rather than on first
 * lookup.
 */
@Lazy(value = false)
@Component
public class Y1731PerfInstanceServiceImpl implements Y1731PerfInstanceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731PerfInstanceServiceImpl.class);

    /**
     * 3 * 60 * 1000 = 180000 ms, so a cached task older than three minutes is dropped without its
     * results being applied.
     */
    private static final long EXPIRED_TIME = 3 * 60 * 1000L;

    @Autowired
    protected MyBatisDao myBatisDao;

    @Autowired
    private TestCaseDao testCaseDao;

    /**
     * 操作性能实例
     *
     * @param taskOperationCache 任务缓存
     * @param validTests         y1731 实体
     */
    @Override
    public void operatePerformanceMonitorInstance(TaskOperationCache taskOperationCache, List<EvpnY1731Test> validTests) {
        LOGGER.warn("{} y1731test", taskOperationCache.getOperate().name());
        List<EvpnInfo> evpnInfos = PerfInsUtil.getEvpnInfos(validTests);
        int period = PerfInsUtil.getPeriod(validTests);
        // Zero means no task; only the STOP and DELETE branches assign a real id.
        long taskId = 0;

        // Any operation other than STOP or DELETE leaves taskId at 0, so nothing is cached for it.
        switch (taskOperationCache.getOperate()) {
            case STOP: {
                taskId = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                        Y1731SouthDeployUtil.stopPerfIns(taskOperationCache.getSrcDeviceOwnerId(), period, evpnInfos) :
                        Y1731RestUtil.stopPerfIns(period, evpnInfos);
                break;
            }
            case DELETE: {
                taskId = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                        Y1731SouthDeployUtil.delPerfIns(taskOperationCache.getSrcDeviceOwnerId(), period, evpnInfos) :
                        Y1731RestUtil.delPerfIns(period, evpnInfos);
                break;
            }
            default: {
                LOGGER.error("only need stop or delete.");
                break;
            }
        }

        LOGGER.warn("evpn instance return taskId {}", JsonUtil.toJson(taskId));
        // Any non-zero id is cached. The checker later parses the stored JSON back into a
        // TaskOperationCache to recover the ids, the operation and the owner id.
        if (taskId != 0) {
            TaskInfo task = new TaskInfo(taskId, JsonUtil.toJson(taskOperationCache));
            task.setBeginTime(System.currentTimeMillis());
            TaskCacheUtil.setTaskInfo(taskId, task);
        } else {
            LOGGER.error("taskId return error!");
        }
    }

    /**
     * Polls every cached task once. Expired, unknown and finished tasks are collected in
     * delTaskIds, while unfinished ones stay for the next call. Removal happens in one batch after
     * the loop, so the cache is not changed while it is being iterated.
     */
    @Override
    public void checkerTestCasesStatus() throws ServiceException {
        List<TaskInfo> allTaskInfos = TaskCacheUtil.getAllTaskInfo();
        if (CollectionUtils.isEmpty(allTaskInfos)) {
            LOGGER.warn("Y1731 task is empty");
            return;
        }

        Set<Long> delTaskIds = new HashSet<>(allTaskInfos.size());
        for (TaskInfo taskInfo : allTaskInfos) {
            // 判断任务是否过期,为了防止数据一直滞留在内存中，影响下次任务的查询
            long curTime = System.currentTimeMillis();
            // Math.abs also expires a begin time that lies in the future. Example: begun at t and
            // checked at t + 200000 gives 200000 > 180000, so the task is dropped.
            if (Math.abs(curTime - taskInfo.getBeginTime()) > EXPIRED_TIME) {
                delTaskIds.add(taskInfo.getTaskId());
                continue;
            }

            // This parse only supplies the owner id needed by the southbound query.
            TaskOperationCache cache = TypeReferenceUtil
                    .fromJson(taskInfo.getTaskDetailJson(), TaskOperationCache.class);
            ResOperResult<EvpnInfo> rsp = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                    Y1731SouthDeployUtil.getResultsByTaskId(cache.getSrcDeviceOwnerId(), taskInfo.getTaskId()) :
                    Y1731RestUtil.getResultsByTaskId(taskInfo.getTaskId());

            if (rsp == null) {
                // 查询结果为空的情况下查询到的任务索引为无效
                delTaskIds.add(taskInfo.getTaskId());
                continue;
            }

            // An unfinished task is neither processed nor removed, so it is queried again on each
            // call until it expires.
            if (!rsp.isFinish()) {
                LOGGER.warn("[EvpnTask] EvpnPerfInsTask not finish");
                continue;
            }

            // 等任务结束后删除缓存标记
            delTaskIds.add(taskInfo.getTaskId());

            // The same JSON is parsed again, and this copy provides the ids, operation and query
            // map used for the update.
            TaskOperationCache taskOperationCache = TypeReferenceUtil
                    .fromJson(taskInfo.getTaskDetailJson(), TaskOperationCache.class);
            LOGGER.warn("complete task {}", JsonUtil.toJson(taskInfo));

            // filterResult removes failed ids from this list in place and moves them into failIds.
            List<Long> ids = taskOperationCache.getIds();
            List<Long> failIds = new ArrayList<>();
            // 请求批量结果后需要更新到数据库
            if (CollectionUtils.isEmpty(ids)) {
                // The task is already marked for deletion, so it leaves the cache without any
                // database update.
                continue;
            }

            updateTestcaseStatus(ids, failIds, taskOperationCache, rsp);
        }

        if (!CollectionUtils.isEmpty(delTaskIds)) {
            TaskCacheUtil.delTaskInfo(new ArrayList<>(delTaskIds));
        }
    }

    /**
     * 根据响应信息更新用例状态
     *
     * @param ids                testcaseID
     * @param failedIds          失败testcaseID
     * @param taskOperationCache taskOperationCache
     * @param result             请求结果
     */
    private void updateTestcaseStatus(final List<Long> ids, final List<Long> failedIds,
                                      TaskOperationCache taskOperationCache,
                                      ResOperResult<EvpnInfo> result) {
        // filterResult removes failing entries from this same map object, so the later CREATE
        // handling only iterates entries with a non-null successful result.
        Map<EvpnInfo, OperationResult> resultMap = result.getResObj2Results();
        // The cached operation is mapped by constant name, and valueOf throws
        // IllegalArgumentException for a name TestCaseOperation lacks.
        TestCaseOperation operate = TestCaseOperation.valueOf(taskOperationCache.getOperate().name());
        LOGGER.warn("resultMap is {}", JsonUtil.toJson(resultMap));

        // Rebuilds the EvpnInfo-to-test-id map from its JSON string keys. Lookups with the
        // response keys then depend on EvpnInfo equality, and putIfAbsent keeps the first id when
        // two keys parse to equal objects.
        Map<EvpnInfo, Long> evpnInfoIdMap = new HashMap<>(10);
        taskOperationCache
                .getEvpnInfoToId()
                .forEach((key, value) -> {
                    Long v = evpnInfoIdMap.putIfAbsent(JsonUtil.fromJson(key, EvpnInfo.class), value);
                });

        filterResult(ids, failedIds, resultMap, evpnInfoIdMap);

        Map<String, Object> qryMap = taskOperationCache.getQryMap();

        // STOP writes STOPPED to both statuses, and START writes test SUCCESS with instance
        // RUNNING. CREATE and RECONFIG share updateOperation, but CREATE first records source test
        // ids. DELETE removes records.
        switch (operate) {
            case STOP: {
                String statusStr = "STOPPED";
                updateStatusWhenStartOrStop(ids, statusStr, statusStr);
                break;
            }
            case DELETE: {
                deleteOperation(ids, failedIds);
                LOGGER.warn("delete the testcase list is {}, failed list is {}",
                        JsonUtil.toJson(ids), JsonUtil.toJson(failedIds));
                break;
            }
            case CREATE: {
                loopResultMapWhenCrt(evpnInfoIdMap, resultMap);
                updateOperation(ids, failedIds, qryMap);
                break;
            }
            case RECONFIG: {
                updateOperation(ids, failedIds, qryMap);
                break;
            }
            case START: {
                updateStatusWhenStartOrStop(ids, "SUCCESS", "RUNNING");
                break;
            }
            default: {
                LOGGER.error("do not process about {} operate.", operate.name());
                break;
            }
        }
    }

    /**
     * testStatus names an EnumTestStatus constant, while instanceStatus names a constant of the
     * common EnumTestStatus whose ordinal is stored. A null id list does nothing, but an empty
     * list still reaches the DAO calls.
     */
    private void updateStatusWhenStartOrStop(List<Long> ids, String testStatus, String instanceStatus) {
        VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
        Optional.ofNullable(ids).ifPresent(testcaseIds -> {
            List<String> successStringIds = new ArrayList<>(testcaseIds.size());
            testcaseIds.forEach(id -> successStringIds.add(String.valueOf(id)));
            testCaseDao.updatePerfInsStatus(testcaseIds,
                    "STOPPED".equals(testStatus) ? null : EnumPerfInstanceStatus.SUCCESS, null);
            testCaseDao.updateY1731TestStatus(testcaseIds, EnumTestStatus.valueOf(testStatus));
            // The ordinal is what gets stored, so the stored value follows the constant order of
            // that enum.
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.valueOf(instanceStatus).ordinal(), successStringIds);
        });
    }

    /**
     * Successful ids are deleted from the test table and, as strings, from the inventory. Failed
     * ids are marked DELETE_FAILURE.
     */
    private void deleteOperation(List<Long> successIds, List<Long> failedIds) {
        if (!CollectionUtils.isEmpty(successIds)) {
            testCaseDao.delY1731Tests(successIds);

            InventoryAdaptorUtil.deleteByIds(successIds
                    .stream().map(Objects::toString)
                    .collect(Collectors.toList()));
        }

        if (!CollectionUtils.isEmpty(failedIds)) {
            // Among failed ids, only tests whose performance instance status is not SUCCESS are
            // deleted. Example: failed [5, 6], where 5 has status FAILED and 6 has SUCCESS,
            // deletes only test 5.
            List<EvpnY1731Test> y1731Tests = testCaseDao.getY1731Tests(failedIds);
            if (!CollectionUtils.isEmpty(y1731Tests)) {
                testCaseDao.delY1731Tests(y1731Tests.stream()
                        .filter(y1731Test -> y1731Test.getPerfInstanceStatus() != EnumPerfInstanceStatus.SUCCESS)
                        .map(EvpnY1731Test::getId).collect(Collectors.toList()));
            }
            testCaseDao.updateY1731TestStatus(failedIds, EnumTestStatus.DELETE_FAILURE);
        }
    }

    /**
     * Successes get instance SUCCESS, test SUCCESS and VPN status RUNNING. Failures get test
     * FAILURE, instance FAILED with a JSON error detail, and VPN status UNDEPLOYED.
     */
    private void updateOperation(List<Long> successIds, List<Long> failedIds, Map<String, Object> qryMap) {
        VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
        if (!CollectionUtils.isEmpty(successIds)) {
            List<String> successStringIds = new ArrayList<>(successIds.size());
            successIds.forEach(id -> successStringIds.add(String.valueOf(id)));
            testCaseDao.updatePerfInsStatus(successIds, EnumPerfInstanceStatus.SUCCESS, null);
            testCaseDao.updateY1731TestStatus(successIds, EnumTestStatus.SUCCESS);
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.RUNNING.ordinal(), successStringIds);
        }

        if (!CollectionUtils.isEmpty(failedIds)) {
            List<String> failedStringIds = new ArrayList<>(successIds.size());
            failedIds.forEach(id -> failedStringIds.add(String.valueOf(id)));
            testCaseDao.updateY1731TestStatus(failedIds, EnumTestStatus.FAILURE);

            ErrDetail err = new ErrDetail();
            err.setErrStep("Y1731_ADD_PERF_INSTANCE");
            err.setErrMsg("CreateBulkTaskFail");
            // The error detail is built from the query map stored when the create task was cached.
            err.setMdName(DataEmptyUtil.notNull(qryMap, "mdName"));
            err.setMaName(DataEmptyUtil.notNull(qryMap, "maName"));
            // Both MEP ids must be present in qryMap, or toString throws NullPointerException, and
            // must be numeric text, or parseInt throws NumberFormatException. The toString step
            // accepts an Integer, a Long or a string after the JSON round trip.
            err.setSrcMepId(Integer.parseInt(qryMap.get("srcMepId").toString()));
            err.setSinkMepId(Integer.parseInt(qryMap.get("sinkMepId").toString()));

            testCaseDao.updatePerfInsStatus(failedIds, EnumPerfInstanceStatus.FAILED, JsonUtil.toJson(err));
            vpnmapper.updateY1731TestStatus(com.huawei.sqm.common.EnumTestStatus.UNDEPLOYED.ordinal(), failedStringIds);
        }
    }

    /**
     * Removes every result entry that is null or unsuccessful, adds its test id to failedIds and
     * removes it from ids. Example: ids [1, 2] with a failure reported for test 2 leaves ids [1]
     * and failedIds [2]. Ids with no result entry stay counted as successes.
     */
    private void filterResult(final List<Long> ids, final List<Long> failedIds,
                              Map<EvpnInfo, OperationResult> resultMap,
                              Map<EvpnInfo, Long> evpnInfoIdMap) {
        resultMap.entrySet().removeIf(entry -> {
            if (entry.getValue() == null || !entry.getValue().isSuccess()) {
                LOGGER.error("result is fail. PwInfo: {}, operationResult: {}",
                        JsonUtil.toJson(entry.getKey()), JsonUtil.toJson(entry.getValue()));

                // A key missing from evpnInfoIdMap yields null, which is added to failedIds and
                // matches nothing in ids.
                Long testId = evpnInfoIdMap.get(entry.getKey());
                failedIds.add(testId);
                // testId is a Long, so remove(Object) deletes by value rather than by index. ids
                // must be modifiable whenever a failure occurs.
                ids.remove(testId);
                return true;
            }
            return false;
        });
    }

    /**
     * Only the source end creates an instance. Any other node type returns false without filling
     * retInfo.
     */
    @Override
    public boolean createPerformanceMonitorInstance(OamNodeType oamNodeType, EvpnY1731Test test, RetInfo retInfo) {
        if (oamNodeType == OamNodeType.SRC) {
            return createPerfInstance(test, retInfo);
        }
        LOGGER.warn("this is not src end dev!do not to create pw perf instance!");
        return false;
    }

    /**
     * 创建性能实例，下发成功后缓存任务以便查询结果
     *
     * @param test    y1731 实体
     * @param retInfo 错误信息
     * @return 下发是否成功
     */
    private boolean createPerfInstance(EvpnY1731Test test, RetInfo retInfo) {
        // The map holds the test type, MD/MA names and MEP ids that updateOperation needs to build
        // an error detail on failure.
        Map<String, Object> qryMap = new HashMap<>(1);

        qryMap.put("testType", "Y1731Test");
        qryMap.put("mdName", test.getMdName());
        qryMap.put("maName", test.getMaName());
        qryMap.put("srcMepId", test.getSrcMepId());
        qryMap.put("sinkMepId", test.getSinkMepId());

        String ownerId = test.getSrcDevOwnerId();
        String devUUID = test.getSrcDevUuid();

        EvpnInfo perfCreateReq = new EvpnInfo();
        // An EVPN_VPWS business type gives resource type EVI, and anything else gives PW. valueOf
        // throws for a null or unknown business type name.
        perfCreateReq.setResType(EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(test.getBusinessType()) ? "EVI" : "PW");
        perfCreateReq.setKeyVals(new HashMap<>());
        perfCreateReq.getKeyVals().put("l2VcId", test.getSrcVcId());
        perfCreateReq.getKeyVals().put("eviName", test.getSrcEviName());
        perfCreateReq.getKeyVals().put("iTestID", test.getITestId());
        perfCreateReq.setNeEmsUuid(devUUID);
        // The test id travels as DsrcResID, and a null id becomes the text "null".
        perfCreateReq.setDsrcResID(Objects.toString(test.getId()));

        List<EvpnInfo> perfList = Collections.singletonList(perfCreateReq);

        long srcTaskId = SceneUtil.DeployScene.NCE_SUPER.isContained() ?
                Y1731SouthDeployUtil.createPerfIns(ownerId, test.getPeriod(), perfList) :
                Y1731RestUtil.createPerfIns(test.getPeriod(), perfList);
        LOGGER.warn("create Evpn Instance., testId is {}, pws is {}, taskId is {}",
                test.getId(), JsonUtil.toJson(perfList), srcTaskId);

        // Only a positive task id counts as accepted. Zero or a negative id records the error step
        // in retInfo and returns false.
        if (srcTaskId > 0) {
            TaskOperationCache taskOperationCache = new TaskOperationCache();
            taskOperationCache.setIds(Collections.singletonList(test.getId()));
            taskOperationCache.setOperate(TestCaseOperation.CREATE);
            taskOperationCache.setQryMap(qryMap);
            // The JSON of the request object is the key the checker parses back to map each result
            // to this test.
            taskOperationCache.getEvpnInfoToId().put(JsonUtil.toJson(perfCreateReq), test.getId());
            taskOperationCache.setSrcDeviceOwnerId(ownerId);

            TaskInfo taskInfo = new TaskInfo(srcTaskId, JsonUtil.toJson(taskOperationCache));
            taskInfo.setBeginTime(System.currentTimeMillis());
            TaskCacheUtil.setTaskInfo(srcTaskId, taskInfo);
            return true;
        } else {
            CommonUtil.fillErrorMsg("Y1731_ADD_PERF_INSTANCE", test, retInfo);
            return false;
        }
    }

    /**
     * For each remaining result entry, writes the returned source test id, the domain uuid and the
     * status to the test table and to the inventory.
     */
    private void loopResultMapWhenCrt(Map<EvpnInfo, Long> evpnInfoIdMap,
                                      Map<EvpnInfo, OperationResult> resultMap) {
        for (Map.Entry<EvpnInfo, OperationResult> entry : resultMap.entrySet()) {
            EvpnInfo perfInsInfo = entry.getKey();
            OperationResult operationResult = entry.getValue();

            Long id = evpnInfoIdMap.get(perfInsInfo);
            // Entries whose DsrcResID is null or empty are skipped and leave their test record
            // untouched.
            String srcTestId = perfInsInfo.getDsrcResID();
            if (StringUtils.isEmpty(srcTestId)) {
                continue;
            }

            EvpnY1731Test y1731TestCase = new EvpnY1731Test();
            y1731TestCase.setId(id);
            y1731TestCase.setSrcTestId(srcTestId);
            y1731TestCase.setDomainSrcTestUuid(perfInsInfo.getUuid());

            // Called after filterResult, every remaining entry is successful, so this path sets
            // SUCCESS.
            if (operationResult.isSuccess()) {
                y1731TestCase.setTestStatus(EnumTestStatus.SUCCESS);
            } else {
                y1731TestCase.setTestStatus(EnumTestStatus.FAILURE);
            }
            testCaseDao.updateY1731TestCaseTestId(y1731TestCase);
            InventoryAdaptorUtil.updateSrcTestId(Collections.singletonList(y1731TestCase));
            LOGGER.warn("test update 1731 {}", JsonUtil.toJson(y1731TestCase));
        }
    }


}
