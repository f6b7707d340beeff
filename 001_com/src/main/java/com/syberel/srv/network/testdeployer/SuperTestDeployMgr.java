/*
 * Deploys and deletes TWAMP tests through southbound REST requests in two halves: a sender on the
 * source device owner and a reflector on the target device owner. On create, the sender is
 * requested first and its returned srcTestId and UDP port are stored, because the reflector
 * request is built from that port. The reflector is requested only when both values are positive.
 * After the reflector step, the test is handed to PollingIpTwampMgr, which settles its final
 * status. Deletion groups sender and reflector ids by owner, sends one delete per owner, then
 * removes the test and extension rows.
 */
package com.syberel.srv.network.testdeployer;

import com.google.common.collect.Lists;
import com.syberel.sqmipranservice.model.OperationResult;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.mgr.TestMgr;
import com.syberel.srv.network.testmgr.util.TwampAuxilyUtil;
import com.syberel.srv.network.testmgr.util.TwampSouthDeployUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SuperTestDeployMgr {

	private static final Logger LOGGER = LoggerFactory.getLogger(SuperTestDeployMgr.class);

	@Autowired
	private MyBatisDao myBatisDao;

	@Autowired
	private GenericDao dao;

	@Autowired
	private PollingIpTwampMgr pollingIpTwampMgr;

	@Autowired
	private TestMgrFactory testMgrFactory;

	/**
	 * For "config" and "reconfig", first marks every listed test DEPLOYING in one bulk update.
	 * Non-TWAMP tests, tests without a TwampTestExt and tests already RUNNING are skipped. Device
	 * and interface inventories are queried once for the whole list and shared by every
	 * conversion.
	 */
	public void crtTwampBySouthApi(List<? extends Test> testList, String operateType) {
		if (Arrays.asList("reconfig", "config").contains(operateType)) {
			updateTwampStatus(testList);
		}
		Map<String, Map<String, Object>> nes = TwampSouthDeployUtil.qryNeInvs(testList);
		Map<String, Map<String, Object>> ifs = TwampSouthDeployUtil.qryIfInvs(testList);
		testList.stream().filter(ele -> ele instanceof TwampTest).forEach(test -> {
			TwampTest twamp = (TwampTest) test;
			TwampAuxilyUtil.setCommunityNull(twamp.getSrcDevice());
			TwampAuxilyUtil.setCommunityNull(twamp.getTargetDevice());
			if (twamp.getTestExt() instanceof TwampTestExt && twamp.getTestStatus() != EnumTestStatus.RUNNING) {
				TwampTestExt ext = twamp.getTestExt();
				TestVo vo = TwampSouthDeployUtil.covert2Client(twamp, ext, nes, ifs);
				long id = twamp.getId();

				LOGGER.warn("[crtTwampBySouthApi]create twamp begin! testId={}.", id);
				OperationResult clientRet = new OperationResult();
				boolean isCanDeployReflector = true;
				// A sender already RUNNING is not recreated. Its stored srcTestId, port and uuid
				// fill clientRet, and the reflector step runs without checking them.
				if (twamp.getSrcTestStatus() != EnumTestStatus.RUNNING) {
					clientRet = crtSenderAndClientBySouthApi(twamp, id, ext, vo);
					isCanDeployReflector = updateTwampInTime(twamp, ext, clientRet);
				} else {
					clientRet.setSuccess(true);
					Map<String, String> ports = new HashMap<>(1);
					ports.put(String.valueOf(twamp.getSrcTestId()), String.valueOf(ext.getSrcUdpPort()));
					clientRet.setPorts(ports);
					Map<String, String> uuids = new HashMap<>(1);
					uuids.put(String.valueOf(twamp.getSrcTestId()), twamp.getDomainSrcTestUuid());
					clientRet.setUuids(uuids);
				}

				if (isCanDeployReflector) {
					LOGGER.warn("it has srcTestId and srcUdpPort from sender, so can deploy reflector.");
					crtReflectorBySouthApi(twamp, ext, vo);
				}
				LOGGER.warn("[crtTwampBySouthApi]create twamp end! testId={}, isCanDeployReflector {}.", id,
						isCanDeployReflector);
				// Ends handling of this test only; forEach goes on to the next element.
				return;
			}
		});
	}

	/**
	 * Success sets both statuses to DEPLOYING and clears detail; failure sets UNDEPLOYED and keeps
	 * the reply message as detail. The first port key becomes srcTestId. Example: ports
	 * {"101":"862"} and uuids {"101":"u"} give srcTestId 101, uuid "u" and port 862, so it returns
	 * true. With no matching port entry the port is -1, so it returns false whatever srcTestId is.
	 * Both rows are written before returning.
	 */
	private boolean updateTwampInTime(TwampTest twamp, TwampTestExt ext, OperationResult clientRet) {
		boolean isSuccess = clientRet.getSuccess();
		twamp.setDetail(isSuccess ? "" : clientRet.getMsg());
		twamp.setSrcTestStatus(isSuccess ? EnumTestStatus.DEPLOYING : EnumTestStatus.UNDEPLOYED);
		twamp.setTestStatus(isSuccess ? EnumTestStatus.DEPLOYING : EnumTestStatus.UNDEPLOYED);


		long srcTestId = TwampSouthDeployUtil.getLongValue(clientRet.getPorts().keySet().stream().findFirst().orElse(""));
		twamp.setSrcTestId(srcTestId);

		Map<String, String> uuids = clientRet.getUuids();
		twamp.setDomainSrcTestUuid(
				!uuids.isEmpty() && uuids.containsKey(String.valueOf(srcTestId)) ? uuids.get(String.valueOf(srcTestId))
						: "");

		Map<String, String> ports = clientRet.getPorts();
		ext.setSrcUdpPort(
				!ports.isEmpty() && ports.containsKey(String.valueOf(srcTestId)) ? Integer.parseInt(ports.get(String.valueOf(srcTestId)))
						: -1);
		dao.updateById(twamp);
		dao.updateById(ext);
		return srcTestId > 0 && ext.getSrcUdpPort() > 0;
	}

	/**
	 * Resets status for every listed id, whatever the test type, with one mapper call.
	 */
	private void updateTwampStatus(List<? extends Test> testList) {
		Set<Long> ids = testList.stream().map(Test::getId).collect(Collectors.toSet());
		TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
		mapper.updateTwampStatusAndDetail(EnumTestStatus.DEPLOYING.ordinal(), "", "", ids);
	}

	private OperationResult crtSenderAndClientBySouthApi(TwampTest twamp, long id, TwampTestExt ext, TestVo vo) {
		LOGGER.warn("[crtTwampBySouthApi]create client begin! testId={}.", id);
		// A test that already has a sender id from an earlier deploy sends that id, uuid and port
		// in its extension, so the request carries the earlier sender identity.
		if (twamp.getSrcTestId() > 0) {
			vo.getTestExt().put("srcTestId", String.valueOf(twamp.getSrcTestId()));
			vo.getTestExt().put("domainSrcTestUuid", twamp.getDomainSrcTestUuid());
			vo.getTestExt().put("srcUdpPort", String.valueOf(ext.getSrcUdpPort()));
		}
		String srcOwnerId = vo.getOwnerId();
		String clientRsp = TwampSouthDeployUtil.sendRequest(srcOwnerId, RestForwardDefine.RestMethod.POST,
				MessageFormat.format("TWAMP_CREATE_SRC_TESTS:?ownerId={0}", srcOwnerId), JsonUtil.toJson(vo));
		LOGGER.warn("[crtTwampBySouthApi]create client: testId={}, testVo={}, clientRsp={}.", id, JsonUtil.toJson(vo),
				clientRsp);
		LOGGER.warn("[crtTwampBySouthApi]create client end! testId={}.", id);
		return JsonUtil.fromJson(clientRsp, OperationResult.class);
	}

	/**
	 * Skips the request only when the stored reflector status is exactly "success", compared
	 * case-sensitively, so a "reuse" reflector is requested again. On that skip, a sender already
	 * RUNNING is not queued for polling.
	 */
	private void crtReflectorBySouthApi(TwampTest twamp, TwampTestExt ext, TestVo vo) {
		if (StringUtils.equals(twamp.getReflectorStatus(), "success")) {
			LOGGER.warn("Now Reflector Status is success, so can deploy reflector but don't need deploy reflector!");
			pollingIpTwampMgr
					.addAll(twamp.getSrcTestStatus() == EnumTestStatus.RUNNING ? Collections.emptyList() : Lists.newArrayList(twamp));
			return;
		}
		LOGGER.warn("[crtReflectorBySouthApi]create reflector begin! testId={}.", twamp.getId());
		TwampTestReflector reflector = TwampSouthDeployUtil
				.covert2Reflector(vo, ext.getSrcUdpPort(), ext.getTargetDeviceIfName());
		// Resends the existing reflector id when positive; otherwise sends 0.
		reflector.setId(twamp.getReflectorId() > 0 ? twamp.getReflectorId() : 0);
		// The target owner comes from the first target address, so vo must carry at least one.
		String targetOwnerId = vo.getTargetAdds().get(0).get("ownerId");
		String reflectorRsp = TwampSouthDeployUtil.sendRequest(targetOwnerId, RestForwardDefine.RestMethod.POST,
				MessageFormat.format("TWAMP_CREATE_REFLECTOR:?ownerId={0}", targetOwnerId), JsonUtil.toJson(reflector));
		LOGGER.warn("[crtReflectorBySouthApi]create reflector: testId={}, reflectorRsp={}.", twamp.getId(),
				reflectorRsp);
		OperationResult reflectorRet = JsonUtil.fromJson(reflectorRsp, OperationResult.class);
		boolean isReflectorSuccess = reflectorRet.getSuccess();
		// A success whose message is "reuse" is stored as "reuse", which delete later leaves in
		// place. Failure stores "error" with the message as detail. The reflector id is the first
		// reply arg, or -1 when there is none.
		twamp.setReflectorStatus(isReflectorSuccess ?
				(StringUtils.equals(reflectorRet.getMsg(), "reuse") ? "reuse" : "success") :
				"error");
		twamp.setReflectorId(CollectionUtils.isNotEmpty(reflectorRet.getArgs()) ?
				TwampSouthDeployUtil.getLongValue(reflectorRet.getArgs().get(0)) :
				-1);
		twamp.setDetail(isReflectorSuccess ? "" : reflectorRet.getMsg());
		dao.updateById(twamp);

		// Queued even when the reflector failed: once the sender leaves DEPLOYING, polling sets
		// the test UNDEPLOYED because the status is "error".
		pollingIpTwampMgr.addAll(Lists.newArrayList(twamp));
		LOGGER.warn("[crtReflectorBySouthApi]Add to pollingIpTwampMgr!");
		LOGGER.warn("[crtReflectorBySouthApi]create reflector end! testId={}.", twamp.getId());
	}

	/**
	 * Example: test A has src owner o1 and reflector r1 on t1; test B has src owner o1 and a
	 * "reuse" reflector. This sends one sender delete to o1 with both srcTestIds and one reflector
	 * delete to t1 with r1 only. Request replies are not checked before the rows are removed, and
	 * VPN cleanup runs only when the delete is not forced.
	 */
	public void delTwampBySouthApi(List<? extends Test> testList, boolean isForceDel) {
		LOGGER.warn("[delTwampBySouthApi]delTwampBySouthApi begin. IsForceDel {}", isForceDel);
		int size = testList.size();
		Map<String, List<Long>> ownerId2TestIds = new HashMap<>(size);
		Map<String, List<Long>> ownerId2ReflectorIds = new HashMap<>(size);
		List<Long> ids = new ArrayList<>(size);
		testList.stream().filter(ele -> ele instanceof TwampTest).forEach(test -> {
			TwampTest twamp = (TwampTest) test;
			TwampAuxilyUtil.setCommunityNull(twamp.getSrcDevice());
			TwampAuxilyUtil.setCommunityNull(twamp.getTargetDevice());
			ownerId2TestIds.computeIfAbsent(twamp.getSrcDeviceOwnerId(), key -> new ArrayList<>())
					.add(twamp.getSrcTestId());
			if (!StringUtils.equals(twamp.getReflectorStatus(), "reuse")) {
				ownerId2ReflectorIds.computeIfAbsent(twamp.getTargetDeviceOwnerId(), key -> new ArrayList<>())
						.add(twamp.getReflectorId());
			}
			ids.add(twamp.getId());
		});
		ownerId2TestIds.entrySet().stream().forEach(entry -> TwampSouthDeployUtil
				.sendRequest(entry.getKey(), RestForwardDefine.RestMethod.DELETE,
						MessageFormat.format("TWAMP_DELETE_SRC_TESTS:?idArray={0}&forceDelete={1}",
								TwampSouthDeployUtil.encodeObj(entry.getValue()), String.valueOf(isForceDel)), null));
		ownerId2ReflectorIds.entrySet().stream().forEach(entry -> TwampSouthDeployUtil
				.sendRequest(entry.getKey(), RestForwardDefine.RestMethod.DELETE,
						MessageFormat.format("TWAMP_DELETE_REFLECTOR:?idList={0}",
								TwampSouthDeployUtil.encodeObj(entry.getValue())), null));

		long[] idArray = new long[size];
		for (int i = 0; i < ids.size(); i++) {
			idArray[i] = ids.get(i);
		}

		// Test and extension rows share ids, so the same id array removes both.
		TestMgr testMgr = testMgrFactory.get(EnumTestType.TWAMP);
		dao.remove(testMgr.getTestClass(), idArray);
		dao.remove(testMgr.getExtClass(), idArray);
		if (!isForceDel) {
			testMgr.deleteVpn(EnumTestType.TWAMP, testList);
		}
		LOGGER.warn("[delTwampBySouthApi]delTwampBySouthApi {} end.", JsonUtil.toJson(ids));
	}

}
