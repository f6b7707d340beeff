/*
 * Device lookups for NEs. queryQXComParam posts the NE ids to Constant.URL_QX_COMMONPARA, parses
 * the CommunicationsParaResponse, and builds one ExtendBO per returned device, keyed by device id,
 * with the password run through decryptAndEncrypt. getNeId pulls the numeric NE id out of a
 * resource string. AnlyServiceException and CipherException are logged rather than thrown, so
 * callers get an empty or partial map, or the undecrypted string.
 */
package com.syberel.srv.network.testmgr.util;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.syberel.srv.network.testmgr.vo.CommunicationsParaResponse;
import com.syberel.srv.network.testmgr.vo.DeviceComm;
import com.syberel.srv.network.testmgr.vo.ErrorResult;
import com.syberel.srv.network.testmgr.vo.ExtendBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 外部接口
 *
 */
public final class NeInfoUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeInfoUtil.class);
    /**
     * Group 2 of "(NE=)([0-9]*)" is the digit run that follows "NE=".
     */
    private static final int NEID_INDEX = 2;

    /**
     * the constructor of this class
     */
    private NeInfoUtil() {
    }

    /**
     * 调用MML Driver接口获取设备的MML通信参数列表
     *
     * @param neList 网元id的list集合
     * @return 返回map<网元id,通信参数和网元类型>的集合
     */
    public static Map<String, ExtendBO> queryQXComParam(Set<String> neList) {
        Map<String, ExtendBO> neIDExtendBOMap = new HashMap<>();
        try {
            // A non-numeric id makes Integer.valueOf throw NumberFormatException. The catch below
            // does not handle it, so it leaves this method.
            List<Integer> neIdList = neList.stream().map(neId -> Integer.valueOf(neId)).collect(Collectors.toList());
            // An empty set returns an empty map before any request is sent.
            if (CollectionUtils.isEmpty(neIdList)) {
                LOGGER.error("neList is null");
                return neIDExtendBOMap;
            }

            // 参数构建
            Map<String, List<Integer>> restParameters = new HashMap<>();
            restParameters.put("nelist", neIdList);
            LOGGER.info("NE id list: {}", JSONObject.toJSON(neList));

            // 发包并读取返回内容
            RestfulResponse restfulResponse = HttpRestClient.post(Constant.URL_QX_COMMONPARA, restParameters);
            CommunicationsParaResponse param = JsonUtils.fromJson(restfulResponse.getResponseContent(),
                    CommunicationsParaResponse.class);
            if (Objects.nonNull(param)) {
                // 解析返回内容
                ErrorResult errorResult = param.getErrResult();
                // The error result is only logged; the device list is processed regardless.
                LOGGER.info("Error result: {}", JSONObject.toJSON(errorResult));
                List<DeviceComm> deviceCommList = param.getDevCommList();
                if (CollectionUtils.isEmpty(deviceCommList)) {
                    return neIDExtendBOMap;
                }
                for (DeviceComm comm : deviceCommList) {
                    ExtendBO extendBO = new ExtendBO();
                    extendBO.setGatewayIp(comm.getStrGatewayIP());
                    extendBO.setPort(comm.getIpPort());
                    extendBO.setUsername(comm.getStrUserName());
                    // If decryption fails, the stored string is used unchanged as the password
                    // chars.
                    extendBO.setPsKey(decryptAndEncrypt(comm.getStrPassword()).toCharArray());
                    extendBO.setGateWayFlag(String.valueOf(comm.isGWFlag()));
                    extendBO.setPhyNeId(String.valueOf(comm.getGnePhyID()));
                    // SSL is switched on only for a non-empty path other than "--". Otherwise
                    // sslSwitch is not set here.
                    if (!Constant.INVALID_SSL_PATH.equals(comm.getStrSSLPath()) && !StringUtils
                            .isEmpty(comm.getStrSSLPath())) {
                        extendBO.setSslSwitch(true);
                    }
                    // Protocol code 0 gives NETCONF and 1 gives EQX. Any other code leaves the
                    // type unset.
                    if (Constant.PROTOCOL_NETCONF_TYPE == comm.getDevProtocol()) {
                        extendBO.setType(Constant.PROTOCOL_NETCONF);
                    }
                    if (Constant.PROTOCOL_EQX_TYPE == comm.getDevProtocol()) {
                        extendBO.setType(Constant.PROTOCOL_EQX);
                    }
                    // A repeated device id replaces the earlier entry.
                    neIDExtendBOMap.put(String.valueOf(comm.getDevID()), extendBO);
                }
            }
        } catch (AnlyServiceException e) {
            // Devices mapped before the failure stay in the returned map.
            LOGGER.error("queryQXComParam error", e);
        }
        return neIDExtendBOMap;
    }

    /**
     * 获取网元id
     *
     * @param dsrcResID 资源
     * @return 网元id
     */
    public static int getNeId(String dsrcResID) {
        // Uses the first "NE=" match: "X,NE=4096,Y" gives 4096. An empty input or one with no
        // match gives -1. "NE=" followed by no digits, or a number past the int range, makes
        // parseInt throw NumberFormatException.
        if (StringUtils.isEmpty(dsrcResID)) {
            return -1;
        }
        Pattern neResIdPattern = Pattern.compile("(NE=)([0-9]*)");
        Matcher neMatcher = neResIdPattern.matcher(dsrcResID);
        if (neMatcher.find()) {
            return Integer.parseInt(neMatcher.group(NEID_INDEX).trim());
        }
        return -1;
    }

    /**
     * 解密字符串，解密失败时返回原字符串
     *
     * @param str 待解密str
     * @return String
     */
    public static String decryptAndEncrypt(String str) {
        // Only decrypts, under KeyType.SHARE with the "common_shared" domain; nothing is
        // re-encrypted. The plain chars come back as a new String.
        try {
            CipherManager oCipher = CipherManager.getInstance();
            char[] plainNew = oCipher.decrypt(str.toCharArray(), KeyType.SHARE, "common_shared");
            return String.valueOf(plainNew);
        } catch (CipherException e) {
            LOGGER.error("decryptAndEncrypt error", e);
        }
        return str;
    }
}
