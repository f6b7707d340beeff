/*
 * Sends test deployment operations (create, start, stop, update, delete and their combined forms)
 * either to network elements over SNMP or to external probes over a batched REST callback service,
 * then reconciles each test's status in the database from the outcome. deploy routes each test by
 * its source device type. Probe work is queued and drained by a one-second timer started in ini;
 * NE work is handed to configDeployMgr with an SNMPHandler that reacts to the reply. Success and
 * failure paths share handleFail, updateStatusToDb and removeTestWhenDelSuccess, which adjust
 * status, collection and stored rows for the step that finished.
 */
package com.syberel.srv.network.testdeployer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.huawei.neu100s.schema.EditCfgRequestType;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.collector.snmp.EnumSnmpExecCode;
import com.huawei.sqm.collector.snmp.ResponseHandler;
import com.huawei.sqm.collector.snmp.SnmpOperResult;
import com.huawei.sqm.collector.snmp.SnmpTask;
import com.huawei.sqm.collector.snmp.qx.NGNEUtils;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;
import com.huawei.sqm.network.test.EnumDataAcquisitionProtocol;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.deploy.CallBackTaskService;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.Handler;
import com.huawei.sqm.platform.deploy.TaskDeployedToOtherService;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.probe.mgmt.ExternalProbe;
import com.huawei.sqm.util.I18nUtils;
import com.syberel.srv.network.integrate.InventoryAdaptor;
import com.syberel.srv.network.integrate.NECollectorMgr;
import com.syberel.srv.network.testdeployer.adaptor.SoapAdaptor;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.mgr.ConfigDeployMgr;
import com.syberel.srv.network.testmgr.mgr.TestMgr;
import com.syberel.srv.network.testmgr.mgr.TwampTestMgr;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;

public class TestDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestDeployer.class);

    /**
     * A TWAMP extension whose session id equals this value gets a NO_SESSIONID_ERROR detail key
     * before its status is written.
     */
    private static final int NO_SESSIONID_ERROR = 0;
    private static final String NE_SNMP_ERROR_MSG_PREFIX = "sqm.srv.network.deployNe.snmp";

    /**
     * Holds probe tasks until the timer sends them in batches; capacity is one million, and
     * BlockingQueue.add throws IllegalStateException once it is full.
     */
    private final BlockingQueue<TaskDeployedToOtherService> probeTask = new LinkedBlockingQueue<>(1000000);

    /**
     * Keyed by test type; a probe deploy whose type has no adaptor here fails at once.
     */
    private final ConcurrentMap<EnumTestType, SoapAdaptor> soapAdaptors = new ConcurrentHashMap<>();

    @Autowired
    @Qualifier("configDeployMgr")
    @Lazy
    private ConfigDeployMgr configDeployMgr;

    @Autowired
    private MyBatisDao myBatisDao;

    @Autowired
    @Lazy
    private CallBackTaskService callBackTaskService;

    @Autowired
    @Lazy
    private NECollectorMgr neCollectorMgr;

    @Autowired
    private GenericDao dao;

    @Autowired
    @Lazy
    private InventoryAdaptor inventoryAdaptor;

    @Autowired
    @Lazy
    private TestMgrFactory testMgrFactory;

    /**
     * Merges into the existing map, so entries from earlier calls stay unless the same test type
     * is supplied again.
     */
    public void setSoapAdaptors(Map<EnumTestType, SoapAdaptor> soapAdaptors) {
        this.soapAdaptors.putAll(soapAdaptors);
    }

    @PostConstruct
    public void ini() {
        // Single-threaded timer, so batches never overlap; it starts after one second and reruns
        // one second after each full drain ends.
        ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "probe task timer");
        timer.scheduleWithFixedDelay(() -> {
            while (true) {
                // Batches hold at most 100 tasks and the loop runs until the queue is empty; for
                // example 250 queued tasks go out as 100, 100 and 50, then len is 0 and the run
                // returns.
                int len = Math.min(100, probeTask.size());
                if (len == 0) {
                    return;
                }
                List<TaskDeployedToOtherService> tasks = new ArrayList<>(len);
                // The peek check stops the batch early if the queue holds fewer items than size()
                // reported, so no null is added.
                for (int i = 0; i < len && probeTask.peek() != null; i++) {
                    tasks.add(probeTask.poll());
                }
                callBackTaskService
                        .deploy("/rest/svc/sqm_probemgr/v1/taskexecutor/batchExecute",
                                tasks);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Tests whose source device is neither a NetworkElement nor an ExternalProbe are skipped with
     * no status change or log.
     */
    public void deploy(List<? extends Test> testList, final EnumDeployType deployType) {
        for (final Test test : testList) {
            final Device device = test.getSrcDevice();

            if (device instanceof NetworkElement) {
                final NetworkElement ne = (NetworkElement) device;
                // The communication parameters are stored on the element before deploy2Ne reads
                // it.
                JsonNode devComm = NGNEUtils.getDevCommParam(ne);
                ne.setCommunicationParam(devComm);
                deploy2Ne(test, deployType, device);

            } else if (device instanceof ExternalProbe) {
                deploy2Probe(deployType, test, device);
            }
        }
    }

    /**
     * A combined deploy type sends only its first step; the Handler below queues the second step
     * after the first succeeds, so a probe step never starts before the one it depends on has
     * finished.
     */
    private void deploy2Probe(EnumDeployType deployType, final Test test, final Device device) {
        // Failures are reported with this single-step type, so handleFail picks the status
        // rollback for the step that was actually sent.
        final EnumDeployType tempDeployType = mappingTempDeployType(deployType);
        SoapAdaptor soapAdaptor = soapAdaptors.get(test.getTestType());

        if (soapAdaptor == null) {
            LOGGER.error("can not support {} ExternalProbe", test.getTestType());
            handleFail(test, tempDeployType, null);
            return;
        }

        // An empty string means the adaptor produced no data or serialisation failed; both are
        // treated as a deploy failure.
        String deployStr = getJson(tempDeployType, test, soapAdaptor);

        if (StringUtils.isEmpty(deployStr)) {
            LOGGER.error("deploy test to probe fail {}", test);
            handleFail(test, tempDeployType, null);
            return;
        }

        Map<String, String> originalObjs = new HashMap<>();
        originalObjs.put("probeId", ((ExternalProbe) device).getProbeId());
        originalObjs.put("deployStr", deployStr);

        final EnumDeployType deployType2 = deployType;
        // The task carries the probe id and JSON payload; the service reports back through the two
        // callback URLs, which end in the handler's handOk or handFail.
        TaskDeployedToOtherService task = TaskDeployedToOtherService
                .createTask(originalObjs, "/rest/svc/sqm_network/v1/callback/batchDeployOk",
                        "/rest/svc/sqm_network/v1/callback/deployFail", new Handler() {
                            @Override
                            public void handOk() {
                                // Chaining: CREATEANDSTART and UPDATEANDSTART queue START, and
                                // STOPANDDELETE queues DELETE. Each chained call builds a new
                                // handler for its own step.
                                if (deployType2 == EnumDeployType.CREATEANDSTART) {
                                    deploy2Probe(EnumDeployType.START, test, device);
                                } else {
                                    if (deployType2 == EnumDeployType.UPDATEANDSTART) {
                                        deploy2Probe(EnumDeployType.START, test, device);
                                    }
                                    if (deployType2 == EnumDeployType.STOPANDDELETE) {
                                        deploy2Probe(EnumDeployType.DELETE, test, device);
                                    }

                                    // A DELETE removes the test's stored data only when the
                                    // in-memory test is not UNDEPLOYED at the moment the success
                                    // arrives.
                                    if (deployType2 == EnumDeployType.DELETE
                                            && test.getTestStatus() != EnumTestStatus.UNDEPLOYED) {
                                        removeTestWhenDelSuccess(deployType2, test);
                                    }
                                }
                            }

                            @Override
                            public void handFail(String errorMsg) {
                                // Delete the deployment even if stopping it failed
                                if (deployType2 == EnumDeployType.STOPANDDELETE) {
                                    deploy2Probe(EnumDeployType.DELETE, test, device);
                                } else {
                                    handleFail(test, tempDeployType, errorMsg);
                                }
                            }
                        });
        // Only queued here; nothing is sent until the next timer run drains the queue.
        probeTask.add(task);
    }

    /**
     * Maps each combined type to its first step: CREATEANDSTART to CREATE, UPDATEANDSTART to
     * UPDATE, STOPANDDELETE to STOP; every other type passes through unchanged.
     */
    private EnumDeployType mappingTempDeployType(EnumDeployType deployType) {
        EnumDeployType tempDeployType;
        if (deployType == EnumDeployType.CREATEANDSTART) {
            tempDeployType = EnumDeployType.CREATE;
        } else {
            if (deployType == EnumDeployType.UPDATEANDSTART) {
                tempDeployType = EnumDeployType.UPDATE;
            } else if (deployType == EnumDeployType.STOPANDDELETE) {
                tempDeployType = EnumDeployType.STOP;
            } else {
                tempDeployType = deployType;
            }
        }
        return tempDeployType;
    }

    private String getJson(EnumDeployType deployType, Test test, SoapAdaptor soapAdaptor) {
        // The adaptor returns an Optional; an empty result becomes "" so the caller takes its
        // failure path.
        EditCfgRequestType.Data data = soapAdaptor.adapt(test, deployType).orElse(null);
        if (data == null) {
            return "";
        }

        // A new mapper is built on every call, with default typing turned on under a validator
        // built from TestDeployer.class.
        ObjectMapper mapper = new ObjectMapper();
        PolymorphicTypeValidator ptv =
                BasicPolymorphicTypeValidator.builder().allowIfSubType(TestDeployer.class).build();
        mapper.activateDefaultTyping(ptv);

        try {
            return mapper.writeValueAsString(data);
        } catch (IOException e) {
            LOGGER.error("TestDeployer IOException get json error");
            return "";
        }
    }

    /**
     * Unlike the probe path, combined types are split here and all their SNMP steps are queued
     * right away; a later step is not held back until the earlier reply arrives.
     */
    private void deploy2Ne(Test test, EnumDeployType deployType, Device device) {
        NetworkElement ne = (NetworkElement) device;

        // Elements that NGNEUtils recognises as NGNE skip the SNMP-parameter check; any other
        // element without parameters fails immediately.
        if (!NGNEUtils.isNGNE(ne) && ne.getSnmpProtocolPara() == null) {
            LOGGER.error("SnmpProtocolPara is null");
            handleFail(test, deployType, null);
            return;
        }

        String oper = null;

        // CREATEANDSTART becomes two separate SNMP tasks, CREATE then START, each with its own
        // handler.
        if (deployType.equals(EnumDeployType.CREATEANDSTART)) {
            deploy2Ne(test, EnumDeployType.CREATE, device);
            deploy2Ne(test, EnumDeployType.START, device);
            return;
        }

        // UPDATE is sent with the create operation name, so the element receives a create for the
        // changed configuration.
        if (deployType.equals(EnumDeployType.UPDATE)) {
            oper = EnumDeployType.CREATE.toString().toLowerCase(Locale.getDefault());
        } else if (deployType.equals(EnumDeployType.DELETE)) {
            // DELETE always sends a STOP task first, then a delete task.
            deploy2Ne(test, EnumDeployType.STOP, device);
            oper = deployType.toString().toLowerCase(Locale.getDefault());
        } else {
            if (deployType.equals(EnumDeployType.UPDATEANDSTART)) {
                // The status is set to UNDEPLOYED while the DELETE and its STOP are built, so
                // their handlers record UNDEPLOYED and a successful delete does not remove the
                // test from the database; the old status is then restored for the following
                // CREATEANDSTART.
                EnumTestStatus temp = test.getTestStatus();
                test.setTestStatus(EnumTestStatus.UNDEPLOYED);
                deploy2Ne(test, EnumDeployType.DELETE, device);
                test.setTestStatus(temp);
                deploy2Ne(test, EnumDeployType.CREATEANDSTART, device);
                return;
            }
            oper = deployType.toString().toLowerCase(Locale.getDefault());
        }

        // The operation name joins the lower-cased step with the test class's simple name, for
        // example START on a TwampTest gives "startTwampTest".
        oper += test.getClass().getSimpleName();
        SnmpProtocolPara para = ne.getSnmpProtocolPara();
        SnmpTask task = new SnmpTask(ne, para, test, oper, new SNMPHandler(test, deployType));
        configDeployMgr.distribute(task);
    }

    /**
     * Reverts the status a failed step had already shown. VPN-owned tests are handled first by
     * handleFailForVpn. UPDATE, DELETE and STOPANDDELETE fall to the default branch and change no
     * status.
     */
    private void handleFail(final Test test, EnumDeployType deployType, String errorMsg) {
        if (!handleFailForVpn(test, deployType)) {
            return;
        }
        EnumTestStatus oldStaus;
        EnumTestStatus newStaus;
        // Worked cases: a failed START writes STOPPED over RUNNING, and a failed STOP writes
        // RUNNING over STOPPED, putting back the status the test had before the request.
        switch (deployType) {
            case CREATEANDSTART:
            case CREATE:
            case UPDATEANDSTART:
                oldStaus = EnumTestStatus.RUNNING;
                newStaus = EnumTestStatus.UNDEPLOYED;
                break;
            case START:
                oldStaus = EnumTestStatus.RUNNING;
                newStaus = EnumTestStatus.STOPPED;
                break;
            case STOP:
                oldStaus = EnumTestStatus.STOPPED;
                newStaus = EnumTestStatus.RUNNING;
                break;
            default:
                return;
        }
        // A failure whose message reports the test was already started leaves the status as it is.
        if (errorMsg != null && errorMsg.contains("Test has already been started")) {
            return;
        }

        updateStatusToDb(test, oldStaus, newStaus);
    }

    /**
     * Returns false when it has already written the status, which tells handleFail to stop. For
     * VPN-owned tests, a failed CREATEANDSTART, CREATE or START writes UNDEPLOYED over DEPLOYING;
     * other types return true and go on to the normal rollback.
     */
    private boolean handleFailForVpn(final Test test, EnumDeployType deployType) {
        if (!TwampAuxilyUtil.isOwnerAppNotEmpty(test.getTestExt())) {
            return true;
        }

        switch (deployType) {
            case CREATEANDSTART:
            case CREATE:
            case START:
                EnumTestStatus oldStaus = EnumTestStatus.DEPLOYING;
                EnumTestStatus newStaus = EnumTestStatus.UNDEPLOYED;
                updateStatusToDb(test, oldStaus, newStaus);
                return false;
            default:
                return true;
        }
    }

    /**
     * VPN-owned tests go from DEPLOYING to RUNNING only after a START succeeds on the element;
     * other tests are left to the normal status flow.
     */
    private void handleSuccessForVpn(Test test) {
        if (!TwampAuxilyUtil.isOwnerAppNotEmpty(test.getTestExt())) {
            return;
        }

        updateStatusToDb(test, EnumTestStatus.DEPLOYING, EnumTestStatus.RUNNING);
    }

    /**
     * Statuses are written as enum ordinals, so reordering EnumTestStatus constants changes what
     * is stored. Both the test update and the VPN update run for every test.
     */
    private void updateStatusToDb(final Test test, EnumTestStatus oldStatus, EnumTestStatus newStatus) {
        try {
            if (test.getTestExt() instanceof TwampTestExt) {
                // Only a TWAMP test extension is cast to TwampTestExt here.
                TwampTestExt twampTestExt = (TwampTestExt) test.getTestExt();
                if (twampTestExt != null && twampTestExt.getSessionId() == NO_SESSIONID_ERROR) {
                    test.setDetail("sqm.srv.network.deploy.snmp.CREATE.NO_SESSIONID_ERROR");
                }
            }
            // The table is chosen by the test class's simple name, and the old status ordinal is
            // passed along with the new one.
            myBatisDao.getMapper(TestMapper.class)
                    .updateTestStatusWithOldStatus(test.getClass().getSimpleName(), newStatus.ordinal(),
                            oldStatus.ordinal(), test);
            myBatisDao.getMapper(VpnMapper.class).updateTestStatus(newStatus.ordinal(), test);
        } catch (PersistenceException e) {
            LOGGER.error("updateStatusToDB {} {} from {} to {} exception", test.getTestType(), test.getId(), oldStatus,
                    newStatus);
        }
    }

    /**
     * Does nothing for any type but DELETE. It returns early when the test is no longer stored, so
     * a second success callback for the same delete makes no further changes.
     */
    private void removeTestWhenDelSuccess(EnumDeployType deployType, Test test) {
        if (deployType == EnumDeployType.DELETE) {
            TestMgr testMgr = testMgrFactory.get(test.getTestType());
            Test dbTest = dao.findById(testMgr.getTestClass(), test.getId());

            if (dbTest == null) {
                return;
            }

            // The test row and its extension row are both removed, using the classes the type's
            // TestMgr reports.
            dao.remove(testMgr.getTestClass(), test.getId());
            dao.remove(testMgr.getExtClass(), test.getId());

            // TWAMP tests also give back their session ids and source port so they can be reused.
            if (testMgr instanceof TwampTestMgr) {
                ((TwampTestMgr) testMgr).releaseSessions(Collections.singletonList(test));
                ((TwampTestMgr) testMgr).releaseSrcPort(Collections.singletonList(test));
            }

            if (TwampAuxilyUtil.isOwnerAppNotEmpty(test.getTestExt())) {
                testMgr.deleteVpn(test.getTestType(), Arrays.asList(test));
            }

            // Continual tests, and tests whose results go to the event-monitor result URL, are
            // also deleted through the inventory adaptor.
            if (test.getSenderType() == EnumSenderType.CONTINUAL
                    || (null != test.getTestExt()
                            && "/rest/svc/sqm_network/v1/eventmonitorresult/result"
                                    .equals(test.getTestExt().getResultProcessorUrls()))) {
                inventoryAdaptor.delete(test.getTestType(), Collections.singletonList(test));
            }

            LOGGER.warn("RemoveDbTestWhenDelSuccess successfully! testType is {}. testId is {}.", test.getTestType(),
                    test.getId());
        }
    }

    /**
     * Receives the SNMP reply for one step sent to one element and turns it into status,
     * collection and cleanup actions for its test.
     */
    private class SNMPHandler implements ResponseHandler {
        private final Test test;
        private final EnumDeployType deployType;
        /**
         * Captured when the task is built, not when the reply arrives; deploy2Ne's UPDATEANDSTART
         * path relies on this to keep the test stored through its delete.
         */
        private final EnumTestStatus statusAtDeploy;

        @Override
        public void handleResponse(List<?> result) {
            if (result == null) {
                test.modifyDetailInfo(
                        I18nUtils.composeKey(NE_SNMP_ERROR_MSG_PREFIX, deployType, "resultNull"), new String[0]);
                handleFail(test, deployType, null);
                return;
            }

            boolean success = isSuccess(result);
            handleStatus(success);
        }

        /**
         * Only START, STOP and DELETE do anything on success; a successful CREATE or UPDATE leaves
         * status and collection unchanged.
         */
        private void handleStatus(boolean success) {
            if (success) {
                if (deployType == EnumDeployType.START) {
                    // TWAMP tests collected over TELEMETRY are skipped here, so no SNMP collection
                    // is started or stopped for them.
                    if (test instanceof TwampTest
                            && ((TwampTest) test).getDataAcquisitionProtocol() == EnumDataAcquisitionProtocol.TELEMETRY) {
                        LOGGER.warn("do not create the pm when send uni telemetry collect request");
                    } else {
                        handleSuccessForVpn(test);
                        neCollectorMgr.startCollect(test);
                    }
                }
                // Collection stops after both STOP and DELETE, but removeTestWhenDelSuccess only
                // acts on DELETE.
                if (deployType == EnumDeployType.STOP || deployType == EnumDeployType.DELETE) {
                    if (test instanceof TwampTest
                            && ((TwampTest) test).getDataAcquisitionProtocol() == EnumDataAcquisitionProtocol.TELEMETRY) {
                        LOGGER.warn("do not create the pm when send uni telemetry collect request");
                    } else {
                        neCollectorMgr.stopCollect(test);
                    }
                    // Tests that were UNDEPLOYED when this step was sent are not removed from the database.
                    if (statusAtDeploy != EnumTestStatus.UNDEPLOYED) {
                        removeTestWhenDelSuccess(deployType, test);
                    }
                }
            } else {
                handleFail(test, deployType, null);
            }
        }

        /**
         * Success needs every result to report SUCCESS, so an empty list counts as success. Each
         * failing entry overwrites the test detail, so the last failure is the one kept.
         */
        private boolean isSuccess(List<?> result) {
            boolean isSuccess = true;
            for (Object tmp : result) {
                SnmpOperResult res = (SnmpOperResult) tmp;
                if (res.getSuccess() != EnumSnmpExecCode.SUCCESS) {
                    isSuccess = false;

                    // A missing exec code gets an unknowError key; otherwise the key is built from
                    // the step, test class and exec code, with the test's own list arguments.
                    if (null == res.getSuccess()) {
                        test.modifyDetailInfo(
                                I18nUtils.composeKey(NE_SNMP_ERROR_MSG_PREFIX, deployType, "unknowError"),
                                new String[0]);
                    } else {
                        test.modifyDetailInfo(I18nUtils.composeKey(NE_SNMP_ERROR_MSG_PREFIX, deployType,
                                test.getClass().getSimpleName(), res.getSuccess()), (Object[]) test.listArgs());
                    }

                    if (LOGGER.isErrorEnabled()) {
                        LOGGER.error(
                                "EmbeddedProbe Distribute Error! Detail: TestId [{}],TestType [{}],Operation [{}],SnmpExecCode [{}],ErrorStatus [{}],ErrorMsg [{}],ErrorVB [{}].",
                                test.getId(), test.getClass().getSimpleName(), deployType, res.getSuccess(),
                                res.getErrCode(), res.getMsg(), res.getErrorVB());
                    }
                }
            }
            return isSuccess;
        }

        /**
         * Transport or execution errors set a detail key from the exception's special error code
         * and then take the same rollback as a failed reply.
         */
        @Override
        public void handleError(SqmException ex) {
            LOGGER.error("ne SNMP deploy error. testId={}", test.getId(), ex);
            test.modifyDetailInfo(
                    I18nUtils.composeKey(NE_SNMP_ERROR_MSG_PREFIX, deployType, ex.getSpecialErrCode()),
                    new String[0]);
            handleFail(test, deployType, null);
        }

        SNMPHandler(Test test, EnumDeployType deployType) {
            this.test = test;
            this.deployType = deployType;
            this.statusAtDeploy = test.getTestStatus();
        }
    }

}
