/*
 * Serves path-related REST operations. It resolves the tunnels of an L3VPN between two interfaces
 * in both directions, starts an asynchronous path calculation whose progress is polled by uuid,
 * and maps a source resource ID to a uuid. Interface and VPN identifiers come from inventory
 * queries through CommonInvUtils, and tunnel IDs come from a REST call through RestSender.
 * calcPath returns the uuid at once while the work runs on a ten-thread pool, where the message
 * container is bound to the caller's session and uuid before any message is added; progress reads
 * those messages back for the same uuid.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.app.ipran.util.PathParamUtil;
import com.syberel.app.topo.path.PathCalculator;
import com.syberel.app.topo.vo.EnumNetworkType;
import com.syberel.app.topo.vo.PathCaculatorMap;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.U2000L3VpnResponse;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranwebsite.delegate.PathResourceDelegate;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PathResourceDelegateImpl implements PathResourceDelegate {
	private static final String VPN_ID = "vpnId";
	private static final String INGRESS_LTP_ID = "ingressLtpId";
	private static final String EGRESS_LTP_ID = "egressLtpId";
	private static final Logger LOGGER = LoggerFactory.getLogger(PathResourceDelegateImpl.class);

	private static final int THREADSIZE = 10;
	@Autowired
	private PathCaculatorMap pathCaculatorMap;

	/**
	 * Shared by all calcPath requests and shut down with the bean, after which new submissions are
	 * not accepted.
	 */
	private final ExecutorService executor = SQMExecutors.newFixedThreadPool(THREADSIZE, "PathCalculator");

	@PreDestroy
	public void preDestroy() {
		executor.shutdown();
	}

	/**
	 * 获取L3VPN割接业务相关TN信息
	 */
	public String getL3VPNTnList(HttpContext context, String qryParam) throws ServiceException {
		LOGGER.warn("getL3VPNLTPID qryParam is {}", qryParam);
		PathParamVo vo = JsonUtil.fromJson(qryParam, PathParamVo.class);

		// 获取源ip、目的ip接口id
		String srcIfcId = queryIfcId(vo.getSrcDevId(), vo.getSourceAddress(), vo.getSrcDeviceIFName());
		String dstIfcId = queryIfcId(vo.getTargetDevId(), vo.getTargetDevIp(), vo.getTargetDeviceIfName());
		// Blank IDs are only logged. The lookups below still run and put the null values into both
		// parameter maps.
		if (StringUtil.isBlank(srcIfcId) || StringUtil.isBlank(dstIfcId)) {
			LOGGER.warn("srcIfcId or dstIfcId is blank");
		}

		// 查询L3VPNService的commonuuid
		String l3VPNId = queryVrfUUID(vo.getL3VpnServiceID());
		if (StringUtil.isBlank(l3VPNId)) {
			LOGGER.warn("l3VPN uuid is blank");
		}

		// 源起始查询TN(源入端口和目的出端口)
		Map<String, String> paramSD = new HashMap<>();
		paramSD.put(VPN_ID, l3VPNId);
		paramSD.put(INGRESS_LTP_ID, srcIfcId);
		paramSD.put(EGRESS_LTP_ID, dstIfcId);
		LOGGER.warn("paramSD: l3VPNId is {}. ingressLtpId is {}. egressLtpId is {}", paramSD.get(VPN_ID),
				paramSD.get(INGRESS_LTP_ID), paramSD.get(EGRESS_LTP_ID));

		// The returned list holds two entries. Index 0 is source to target, with the source
		// interface as ingress, and index 1 is the reverse direction; each is the map built by
		// queryL3vpnTnList.
		List<Map<String, Object>> pathList = new ArrayList<>(10);
		pathList.add(queryL3vpnTnList(paramSD));

		// 目的起始查询TN(目的入端口和源出端口)
		Map<String, String> paramDS = new HashMap<>();
		paramDS.put(VPN_ID, l3VPNId);
		paramDS.put(INGRESS_LTP_ID, dstIfcId);
		paramDS.put(EGRESS_LTP_ID, srcIfcId);
		LOGGER.warn("paramDS: l3VPNId is {}. ingressLtpId is {}. egressLtpId is {}", paramDS.get(VPN_ID),
				paramDS.get(INGRESS_LTP_ID), paramDS.get(EGRESS_LTP_ID));

		pathList.add(queryL3vpnTnList(paramDS));
		return JsonUtil.toJson(pathList);
	}

	/** {@inheritDoc} */
	public String progress(HttpContext context, String uuid) throws ServiceException {

		// Reads the messages the calcPath task stored with addMsg under this uuid and serialises
		// them as JSON.
		List<MsgContainer.ProgressInfo> msgs = MsgContainer.INSTANCE.getMsg(context, uuid);

		return JsonUtil.toJson(msgs);
	}

	/**
	 * calcPath
	 * 
	 * @param context context
	 * @param qryParam qryParam
	 * @return return
	 * @throws ServiceException ServiceException
	 */
	public String calcPath(HttpContext context, String qryParam) throws ServiceException {
		LOGGER.warn(" calcPath start qryParam is {} .", qryParam);
		Locale loc = ResourceUtil.getRequestLocale();
		String operName = ResourceUtil.getMessage("com.syberel.app.topo.hopFailDiagnosis", loc);
		String srcName = ResourceUtil.getMessage("com.syberel.app.topo.hopFail", loc);
		String detail = srcName + ":" + operName;
		// The operation log is written as successful here, before the request is parsed, because
		// validation and calculation happen later on the pool.
		OperLogUtils.writeLog(context, true, operName, srcName, detail);

		PathParamVo vo = JsonUtil.fromJson(qryParam, PathParamVo.class);

		// The uuid and session id are captured on the request thread because the worker has no
		// HttpContext. setThreadLocal rebinds them in the task, so the argument-less addMsg calls
		// there land under this uuid.
		final String uuid = MsgContainer.INSTANCE.getUUID(context);
		final String sessionId = MsgContainer.INSTANCE.getSesseionId(context);
		String loginAddress = HttpContextUtil.getLoginAddress(context);
		String userName = HttpContextUtil.getUserName(context);

		Future<?> future = executor.submit(() -> {
			MsgContainer.INSTANCE.setThreadLocal(sessionId, uuid);
			try {
				// A validation failure adds the calcPathFail message and ends the task; the caller
				// sees it only by polling progress.
				PathParamUtil.validate(vo);
			}
			catch (SqmException e) {
				MsgContainer.INSTANCE.addMsg(100, "com.app.topo.calcPathFail");
				LOGGER.error("calc Path failed : validate error", e);
				return;
			}

			EnumNetworkType netWorkType = vo.getNetworkType();
			PathCalculator pathCalculator = null;
			try {
				// A lookup failure is logged and leaves pathCalculator null, which takes the same
				// failure branch as a network type with no calculator.
				pathCalculator = (pathCaculatorMap.getPathCaculatorMap()).get(netWorkType);
			}
			catch (SqmException e) {
				LOGGER.error("calc Path failed : pathCalculator error", e);
			}
			if (pathCalculator != null) {
				LOGGER.error("pathCalculator is {}, networkType is {}", pathCalculator.getClass().getSimpleName(),
						netWorkType.toString());
				try {
					// Only RuntimeException is caught. The boolean result is just logged, so a
					// false return adds no failure message here.
					boolean isSuccessful = pathCalculator.calc(vo, loginAddress, userName);
					LOGGER.error("pathCalculator.calc result : {}", isSuccessful);
				}
				catch (RuntimeException e) {
					MsgContainer.INSTANCE.addMsg(100, "com.app.topo.calcPathFail");
					LOGGER.error("calc Path failed : calculate error", e);
				}
			}
			else {
				MsgContainer.INSTANCE.addMsg(100, "com.app.topo.calcPathFail");
				LOGGER.error("Calculate Path failed : validate error");
			}
		});
		LOGGER.warn("calcPath generate uuid is {} , future {}.", uuid, future);
		// Returns before the task runs, for example {"uuid":"abc"} for uuid abc. The future is
		// only logged and never awaited.
		return String.format("{\"uuid\":\"%s\"}", uuid);
	}

	public String getUUIDbyDsrcResID(HttpContext context, String dsrcResID, String resType) throws ServiceException {
		LOGGER.info(" getUUIDbyDsrcResID dsrcResID is {}, resType is {} .", dsrcResID, resType);

		// Only ExternalProbe and Nodeb are accepted; any other type, including null, yields an
		// empty JSON object.
		if (!"ExternalProbe".equals(resType) && !"Nodeb".equals(resType)) {
			LOGGER.warn(" Resource Type {} Illegal Argument.", resType);
			return "{}";
		}
		Map<String, String> result = new HashMap<>();
		String uuid = SqmInvUtils.getUUIDbyDsrcResIDFromGp(dsrcResID, resType);

		result.put("uuid", uuid);
		LOGGER.warn("getUUIDbyDsrcResID result is {}.", JsonUtil.toJson(result));
		return JsonUtil.toJson(result);
	}

	/**
	 * 获取接口id
	 * 
	 * @param devId
	 * @param ipAddress
	 * @param ifName
	 * @return
	 */
	private String queryIfcId(String devId, String ipAddress, String ifName) {
		// Queries IPInterface inventory by IP and device ID, narrowing by showName only when an
		// interface name is given. It returns null when no row matches or no row has a commonuuid.
		final String attrs = "res_ins_id,uuid,commonuuid";
		Map<String, Object> qryParas = new HashMap<>();
		LOGGER.warn("getIPInterface ip is :{} devid is :{} ifName is :{}", ipAddress, devId, ifName);

		qryParas.put("ipAddress", Arrays.asList(ipAddress));
		qryParas.put("devID", Arrays.asList(devId));
		if (!StringUtils.isEmpty(ifName)) {
			qryParas.put("showName", ifName);
		}

		List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, qryParas);
		LOGGER.warn("getIPInterface ip is :{} data is :{}", ipAddress, JsonUtil.toJson(data));
		if (CollectionUtil.isEmpty(data)) {
			LOGGER.warn("can not find interface dsrcResID");
			return null;
		}
		List<String> commonuuids = new ArrayList<>();
		data.forEach(item -> {
			if (!StringUtils.isEmpty(item.get("commonuuid"))) {
				commonuuids.add((String) item.get("commonuuid"));
			}
		});
		LOGGER.warn("get interfaceid from gpinv {}", JsonUtil.toJson(commonuuids));
		if (CollectionUtil.isEmpty(commonuuids)) {
			LOGGER.warn("can not find interface commonuuid");
			return null;
		}
		// With several matches the first usable one in result order wins; for example, rows whose
		// commonuuids are empty, X and Y return X.
		return commonuuids.get(0);
	}

	/**
	 * 查询vrfuuid
	 * 
	 * @param l3VpnServiceID id
	 * @return id
	 */
	private String queryVrfUUID(String l3VpnServiceID) {
		final String attrs = "res_ins_id,commonuuid";
		Map<String, Object> qryParas = new HashMap<>();
		LOGGER.error("for start query :vrf l3VpnServiceID:{}", l3VpnServiceID);

		// Looks up the L3VPNService by uuid and returns the first row's commonuuid, which may
		// itself be null; it also returns null when nothing matches.
		qryParas.put("uuid", Arrays.asList(l3VpnServiceID));
		List<Map<String, Object>> data = CommonInvUtils.getGPInv("L3VPNService", attrs, qryParas);
		LOGGER.warn("L3VPNService l3VpnServiceID is :{} data is :{}", l3VpnServiceID, JsonUtil.toJson(data));
		if (CollectionUtil.isEmpty(data)) {
			LOGGER.warn("can not find uuid");
			return null;
		}
		return (String) data.get(0).get("commonuuid");
	}

	private Map<String, Object> queryL3vpnTnList(Map<String, String> param) {

		// Only the three known keys are copied into the request body.
		Map<String, String> restfulParametes = new HashMap<>();
		Map<String, Object> tunnelIds = new HashMap<>();
		try {
			restfulParametes.put(VPN_ID, param.get(VPN_ID));
			restfulParametes.put(INGRESS_LTP_ID, param.get(INGRESS_LTP_ID));
			restfulParametes.put(EGRESS_LTP_ID, param.get(EGRESS_LTP_ID));

			LOGGER.warn("restfulParametes is {}", JsonUtil.toJson(restfulParametes));
			U2000L3VpnResponse ids = RestSender.postParamWithBody(
					"/rest/vpnrfsfulfillmentservice/v1/rfsservice/l3vpn/queryL3vpnTunnelInfoList", restfulParametes,
					U2000L3VpnResponse.class);

			// Only the first tunnel trail's tunnelInstanceIds are kept. If the response or its
			// list is null or empty, tunnelIds maps to null; if the call throws ServiceException,
			// the returned map is empty and has no tunnelIds key.
			if (null != ids && null != ids.getTunnelTrailInfoList() && ids.getTunnelTrailInfoList().size() > 0) {

				LOGGER.warn("tunnelTrailInfoList is {}", JsonUtil.toJson(ids.getTunnelTrailInfoList()));

				tunnelIds.put("tunnelIds",
						ids.getTunnelTrailInfoList().get(0).getTunnelTrailInfo().get("tunnelInstanceIds"));
			}
			else {
				LOGGER.warn("query tunnelTrailInfoList is blank");
				tunnelIds.put("tunnelIds", null);
			}
		}
		catch (ServiceException e) {
			LOGGER.error("Get tunnelTrailInfoList failed");
		}
		LOGGER.warn("tunnelIds is {}", JsonUtil.toJson(tunnelIds));
		return tunnelIds;
	}

}
