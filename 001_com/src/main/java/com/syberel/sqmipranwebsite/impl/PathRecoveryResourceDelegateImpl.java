/*
 * Accepts path recovery results posted as a JSON string, parses them into a list of change records
 * and hands each record to the HVPN path calculator on a fixed pool of ten threads, so the request
 * returns before the records are processed. The pool is created with the bean and shut down when
 * the container destroys it. The calculator is injected by Spring or set through the setter.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.app.topo.path.HVPNPathCalculator;
import com.syberel.sqmipranwebsite.delegate.PathRecoveryResourceDelegate;
import com.utraffic.cbb.common.sbi.notify.ChangeRecoderMO;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PathRecoveryResourceDelegateImpl implements PathRecoveryResourceDelegate {

	private static final Logger LOGGER = LoggerFactory.getLogger(PathRecoveryResourceDelegateImpl.class);

	private static final int THREAD_SIZE = 10;

	@Autowired
	private HVPNPathCalculator hvpnPathCaculator;

	/**
	 * One pool is shared by every call. Records from one call are added in list order by a single
	 * task, but tasks from separate calls may run at the same time on different threads.
	 */
	private final ExecutorService receiveResultThreadPool = SQMExecutors.newFixedThreadPool(THREAD_SIZE,
			"U2kPathResultReceiver");

	@PreDestroy
	public void preDestroy() {
		// Shutdown stops the pool from accepting new tasks, while tasks already queued still run.
		receiveResultThreadPool.shutdown();
	}

	/**
	 * 接收路径恢复结果。
	 * 
	 * @param context
	 * @param results
	 * @throws ServiceException
	 */
	@SuppressWarnings("BSCA.EXCEPTION.COARSE")
	public void receivePathResult(HttpContext context, String results) throws ServiceException {
		LOGGER.info("receiveResult from ipfpm.result is {}", results);
		// A null or empty body is logged and ignored. Otherwise parsing runs on the request
		// thread, and only the addResult calls run on the pool.
		if (StringUtils.isEmpty(results)) {
			LOGGER.error("receiveResult error.results =null or size = 0");
			return;
		}
		@SuppressWarnings("unchecked")
		final List<ChangeRecoderMO> recorverResults = (List<ChangeRecoderMO>) JsonUtil.fromJson(results, "{0}<{1}>",
				new Class[]{List.class, ChangeRecoderMO.class});

		receiveResultThreadPool.execute(() -> {
			for (ChangeRecoderMO result : recorverResults) {
				hvpnPathCaculator.addResult(result);
			}
		});
	}

	public void setHvpnPathCaculator(HVPNPathCalculator hvpnPathCaculator) {
		this.hvpnPathCaculator = hvpnPathCaculator;
	}

}
