/*
 * Manages TWAMP tests on top of the generic test manager. It gives each test a session ID and a
 * source UDP port per source device, sets up and tears down the reflector on the target side, and
 * keeps on-demand tests in a status poller. Two in-memory allotters, keyed by device ID, hold the
 * numbers in use: callback refills them from the database, and the release methods hand numbers
 * back. Source ports are kept in the port allotter as offsets from 45000. For create-and-start,
 * each test reaches the device from its reflector's result handler, and delete removes the device
 * test, reflector, PM and collector in that order.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.test.EnumNeReportDelay;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.network.test.EnumTwampPeriod;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.deploy.OperResultHandler;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.probe.mgmt.ExternalProbe;
import com.huawei.sqm.util.NumAllotter;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.srv.network.integrate.NECollectorMgr;
import com.syberel.srv.network.integrate.UniNeCollectorMgr;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.util.SessionIdProcessor;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.DataAccessException;

public class TwampTestMgr extends TestMgr {
	private static final Logger LOGGER = LoggerFactory.getLogger(TwampTestMgr.class);

	/**
	 * Session ID value meaning none was assigned; a failed reflector create for a test with this
	 * ID gets the no-session-ID detail key.
	 */
	private static final int NO_SESSIONID_ERROR = 0;

	/**
	 * Session IDs in use per source device ID; numbers leave through getNextNum and return through
	 * releaseNum.
	 */
	private final NumAllotter sessionAllotter = new NumAllotter();

	/**
	 * Source ports in use per device, held as port minus 45000, so port 45003 is stored as 3.
	 */
	private final NumAllotter sourcePortAllotter = new NumAllotter();

	@Autowired
	private SessionIdProcessor sessionIdProcessor;

	@Autowired
	@Lazy
	private TwampReflectorMgrFactory twampReflectorMgrFactory;

	@Autowired
	@Lazy
	private PollingOnDemandTwampTestStausMgr pollingOnDemandTwampTestStausMgr;

	@Autowired
	@Lazy
	private NECollectorMgr neCollectorMgr;

	@Autowired
	private DependencyMicroServiceCheckService dependencyMSCS;

	@Autowired
	@Lazy
	private UniNeCollectorMgr uniNeCollectorMgr;

	/**
	 * Runs after injection: after the parent setup it registers this manager with the dependency
	 * check under the key mysql-dependency, and a registration failure is only logged, so startup
	 * goes on.
	 */
	@Override
	@PostConstruct
	public void ini() {
		super.ini();
		try {
			dependencyMSCS.addCheckUrl("mysql-dependency", this);
		}
		catch (ServiceException e) {
			LOGGER.error("add Check URL Failed", e);
		}
	}

	/**
	 * Rebuilds both allotters from stored TWAMP tests. Each stored session ID is marked used for
	 * its source device, and each stored port above 45000 is marked as its offset, so 45010 marks
	 * 10. Ports of 45000 or below are only logged. Nothing is cleared first, so numbers already
	 * marked stay marked. Returns false when the database read fails and true otherwise.
	 */
	@Override
	public boolean callback(String key) {
		LOGGER.warn("begin to rebuild the sessionAllotter !");
		try {
			TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
			List<Map<String, Object>> sessions = mapper.getSrcDeviceIdAndSessionId();
			for (Map<String, Object> objs : sessions) {
				String deviceId = (String) objs.get("srcDeviceId");
				int sessionId = (int) objs.get("sessionId");
				sessionAllotter.setUsedNum(deviceId, sessionId);
				LOGGER.info("sessionId has used,deviceId :{} sessionId: {}", deviceId, sessionId);
			}
			List<Map<String, Object>> sourcePorts = mapper.getSrcDeviceIdAndSrcPort();
			for (Map<String, Object> objs : sourcePorts) {
				String deviceId = (String) objs.get("srcDeviceId");
				int port = (int) objs.get("srcUdpPort");
				// A port of 0 means none was allotted, so there is nothing to mark.
				if(0 == port) {
					continue;
				}
				int portOffset = 45000;
				if(port > portOffset) {
					sourcePortAllotter.setUsedNum(deviceId, port - portOffset);
				}
				LOGGER.info("srcPort has used,deviceId :{} port: {}", deviceId, port);
			}
			return true;
		} catch (DataAccessException e) {
			LOGGER.error("excuse sql error , init db failed", e);
			return false;
		}
	}

	/**
	 * Tests or extensions of another type are left untouched. When a request is given, target
	 * fields are copied from it, and the L3 VPN name is copied only when non-blank, so a blank one
	 * leaves the existing value. An NE source then gets the NE settings and a session ID from
	 * sessionAllotter. A probe source gets a source port instead.
	 */
	@Override
	public void specialProcessForCreate(Test test, TestExt ext, TargetAddVo targetAddVo) {
		if (!(ext instanceof TwampTestExt) || !(test instanceof TwampTest)) {
			return;
		}
		TwampTestExt twampTestExt = (TwampTestExt) ext;
		TwampTest twampTest = (TwampTest) test;
		if (targetAddVo != null) {
			twampTestExt.setReflectorPort(targetAddVo.getReflectorPort());
			twampTestExt.setCeVlan(targetAddVo.getCeVlan());
			twampTestExt.setPeVlan(targetAddVo.getPeVlan());
			twampTestExt.setPwe3ServiceName(targetAddVo.getPwe3ServiceName());
			if (StringUtils.isNotBlank(targetAddVo.getL3VpnServiceName())) {
				twampTestExt.setL3VpnServiceName(targetAddVo.getL3VpnServiceName());
			}
			twampTestExt.setTargetDeviceIfName(targetAddVo.getTargetDeviceIfName());
			TwampAuxilyUtil.processTargetDeviceIfName(targetAddVo, twampTestExt);
			twampTestExt.setTargetVpn(targetAddVo.getTargetVpn());
			twampTestExt.setIfIndex(targetAddVo.getIfIndex());
			twampTestExt.setLoopCheck(targetAddVo.isLoopCheck());
			twampTest.setTargetDeviceId(targetAddVo.getTargetDeviceId());
			twampTest.setTargetDeviceType(targetAddVo.getTargetDeviceType());
		}
		// 支持网元和探针两种不同的设备
		if (test.getSrcDevice() instanceof NetworkElement) {
			TwampAuxilyUtil.processTestOnNe(twampTestExt, twampTest);						
			twampTestExt.setSessionId(sessionIdProcessor
				.getSessionId(sessionAllotter, twampTest.getSrcDeviceId(), "SrcSession"));
			TwampAuxilyUtil.checkSrcUdpPortIsZero(twampTestExt);	
			TwampAuxilyUtil.processMultiFlow(test, ext);
		}
		if (test.getSrcDevice() instanceof ExternalProbe) {
			TwampAuxilyUtil.processTestOnProbe(twampTestExt, twampTest, targetAddVo);
			// Port is the next free offset for this probe plus 45000, so offset 2 gives 45002;
			// releaseSrcPort subtracts the same 45000.
			twampTestExt.setSrcUdpPort(sourcePortAllotter.getNextNum(twampTest.getSrcDeviceId()) + 45000);
			return;
		}
	}

	/**
	 * Refreshes the IP address types and re-applies the per-device settings. Unlike create, it
	 * draws no session ID or source port, so the numbers the test already holds stay in place.
	 */
	@Override
	public void specialProcessForUpdate(Test test, TestExt ext) {
		if (!(ext instanceof TwampTestExt) || !(test instanceof TwampTest)) {
			return;
		}
		TwampTestExt twampTestExt = (TwampTestExt) ext;
		TwampTest twampTest = (TwampTest) test;
		twampTest.setIPAddressTypes();		
		// 支持网元和探针两种不同的设备
		if (test.getSrcDevice() instanceof NetworkElement) {
			TwampAuxilyUtil.processTestOnNe(twampTestExt, twampTest);
			TwampAuxilyUtil.processMultiFlow(test, ext);
		}
		if (test.getSrcDevice() instanceof ExternalProbe) {
			TwampAuxilyUtil.processTestOnProbe(twampTestExt, twampTest, null);
			return;
		}
	}

	@Override
	public void deploy(List<? extends Test> testList, EnumDeployType deployType) {
		// After the collector start, createTwampServer empties testList, so the deploy2Dev call in
		// the else branch below gets an empty list. Each test is sent to the device from its own
		// reflector result handler instead.
		if (deployType == EnumDeployType.CREATEANDSTART) {
			if (TwampAuxilyUtil.isTelemetryTwamp(testList)) {
				uniNeCollectorMgr.startCollect(testList);
			}
			createTwampServer(testList, deployType);
		}
		// The device test is removed before the reflector, and the PM before the collector. Every
		// deploy type other than DELETE goes to the else branch.
		if (deployType == EnumDeployType.DELETE) {
			deploy2Dev(testList, deployType);
			deleteTwampServer(testList);
			LOGGER.error("Delete Local Device success!");
			deletePm(testList);
			LOGGER.error("Delete Remote Device success!");
			if (TwampAuxilyUtil.isTelemetryTwamp(testList)) {
				uniNeCollectorMgr.deleteUniCollector(testList);
			}
		} else {
			deploy2Dev(testList, deployType);
		}
	}

	/**
	 * 释放测试占用的会话。<br/>
	 *
	 * @param testList
	 */
	public void releaseSessions(List<? extends Test> testList) {
		for (Test t : testList) {
			if (ObjectUtils.anyNull(t, t.getSrcDevice(), t.getTestExt())) {
				continue;
			}

			if (!(t.getTestExt() instanceof TwampTestExt)) {
				continue;
			}

			if (((TwampTestExt) t.getTestExt()).getSessionId() == 0) {
				continue;
			}

			if (t.getSrcDevice() instanceof NetworkElement) {
				sessionAllotter.releaseNum(((NetworkElement) t.getSrcDevice()).getUuid(),
						((TwampTestExt) t.getTestExt()).getSessionId());
			}
			if (t.getSrcDevice() instanceof ExternalProbe) {
				sessionAllotter.releaseNum(((ExternalProbe) t.getSrcDevice()).getProbeId(),
						((TwampTestExt) t.getTestExt()).getSessionId());
			}
		}
	}

	/**
	 * 为指定网元设备分配会话
	 *
	 * @param srcDeviceId
	 * @return
	 */
	public int getAssignedSessionId(String srcDeviceId) {
		// Takes the next free session number for this device ID; it stays used until
		// releaseSessions returns it.
		return sessionAllotter.getNextNum(srcDeviceId);
	}

	/**
	 * Sets session ID 0 on each test with an NE source, which releaseSessions then treats as
	 * holding no session. The numbers themselves are not handed back to the allotter here.
	 */
	public void resetSessionId(List<? extends Test> testList) {
		for (Test t : testList) {
			if (t.getSrcDevice() instanceof NetworkElement) {
				TestExt testExt = t.getTestExt();
				TwampTestExt twampTestExt = (TwampTestExt) testExt;
				twampTestExt.setSessionId(0);
			}
		}
	}
	
	/**
	 * Returns each test's source port as its offset from 45000, so port 45007 frees 7. Tests
	 * without a device or extension, non-TWAMP extensions and port 0 are skipped.
	 */
	public void releaseSrcPort(List<? extends Test> testList) {
		for (Test t : testList) {
			if (t.getSrcDevice() == null || t.getTestExt() == null) {
				continue;
			}

			if (!(t.getTestExt() instanceof TwampTestExt)) {
				continue;
			}
			if (((TwampTestExt) t.getTestExt()).getSrcUdpPort() == 0) {
				continue;
			}
			if (t.getSrcDevice() instanceof ExternalProbe) {
				sourcePortAllotter.releaseNum(((ExternalProbe) t.getSrcDevice()).getProbeId(),
					((TwampTestExt) t.getTestExt()).getSrcUdpPort() - 45000);
			}
			if (t.getSrcDevice() instanceof NetworkElement) {
				sourcePortAllotter.releaseNum(((NetworkElement) t.getSrcDevice()).getUuid(),
						((TwampTestExt) t.getTestExt()).getSrcUdpPort() - 45000);
			}
		}
	}

	/**
	 * The reflector manager is picked by each test's target device type, and the handler only logs
	 * the result.
	 */
	private void deleteTwampServer(List<? extends Test> testList) {
		for (Test test : testList) {
			TwampTest twampTest = (TwampTest) test;
			TwampReflectorMgr twampReflectorMgr = twampReflectorMgrFactory.get(twampTest.getTargetDeviceType());
			twampReflectorMgr.deployReflector(twampTest, EnumDeployType.DELETE, new TwampOperResultHandler(test));
		}
	}

	/**
	 * Deploys a reflector per test, choosing the manager by target device type. On success the
	 * handler sends that single test to the device with the original deploy type. On failure it
	 * records the result and marks the test UNDEPLOYED in both the test and VPN tables.
	 */
	private void createTwampServer(List<? extends Test> testList, final EnumDeployType deployType) {
		if (testList == null) {
			LOGGER.error("testList is null");
			return;
		}
		Iterator<? extends Test> it = testList.iterator();
		while (it.hasNext()) {
			final Test test = it.next();
			TwampTest twampTest = (TwampTest) test;
			TwampReflectorMgr twampReflectorMgr = twampReflectorMgrFactory.get(twampTest.getTargetDeviceType());
			twampReflectorMgr.deployReflector(twampTest, EnumDeployType.CREATE, new OperResultHandler() {
				@Override
				public void handle(OperationResult result) {
					if (result.isSuccess()) {
						deploy2Dev(Collections.singletonList(twampTest), deployType);
					} else {
						LOGGER.error("create Twamp Reflector failed. testId={}, result={}", test.getId(), result);
						twampTest.modifyDetailInfo(result);
						TwampTestExt twampTestExt = SQMCastUtils.castObject(twampTest.getTestExt());
						// This detail key replaces the one set from the result when no session ID
						// was allotted.
						if (twampTestExt.getSessionId() == NO_SESSIONID_ERROR) {
							twampTest.setDetail("sqm.srv.network.deploy.snmp.CREATE.NO_SESSIONID_ERROR");
						}
						TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
						VpnMapper vpnmapper = myBatisDao.getMapper(VpnMapper.class);
						mapper.updateTestStatusAndDetail(twampTest.getClass().getSimpleName(), twampTest,
								EnumTestStatus.UNDEPLOYED.ordinal());
						vpnmapper.updateTestStatus(EnumTestStatus.UNDEPLOYED.ordinal(), twampTest);
					}
				}
			});
			// Removing the test from testList keeps deploy from sending it a second time through
			// its else branch.
			it.remove();
		}
	}

	/**
	 * After the parent deploy, the on-demand poller is kept in step: on-demand tests are added for
	 * START or CREATEANDSTART and removed for STOP or DELETE. Other types leave the poller
	 * unchanged.
	 */
	private void deploy2Dev(List<? extends Test> testList, final EnumDeployType deployType) {
		super.deploy(testList, deployType);

		testList.stream().filter(t -> TwampAuxilyUtil.isOnDemand(t)).forEach(test -> {
			if (deployType == EnumDeployType.START || deployType == EnumDeployType.CREATEANDSTART) {
				pollingOnDemandTwampTestStausMgr.add((TwampTest) test);
			}
			if (deployType == EnumDeployType.STOP || deployType == EnumDeployType.DELETE) {
				pollingOnDemandTwampTestStausMgr.remove((TwampTest) test);
			}
		});
	}

	/**
	 * The reflector ID is cleared first. A TWAMP test from an NE source is finished by
	 * setTwampTestExt and returns early. Otherwise NEU200 probes draw a new source port, and the
	 * on-demand defaults below apply. An NE source whose test is not a TwampTest also gets these
	 * defaults, so its frequency of 15 becomes 30.
	 */
	@Override
	public void changePeriodicTestTestToOndemand(Test test, TestExt ext) {
		if (!(ext instanceof TwampTestExt)) {
			return;
		}
		TwampTestExt twampTestExt = (TwampTestExt) ext;
		twampTestExt.setPtnReflectorId(0);
		if (setTwampTestExt(test, ext, twampTestExt)) {
			return;
		}
		if(test.getSrcDeviceType() == EnumProbeClass.NEU200) {
			twampTestExt.setSrcUdpPort(sourcePortAllotter.getNextNum(test.getSrcDeviceId()) + 45000);
		}
		ext.setFrequency(30);
		twampTestExt.setTimeout(3);
		twampTestExt.setPacketCount(200);
		twampTestExt.setSendInterval(20000);
		TwampAuxilyUtil.porcessCodeType(ext);
	}

	/**
	 * setTwampTestExt 网元需要特殊处理时
	 *
	 * @param test
	 * @param ext
	 */
	private boolean setTwampTestExt(Test test, TestExt ext, TwampTestExt twampTestExt) {
		if (test.getSrcDeviceType() != EnumProbeClass.NE) {
			return false;
		}
		twampTestExt.setDuration(300);
		ext.setFrequency(15);
		int session = sessionIdProcessor.getSessionId(sessionAllotter, test.getSrcDeviceId(), "SrcSession");
		twampTestExt.setSessionId(session);
		twampTestExt.setSrcUdpPort(session + 45000);
		EnumTwampPeriod extPeriod = twampTestExt.getTwampPeriod();
		return setTwampPeriod(test, twampTestExt, extPeriod);
	}

	/**
	 * 设置Twamp的周期
	 * 
	 * @param test
	 * @param twampTestExt
	 * @param extPeriod
	 * @return
	 */
	private boolean setTwampPeriod(Test test, TwampTestExt twampTestExt, EnumTwampPeriod extPeriod) {
		if (extPeriod == EnumTwampPeriod.INTERVAL30S || extPeriod == EnumTwampPeriod.NA
				|| extPeriod == EnumTwampPeriod.ZERO_POINT_ONE) {
			twampTestExt.setTwampPeriod(EnumTwampPeriod.INTERVAL100MS);
		}
		if (test instanceof TwampTest) {
			TwampTest twampTest = (TwampTest) test;
			EnumTargetDeviceType targetDeviceType = twampTest.getTargetDeviceType();
			if (targetDeviceType != EnumTargetDeviceType.NODEB && targetDeviceType != EnumTargetDeviceType.RAWIP) {
				twampTestExt.setReflectorPort(863);
			}

			twampTestExt.setNeReportDelay(EnumNeReportDelay.ISFALSE);
			twampTest.setIfIndex(-1);
			return true;
		}
		return false;
	}

	/**
	 * Both getTest overloads load through the parent and then copy extension data onto the tests
	 * for the given deploy type.
	 */
	@Override
	public List<? extends Test> getTest(List<Long> idLst, EnumDeployType deployType) {
		List<? extends Test> testList = super.getTest(idLst, deployType);
		setTestExtInfo(testList, deployType);
		return testList;
	}

	@Override
	public List<? extends Test> getTest(Map<String, String> qryMap, EnumDeployType deployType) {
		List<? extends Test> testList = super.getTest(qryMap, deployType);
		setTestExtInfo(testList, deployType);
		return testList;
	}

	/**
	 * 将Test的deploy时，将TestExt取出并set到Test中
	 */
	private void setTestExtInfo(List<? extends Test> testList, EnumDeployType deployType) {
		if (testList == null || testList.isEmpty() == true) {
			return;
		}

		if (deployType == EnumDeployType.START || deployType == EnumDeployType.STOP) {
			for (Test test : testList) {
				if (test.getSrcDeviceType() == EnumProbeClass.NE) {
						setExt2Test(test);
					}
				}
			}

		if (deployType == EnumDeployType.DELETE) {
			for (Test test : testList) {
				setExt2Test(test);
				}
			}
		}

	private void deletePm(List<? extends Test> testList) {
		// Each network element in the list is handled once. A device that still has continual
		// TWAMP tests keeps its PM, and the other devices are still handled.
		Set<String> handledDevices = new HashSet<>();
		// A test that is not a TwampTest skips the count and its PM is deleted directly. For a
		// TwampTest, the store is counted for CONTINUAL tests on the same source device. The
		// reduce is a terminal step that makes the lazy stream run, and its result is dropped.
		testList.stream().filter(t -> t.getSrcDeviceType() == EnumProbeClass.NE)
				.filter(t -> handledDevices.add(t.getSrcDeviceId())).map(test -> {
			if (test instanceof TwampTest) {
				TwampTest twampTest = (TwampTest) test;
				long count = dao.countByCriteria(TwampTest.class,
						new Criterion[]{Restrictions.equal("senderType", EnumSenderType.CONTINUAL.toString()),
						Restrictions.equal("srcDeviceId", twampTest.getSrcDeviceId())});
				if (count > 0) {
					LOGGER.info("pm is inuse.");
					return false;
				}
			}
			neCollectorMgr.deletePm((NetworkElement) test.getSrcDevice());
			return true;
		}).reduce(false, Boolean::logicalOr);
	}

	@Override
	public TestExt createTestExt(Map<String, String> testExtMap, TestExt tstExt) {
		TwampTestExt ext = (TwampTestExt) super.createTestExt(testExtMap, tstExt);
		if (StringUtils.isEmpty(testExtMap.get("srcUdpPort"))) {
			ext.setSrcUdpPort(0);
		}
		return ext;
	}

	/**
	 * Result handler for reflector deletes. It only logs the outcome with the test ID, so a failed
	 * delete changes no stored state.
	 */
	private static class TwampOperResultHandler implements OperResultHandler {
		private final Test test;

		TwampOperResultHandler(Test test) {
			this.test = test;
		}

		@Override
		public void handle(OperationResult result) {
			LOGGER.warn("deleteTwampServer end.testId={},result={}", test.getId(), result);
		}
	}
}
