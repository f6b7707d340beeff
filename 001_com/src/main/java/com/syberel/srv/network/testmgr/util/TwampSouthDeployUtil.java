/*
 * Builds the data exchanged with southbound controllers for TWAMP tests and forwards REST requests
 * to them. qryNeInvs and qryIfInvs collect the source and target device and interface ids of a
 * batch of tests and fetch their inventory records in one query each. covert2Client looks up the
 * test's own ids in those maps to build a TestVo with one source entry and one target entry. It
 * also writes the resolved uuids, owner ids and target interface name back onto the passed test
 * and ext. covert2Reflector reads the first entries of such a TestVo back into reflector settings,
 * and sendRequest forwards a payload to the controller named by an owner id.
 */
package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.network.test.TwampTestReflector;
import com.huawei.sqm.network.vo.TestVo;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TwampSouthDeployUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TwampSouthDeployUtil.class);

    private static final String CONTROLLER_KEY = "controllerkey";

    private static final String COMMONUUID = "commonuuid";

    private static final String DSRCRESID = "dsrcResID";

    private static final String UUID = "uuid";

    private static final String SHOWNAME = "showName";

    private static final String IPADDR = "ipAddress";

    private TwampSouthDeployUtil() {

    }

    /**
     * 发送请求到南向进行转发
     *
     * @param ownerId  OwnerId
     * @param method   方法的枚举
     * @param action   对应的访问的地址
     * @param data     需要传递的数据
     * @param <T>      泛型
     * @return 返回值，对应的接口
     */
    public static <T> String sendRequest(String ownerId, RestForwardDefine.RestMethod method, String action, T data) {

        // Every forwarded request is logged at warn level, including the payload's string form.
        LOGGER.warn("[SendReqForSuper]ownerId={}, method={}, action={}, data={}.", ownerId, method, action, data);
        try {
            // The controller's response body is returned as a String, unparsed.
            return RestForwardProxy.forwardRequest(ownerId, ForwardRequest.newForwardRequest(method, action, data, null),
                    String.class);
        } catch (ServiceException e) {
            // Only the message is kept; the ServiceException is not attached as the cause of the
            // unchecked SqmException.
            throw new SqmException(e.getMessage());
        }
    }

    /**
     * 填充外部查询得到的设备时需要使用的IP地址及端口信息
     *
     * @param vo         对象信息
     * @param srcUdpPort Udp端口的值
     * @param ifName     接口IF名称的参数
     * @return 返回值，对应的twamp测试的模版反射器的信息
     */
    public static TwampTestReflector covert2Reflector(TestVo vo, int srcUdpPort, String ifName) {
        // Only the first source and target entries are read; an empty list throws
        // IndexOutOfBoundsException.
        Map<String, String> src = vo.getSrcDevices().get(0);
        Map<String, String> sink = vo.getTargetAdds().get(0);
        TwampTestReflector reflector = new TwampTestReflector();
        // The roles are mirrored: the reflector's local end is the test target and its remote end
        // is the test source.
        reflector.setLocalIp(sink.get("targetAddress"));
        reflector.setRemoteIp(src.get("sourceAddress"));
        // The port is stored as text, so it must parse as an int. covert2Client writes it with
        // String.valueOf, so a port of 862 round-trips as "862" and then 862. A missing or
        // non-numeric value throws NumberFormatException.
        reflector.setLocalPort(Integer.parseInt(sink.get("reflectorPort")));
        // The remote port comes from the caller, not from the view object.
        reflector.setRemotePort(srcUdpPort);
        reflector.setLocalId(sink.get("deviceUuid"));
        reflector.setLocalName(sink.get("targetName"));
        reflector.setInfName(ifName);
        reflector.setTargetDeviceType("NE");
        return reflector;
    }

    /**
     * 将TwampTest对象转型成TestVo对象
     *
     * @param test 测试对象
     * @param ext  测试扩展对象
     * @param nes  网元资源信息，按uuid索引
     * @param ifs  接口资源信息，按uuid索引
     * @return twamp测试测试视图对象
     */
    public static TestVo covert2Client(TwampTest test, TwampTestExt ext, Map<String, Map<String, Object>> nes,
        Map<String, Map<String, Object>> ifs) {
        Map<String, String> postSrc = new HashMap<String, String>();
        String srcDevId = test.getSrcDeviceId();
        // Each field repeats the map lookup by the test's source device id, so the nes map must be
        // keyed by the same ids that qryNeInvs filtered on.
        String srcDevUuid = DataEmptyUtil.notNull(nes.get(srcDevId), COMMONUUID);
        postSrc.put("deviceUuid", srcDevUuid);
        // Side effect: the resolved uuid and owner id are also stored on the passed test.
        test.setSrcDeviceUuid(srcDevUuid);
        postSrc.put("srcDeviceName", DataEmptyUtil.notNull(nes.get(srcDevId), SHOWNAME));
        postSrc.put("srcDeviceIP", DataEmptyUtil.notNull(nes.get(srcDevId), IPADDR));
        postSrc.put("productType", DataEmptyUtil.notNull(nes.get(srcDevId), "productType"));
        postSrc.put("srcDeviceType", "NE");
        // The source device's controller key becomes the owner of the whole view object.
        String ownerId = DataEmptyUtil.notNull(nes.get(srcDevId), CONTROLLER_KEY);
        postSrc.put("ownerId", ownerId);
        test.setSrcDeviceOwnerId(ownerId);

        String srcDevIfId = ext.getSrcDevIfId();
        String srcIfUuid = DataEmptyUtil.notNull(ifs.get(srcDevIfId), COMMONUUID);
        postSrc.put("deviceIfUuid", srcIfUuid);
        ext.setSrcDevIfUuid(srcIfUuid);
        postSrc.put("sourceAddress", DataEmptyUtil.notNull(ifs.get(srcDevIfId), IPADDR));
        postSrc.put("srcDeviceIFName", DataEmptyUtil.notNull(ifs.get(srcDevIfId), SHOWNAME));
        // superTestId links the southbound entry to this test's local id.
        postSrc.put("superTestId", String.valueOf(test.getId()));

        String sinkDevId = test.getTargetDeviceId();
        Map<String, String> postSink = new HashMap<String, String>();
        // The target device uuid comes from dsrcResID, whereas the source uses commonuuid.
        String sinkDevUuid = DataEmptyUtil.notNull(nes.get(sinkDevId), DSRCRESID);
        postSink.put("deviceUuid", sinkDevUuid);
        test.setTargetDeviceUuid(sinkDevUuid);
        postSink.put("targetName", DataEmptyUtil.notNull(nes.get(sinkDevId), SHOWNAME));
        // The target is typed RAWIP even though its name and owner come from NE inventory.
        postSink.put("targetDeviceType", "RAWIP");
        postSink.put("reflectorPort", String.valueOf(ext.getReflectorPort()));
        String sinkOwnerId = DataEmptyUtil.notNull(nes.get(sinkDevId), CONTROLLER_KEY);
        postSink.put("ownerId", sinkOwnerId);
        test.setTargetDeviceOwnerId(sinkOwnerId);

        String sinkDevIfId = ext.getSinkDevIfId();
        String sinkIfUuid = DataEmptyUtil.notNull(ifs.get(sinkDevIfId), COMMONUUID);
        postSink.put("deviceIfUuid", sinkIfUuid);
        ext.setSinkDevIfUuid(sinkIfUuid);
        // The target interface name is stored on ext only, not in the target map.
        ext.setTargetDeviceIfName(DataEmptyUtil.notNull(ifs.get(sinkDevIfId), SHOWNAME));
        postSink.put("targetAddress", DataEmptyUtil.notNull(ifs.get(sinkDevIfId), IPADDR));

        // fillTestVo runs first; the device lists and owner are set after it.
        TestVo tmp = new TestVo();
        fillTestVo(test, ext, tmp);
        // Arrays.asList gives fixed-size single-element lists, so callers cannot add further
        // devices to them.
        tmp.setSrcDevices(Arrays.asList(postSrc));
        tmp.setTargetAdds(Arrays.asList(postSink));
        tmp.setOwnerId(ownerId);
        return tmp;
    }

    private static void fillTestVo(TwampTest test, TwampTestExt ext, TestVo vo) {
        vo.setNickName(test.getNickName());
        vo.setTestFlag("twamp");
        vo.setSenderType(EnumSenderType.CONTINUAL);
        Map<String, String> extMap = new HashMap<String, String>();
        extMap.put("negotiate", String.valueOf(ext.isNegotiate()));
        extMap.put("nickName", test.getNickName());
        extMap.put("testFlag", "twamp");
        extMap.put("dataSize", String.valueOf(ext.getDataSize()));
        extMap.put("continueTest", String.valueOf(ext.isContinueTest()));
        extMap.put("timeout", String.valueOf(ext.getTimeout()));
        extMap.put("clientSDLFlag", String.valueOf(ext.isClientSDLFlag()));
        extMap.put("frequency", String.valueOf(ext.getFrequency()));
        int srcUdpPort = ext.getSrcUdpPort();
        // Only a positive source UDP port is sent, so a value of 0 leaves the key out entirely.
        if (srcUdpPort > 0) {
            extMap.put("srcUdpPort", String.valueOf(srcUdpPort));
        }
        extMap.put("duration", String.valueOf(ext.getDuration()));
        extMap.put("targetUdpPort", String.valueOf(ext.getReflectorPort()));
        extMap.put("dataFill", ext.getDataFill());
        extMap.put("dsField", String.valueOf(ext.getDsField()));
        // name() requires twampPeriod and timeMode to be set; a null value throws
        // NullPointerException.
        extMap.put("twampPeriod", ext.getTwampPeriod().name());
        extMap.put("senderType", EnumSenderType.CONTINUAL.name());
        extMap.put("timeMode", ext.getTimeMode().name());
        extMap.put("vpnType", "L3VPN");
        extMap.put("ownerApp", "VPN_Analysis");
        extMap.put("ownerDomain", "SUPER");
        // The name joins the service, source and target names with dashes, e.g. "vpnA", "NE1",
        // "NE2" gives "vpnA-NE1-NE2". A null part throws NullPointerException.
        extMap.put("twampName", ext.getL3VpnServiceName().concat("-").concat(test.getSrcDeviceName()).concat("-").
                concat(test.getTargetName()));
        vo.setTestExt(extMap);
    }

    /**
     * 查询测试列表中源设备和目的设备的网元资源信息
     *
     * @param testList 测试列表
     * @return 网元资源信息，按uuid索引
     */
    public static Map<String, Map<String, Object>> qryNeInvs(List<? extends Test> testList) {
        // 源设备ID
        Set<String> neIdSet = testList.stream().map(test -> getDevId(test, true)).collect(Collectors
                .toSet());
        // 目的设备ID
        neIdSet.addAll(testList.stream().map(test -> getDevId(test, false)).collect(Collectors.toSet()));
        // The set merges source and target ids, so duplicates collapse. Each test that is not a
        // TWAMP test adds one empty string.
        Map<String, Object> neFilter = new HashMap<>();
        neFilter.put(UUID, neIdSet);
        // The requested fields must include every key that covert2Client reads from NE records.
        return NeInvUtils.getInvsByKeyPromptWithException("NE", neFilter, "dsrcResID,showName,uuid,commonuuid," +
                "controllerkey,ipAddress,productType", UUID);
    }

    /**
     * A test that is not a TwampTest yields an empty id, not null, so the id set holds no null
     * entries.
     */
    private static String getDevId(Test test, boolean isSrc) {
        if (test instanceof TwampTest) {
            TwampTest twamp = (TwampTest) test;
            return isSrc ? twamp.getSrcDeviceId() : twamp.getTargetDeviceId();
        }
        return "";
    }

    /**
     * 查询测试列表中源接口和目的接口的接口资源信息
     *
     * @param testList 测试列表
     * @return 接口资源信息，按uuid索引
     */
    public static Map<String, Map<String, Object>> qryIfInvs(List<? extends Test> testList) {
        // 源接口id
        Set<String> ifIdSet = testList.stream().map(test -> getIfId(test, true)).collect(Collectors
                .toSet());
        // 目的接口id
        ifIdSet.addAll(testList.stream().map(test -> getIfId(test, false)).collect(Collectors.toSet()));
        Map<String, Object> ifFilter = new HashMap<>();
        ifFilter.put(UUID, ifIdSet);
        // Only the fields that covert2Client reads from interface records are requested.
        return NeInvUtils.getInvsByKeyPromptWithException("IPInterface", ifFilter, "showName,uuid,commonuuid," +
                "ipAddress", UUID);
    }

    /**
     * An ext that is null or not a TwampTestExt fails instanceof and yields an empty id.
     */
    private static String getIfId(Test test, boolean isSrc) {
        TestExt ext = test.getTestExt();
        if (ext instanceof TwampTestExt) {
            TwampTestExt twampExt = (TwampTestExt) ext;
            return isSrc ? twampExt.getSrcDevIfId() : twampExt.getSinkDevIfId();
        }
        return "";
    }

    /**
     * 安全地作Long类型的转换，在转换失败的时候，返回-1
     *
     * @param str 待转换的str
     * @return long型的值
     */
    public static long getLongValue(String str) {
        try {
            // A null or empty string returns -1 without logging; only a parse failure is logged.
            // "12" gives 12 and "abc" gives -1; a literal "-1" cannot be told apart from a
            // failure.
            if (!StringUtils.isNotEmpty(str)) {
                return -1L;
            }
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            LOGGER.error("NumberFormatException or str is empty: str is {}.", str);
            return -1L;
        }
    }

    /**
     * 编码通用对象
     *
     * @param obj 待序列化的对象
     * @return 编码结果
     */
    public static <T> String encodeObj(T obj) {
        try {
            // The object is serialized to JSON and then URL-encoded as UTF-8, so it can be placed
            // in a query string; spaces become '+'.
            return URLEncoder.encode(JsonUtil.toJson(obj), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("UnsupportedEncodingException encodeIdLst");
            // An empty string is returned rather than throwing, so callers cannot tell this apart
            // from an empty encoding.
            return "";
        }
    }
}
