/*
 * Tracks TWAMP tests whose sender side is still deploying, polls the owning devices for sender
 * status, and writes the final state back to the database. Tests enter through addAll. They come
 * either from the deploy manager or from recoverStateForRestart, which reloads tests stored as
 * DEPLOYING once at startup. They are grouped by source device owner id and keyed by test id. The
 * timer tick and addAll both hold LOCK, so a poll pass never sees a half-added batch. A test
 * leaves the cache once its device reports any status other than DEPLOYING. An owner group leaves
 * when it empties or its device returns no tests.
 */
package com.syberel.srv.network.testdeployer;

import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.util.TwampSouthDeployUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.CannotCreateTransactionException;

public class PollingIpTwampMgr {
	private static final Logger LOGGER = LoggerFactory.getLogger(PollingIpTwampMgr.class);

	/**
	 * Static, so it serializes polling and additions across every instance of this class, not just
	 * this one.
	 */
	private static final Object LOCK = new Object();

	/**
	 * One thread runs both the periodic poll and the restart recovery, so poll ticks wait while
	 * recovery sleeps between retries.
	 */
	private final ScheduledExecutorService timer;

	/**
	 * Owner id to (test id to test). The outer map is concurrent; the inner HashMaps are only read
	 * or changed under LOCK.
	 */
	private final Map<String, Map<Long, TwampTest>> map;

	@Autowired
	private GenericDao dao;

	@Autowired
	private MyBatisDao myBatisDao;

	public PollingIpTwampMgr() {
		this.timer = SQMExecutors.newScheduledThreadPool(1, "PollingIPTwampMgr timer");
		this.map = new ConcurrentHashMap<>();
	}

	@PostConstruct
	public void ini() {
		// Fires every 5 seconds after a 5-second delay. An uncaught exception would cancel all
		// later runs of a fixed-rate task, which is why RuntimeException is caught here.
		timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (map.isEmpty()) {
					return;
				}
				synchronized (LOCK) {
					try {
						loopTwampSet();
					} catch (RuntimeException e) {
						LOGGER.error("[ini]polling tick failed", e);
					}
				}
			}
		}, 5, 5, TimeUnit.SECONDS);
		// Retries once a minute only while a database transaction cannot be opened; any other
		// exception ends recovery without retry, and an interrupt ends the loop.
		timer.execute(() -> {
			while (true) {
				try {
					recoverStateForRestart();
					return; // back if recover  successful
				} catch (CannotCreateTransactionException e) {
					LOGGER.error("jdbc error", e);
					try {
						TimeUnit.MINUTES.sleep(1);
					} catch (InterruptedException interruptedException) {
						LOGGER.error("recoverStateForRestart interrupt", e);
						return;
					}
				}
			}
		});

	}

	/**
	 * For each owner, asks for the status of all cached sender ids in one request. Each returned
	 * entry not in DEPLOYING is matched to its cached test by srcTestId, written through
	 * updateSuperTwamp and removed. Example: tests 11 and 12 have srcTestIds 101 and 102, and the
	 * reply holds 101 RUNNING and 102 DEPLOYING; test 11 is updated and dropped, and 12 waits for
	 * the next tick.
	 */
	private void loopTwampSet() {
		Iterator<Map.Entry<String, Map<Long, TwampTest>>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Map<Long, TwampTest>> next = iter.next();
			String ownerId = next.getKey();
			Map<Long, TwampTest> value = next.getValue();
			LOGGER.warn("[ini]Begin loop about ownerId {}, testIds {}.", ownerId, JsonUtil.toJson(value.keySet()));
			Set<Long> srcTestIds = value.entrySet().stream().map(Map.Entry::getValue).map(TwampTest::getSrcTestId)
					.collect(Collectors.toSet());
			String rsp = getIpRecord(ownerId, srcTestIds, "TWAMP_GET_SRC_TESTS_STATUS:?ownerId={0}&idArray={1}");
			LOGGER.warn("[ini]TWAMP_GET_SRC_TESTS_STATUS result: {}.", rsp);
			List<Map<String, Object>> twamps = JsonUtil.fromJson(rsp, "{0}<{1}<{2},{3}>>",
					new Class[]{List.class, Map.class, String.class, Object.class});
			// An empty reply drops the whole owner group without touching the database, so those
			// tests keep their stored status.
			if (twamps.isEmpty()) {
				LOGGER.error("[ini]don't get any test from nce-ip, remove cache byOwnerId {}.", ownerId);
				iter.remove();
				continue;
			}
			Optional.ofNullable(twamps).ifPresent(tests -> tests.stream()
					.filter(ele -> EnumTestStatus.valueOf(ele.get("testStatus").toString()) != EnumTestStatus.DEPLOYING)
					.forEach(ipTwamp -> {
						long srcId = Long.parseLong(ipTwamp.get("srcTestId").toString());
						// Returned entries whose srcTestId matches no cached test are ignored.
						Long id = value.entrySet().stream()
								.filter(e -> Objects.equals(e.getValue().getSrcTestId(), srcId))
								.map(Map.Entry::getKey).findFirst().orElse(null);
						if (id == null) {
							return;
						}
						updateSuperTwamp(value.get(id), ipTwamp);
						LOGGER.warn("[ini]Remove Cache ByTestId: OwnerId={}, testId={}, result {}.", ownerId, id,
								value.remove(id));
					}));
			LOGGER.warn("[ini]End loop about ownerId {}, testIds {}.", ownerId, JsonUtil.toJson(value.keySet()));
			if (value.isEmpty()) {
				LOGGER.warn("[ini]Update completed about ownerId {}, So remove cache.", ownerId);
				iter.remove();
			}

		}
	}

	/**
	 * Overall status is RUNNING only when the sender runs and the reflector status is "success" or
	 * "reuse", compared ignoring case; every other combination becomes UNDEPLOYED. The senderId
	 * field must be present and numeric, or parsing throws after the test row is already written.
	 */
	private void updateSuperTwamp(TwampTest superTwamp, Map<String, Object> ipTwamp) {
		EnumTestStatus srcTestStatus = EnumTestStatus.valueOf(ipTwamp.get("testStatus").toString());
		superTwamp.setSrcTestStatus(srcTestStatus);
		Optional.ofNullable(ipTwamp.get("detailArgs")).ifPresent(obj -> superTwamp.setDetailArgs(obj.toString()));
		superTwamp.setTestStatus(srcTestStatus == EnumTestStatus.RUNNING && (StringUtils
				.equalsIgnoreCase(superTwamp.getReflectorStatus(), "success") || StringUtils
				.equalsIgnoreCase(superTwamp.getReflectorStatus(), "reuse")) ? EnumTestStatus.RUNNING : EnumTestStatus.UNDEPLOYED);
		Optional.ofNullable(ipTwamp.get("detail")).ifPresent(obj -> superTwamp.setDetail(obj.toString()));
		dao.updateById(superTwamp);

		if (superTwamp.getTestExt() instanceof TwampTestExt) {
			TwampTestExt ext = superTwamp.getTestExt();
			ext.setSessionId(Integer.parseInt(ipTwamp.get("senderId").toString()));
			dao.updateById(ext);
		}
		VpnMapper mapper = myBatisDao.getMapper(VpnMapper.class);
		mapper.updateTestStatus(superTwamp.getTestStatus().ordinal(), superTwamp);
	}

	private String getIpRecord(String ownerId, Set<Long> ids, String url) {
		return TwampSouthDeployUtil.sendRequest(ownerId, RestForwardDefine.RestMethod.GET,
				MessageFormat.format(url, ownerId, TwampSouthDeployUtil.encodeObj(ids)), null);
	}

	/**
	 * Reloads DEPLOYING tests, attaches each extension row to the test with the same id, and
	 * passes them to addAll so polling resumes after a restart.
	 */
	private void recoverStateForRestart() {
		List<TwampTest> twamps = dao.findByCriteria(TwampTest.class,
				Restrictions.equal("testStatus", EnumTestStatus.DEPLOYING.ordinal()));
		if (twamps.isEmpty()) {
			LOGGER.warn("[recoverStateForRestart]don't have tests of deploying");
			return;
		}
		Map<Long, TwampTest> twampTestMap = new HashMap<>();
		twamps.stream().forEach(twampTest -> {
			TwampTest test = twampTestMap.put(twampTest.getId(), twampTest);
		});
		List<TwampTestExt> twampExt = dao.findByCriteria(TwampTestExt.class,
				Restrictions.inCriterion("id", twamps.stream().map(Test::getId).collect(Collectors.toSet())));
		twampExt.stream().forEach(ele -> {
			TwampTest twam = twampTestMap.get(ele.getId());
			twam.setTestExt(ele);
		});
		this.addAll(twampTestMap.values());
	}

	/**
	 * A null or empty input does nothing. Tests without a source owner id are skipped, and a test
	 * already cached under the same owner and id is replaced.
	 */
	public void addAll(Collection<TwampTest> twampTests) {
		if (CollectionUtils.isEmpty(twampTests)) {
			return;
		}
		synchronized (LOCK) {
			Optional.ofNullable(twampTests).ifPresent(twamps -> {
				twamps.stream().filter(test -> !Objects.isNull(test.getSrcDeviceOwnerId())).forEach(test -> {
					map.computeIfAbsent(test.getSrcDeviceOwnerId(), key -> new HashMap<>()).put(test.getId(), test);
				});
			});
		}
	}

}
