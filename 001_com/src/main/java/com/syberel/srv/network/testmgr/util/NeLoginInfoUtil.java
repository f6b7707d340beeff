/*
 * Builds login parameters (type, user, password, port, address) for a network element identified
 * by its inventory uuid. getTelnetPara first looks up the element's dsrcResID in inventory and
 * asks the necommuparams REST service for NETCONF parameters; if that yields nothing, it repeats
 * the inventory lookup and posts to the em commuparam service for SSH parameters instead. Both
 * paths pick the first usable entry, take the address from the inventory ipAddress field, and pass
 * the stored password through deAndEnCodeKeyWorld, so the password on the returned object is
 * always re-encrypted with the shared key. The result is null when neither path finds a usable
 * entry.
 */
package com.syberel.srv.network.testmgr.util;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.sqm.network.inventory.EnumLoginType;
import com.huawei.sqm.network.inventory.TerminalAccessProtocolParam;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.EMSNECommReq;
import com.huawei.sqm.util.EMSNECommRsp;
import com.huawei.sqm.util.NECommParam;
import com.huawei.sqm.util.SSHCommParam;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.network.testmgr.vo.NECommuParamsDTO;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NE登录信息工具类
 *
 */
public final class NeLoginInfoUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeLoginInfoUtil.class);
    /**
     * Evaluates to 900000 and is used only as the timeout of the commuparam POST in
     * getEmsNeCommRsp.
     */
    private static final int REST_TIMEOUT = 15 * 60 * 1000;
    private static final int OK = 200;

    private NeLoginInfoUtil() {
    }

    /**
     * The fallback lookup runs only when the NETCONF lookup returns empty, because orElseGet calls
     * it lazily; the result may still be null.
     */
    public static TerminalAccessProtocolParam getTelnetPara(String uuid) {
        Optional<TerminalAccessProtocolParam> terminalAccessProtocolParam = getNeLoginParaFromCommon(uuid);

        // if get login info from common failed, get this info from u2000.
        return terminalAccessProtocolParam.orElseGet(() -> getNeLoginParaFromU2000(uuid));
    }

    /**
     * Returns empty when inventory has no row or no dsrcResID, when the REST body is empty, or
     * when the call or parsing throws. A non-numeric port also lands in the catch, because the
     * NumberFormatException from parseInt is an IllegalArgumentException.
     */
    private static Optional<TerminalAccessProtocolParam> getNeLoginParaFromCommon(String neId) {
        LOGGER.warn("Start Get Netconf From U2000,neId:{}", neId);
        Map<String, Object> filter = new HashMap<>();
        filter.put("uuid", neId);
        List<Map<String, Object>> rsp =
            CommonInvUtils
                .getGPInv("NE", "showName,osVersion,uuid,productVersion,ipAddress,productName,dsrcResID",
                    filter);

        if (CollectionUtils.isEmpty(rsp)) {
            LOGGER.warn("dsrcResID is empty for ne:{}", neId);
            return Optional.empty();
        }
        // Only the first inventory row is used; with a uuid filter at most one element is
        // expected.
        String fdn = (String) rsp.get(0).get("dsrcResID");
        if (fdn == null) {
            LOGGER.warn("dsrcResID is null for ne:{}", neId);
            return Optional.empty();
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put("nativeids", fdn);
        param.put("commuparam-type", "NETCONF");
        try {
            String jsonStr = RestSender.get("/rest/neresmgmtservice/v1/necommuparams", param);
            if (!StringUtils.isEmpty(jsonStr)) {
                // The body is read as a generic map, and its neCommuParams entry is serialised
                // again and re-read as a typed list of NECommuParamsDTO.
                Map<String, Object> neCommuParamMap = JsonUtil
                    .fromJson(jsonStr, "{0}<{1},{2}>", new Class[] {Map.class, String.class, Object.class});
                List<NECommuParamsDTO> neCommuParamsDTO = JsonUtil
                    .fromJson(JsonUtil.toJson(neCommuParamMap.get("neCommuParams")), "{0}<{1}>",
                        new Class[] {List.class, NECommuParamsDTO.class});
                Optional<TerminalAccessProtocolParam> netconfParam = getNetconfParam(neCommuParamsDTO);
                // The address from the DTO is replaced with the inventory ipAddress; if that field
                // is absent, Objects.toString stores the text "null".
                netconfParam.ifPresent(neCommuParam -> neCommuParam.setNeId(Objects.toString(rsp.get(0).get("ipAddress"))));
                return netconfParam;
            }
        } catch (ServiceException | IllegalArgumentException e) {
            LOGGER.warn("query common param error from common");
        }
        return Optional.empty();
    }

    /**
     * filterNetconf removes entries from the passed list in place. The first remaining entry with
     * a non-empty content map wins, and later entries are ignored.
     */
    private static Optional<TerminalAccessProtocolParam> getNetconfParam(List<NECommuParamsDTO> neCommuParamsDTOs) {
        filterNetconf(neCommuParamsDTOs);
        if (CollectionUtil.isEmpty(neCommuParamsDTOs)) {
            return Optional.empty();
        }
        for (NECommuParamsDTO neCommuParamsDTO : neCommuParamsDTOs) {
            Map<String, Object> commuParamMap = neCommuParamsDTO.getCommuParamContent();
            if (MapUtils.isNotEmpty(commuParamMap)) {
                LOGGER.warn("Get Netconf From U2000");
                TerminalAccessProtocolParam neLoginPara = new TerminalAccessProtocolParam();
                neLoginPara.setLoginType(EnumLoginType.NETCONF);
                String pwd = Objects.toString(commuParamMap.get("pwd"), "");
                String userName = Objects.toString(commuParamMap.get("userName"), "");
                // Missing values default to an empty password, an empty user name and port 22.
                String portStr = Objects.toString(commuParamMap.get("port"), "22");
                neLoginPara.setPassword(String.valueOf(NeLoginInfoUtil.deAndEnCodeKeyWorld(pwd.toCharArray())));
                neLoginPara.setUserName(userName);
                neLoginPara.setPort(Integer.parseInt(portStr));
                neLoginPara.setNeId(neCommuParamsDTO.getNeCommuParamIP());
                return Optional.of(neLoginPara);
            }
        }
        return Optional.empty();
    }

    /**
     * Drops null entries and entries whose type is null or not NETCONF, ignoring case, so
     * getNetconfParam sees only NETCONF entries.
     */
    private static void filterNetconf(List<NECommuParamsDTO> neCommuParamsDTOs) {
        if (!CollectionUtil.isEmpty(neCommuParamsDTOs)) {
            neCommuParamsDTOs.removeIf(
                neCommuParamsDTO -> Objects.isNull(neCommuParamsDTO) || Objects
                    .isNull(neCommuParamsDTO.getCommuParamType()) || !neCommuParamsDTO.getCommuParamType()
                    .equalsIgnoreCase("NETCONF"));
        }
    }

    /**
     * Returns null when any step finds nothing. Unlike the NETCONF path, a non-numeric port here
     * is not caught and propagates to the caller.
     */
    private static TerminalAccessProtocolParam getNeLoginParaFromU2000(String neId) {
        LOGGER.warn("Start Get NeLoginInfo From U2000,neId:{}", neId);
        Map<String, Object> filter = new HashMap<>();
        filter.put("uuid", neId);
        List<Map<String, Object>> rsp =
            CommonInvUtils
                .getGPInv("NE", "showName,osVersion,uuid,productVersion,ipAddress,productName,dsrcResID",
                    filter);

        if (CollectionUtils.isEmpty(rsp)) {
            LOGGER.warn("dsrcResID is null for ne:{}", neId);
            return null;
        }
        String fdn = (String) rsp.get(0).get("dsrcResID");
        if (fdn == null) {
            LOGGER.warn("dsrcResID is null for ne:{}", neId);
            return null;
        }
        EMSNECommReq req = new EMSNECommReq();
        // The request carries exactly one resource id, the dsrcResID of the first inventory row.
        req.setResourceID(Arrays.asList(fdn));

        EMSNECommRsp emsNECommRsp = getEmsNeCommRsp(req);
        if (Objects.isNull(emsNECommRsp)) {
            LOGGER.warn("emsNECommRsp is null for ne:{}", neId);
            return null;
        }
        // Entries without an SSH parameter or with an empty password are removed first, so the
        // loop below never sees a null password.
        emsNECommRsp = validEMSNECommParamRspData(emsNECommRsp);
        if (Objects.isNull(emsNECommRsp.getNeCommParamList())) {
            LOGGER.warn("neCommParamList is null for ne:{}", neId);
            return null;
        }

        String ipAddress = (String) rsp.get(0).get("ipAddress");
        for (NECommParam neCommParam : emsNECommRsp.getNeCommParamList()) {
            SSHCommParam sshParam = neCommParam.getSshCommParam();
            if (sshParam != null) {
                LOGGER.warn("Get NeLoginInfo From U2000, ne:{}", neId);
                TerminalAccessProtocolParam neLoginPara = new TerminalAccessProtocolParam();
                neLoginPara.setLoginType(EnumLoginType.SSH);
                neLoginPara.setPassword(
                    String.valueOf(NeLoginInfoUtil.deAndEnCodeKeyWorld(sshParam.getPassword().toCharArray())));
                neLoginPara.setUserName(sshParam.getUser());
                neLoginPara.setPort(Integer.parseInt(sshParam.getPort()));
                neLoginPara.setNeId(ipAddress);
                return neLoginPara;
            }
        }
        return null;
    }

    /**
     * Returns null on a non-200 status, an empty body, or a ServiceException or
     * IllegalArgumentException, which is only logged. The caller treats all of these the same way.
     */
    private static EMSNECommRsp getEmsNeCommRsp(EMSNECommReq req) {
        EMSNECommRsp emsNECommRsp = null;
        RestfulOptions restfulOptions = new RestfulOptions();
        // Integer.MAX_VALUE sets the allowed body size as high as an int allows.
        restfulOptions.setBodySize(Integer.MAX_VALUE);
        restfulOptions.setRestTimeout(REST_TIMEOUT);
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("Content-Type", "application/json");
        restfulParametes.putHttpContextHeader("Accept", "application/json");

        // The request is sent as raw JSON, which matches the Content-Type header set above.
        restfulParametes.setRawData(JsonUtil.toJson(req));

        try {
            RestfulResponse restfulResponse =
                restAdapter.post("/rest/agentintegrateservice/v1/em/resource/commuparam", restfulParametes,
                    restfulOptions);
            if (restfulResponse.getStatus() == OK) {
                String repJson = restfulResponse.getResponseContent();
                if (!StringUtils.isEmpty(repJson)) {
                    emsNECommRsp = JsonUtil.fromJson(repJson, EMSNECommRsp.class);
                }
            }
        } catch (ServiceException | IllegalArgumentException e) {
            LOGGER.error("query commuparam error", e);
        }

        return emsNECommRsp;
    }

    /**
     * Removes invalid entries from the response's own list through the iterator and returns the
     * same object, so callers see the filtered list on it.
     */
    private static EMSNECommRsp validEMSNECommParamRspData(EMSNECommRsp emsNECommRsp) {
        if (emsNECommRsp != null && emsNECommRsp.getNeCommParamList() != null) {
            Iterator<NECommParam> it = emsNECommRsp.getNeCommParamList().iterator();
            while (it.hasNext()) {
                NECommParam neCommParam = it.next();
                if (!isValidNECommParam(neCommParam)) {
                    it.remove();
                }
            }
        }
        return emsNECommRsp;
    }

    private static boolean isValidNECommParam(NECommParam neCommParam) {
        return Objects.nonNull(neCommParam) && validCMDProtocol(neCommParam);
    }

    /**
     * Only the SSH parameter is checked. Any failure is logged with the element's resource id.
     */
    private static boolean validCMDProtocol(NECommParam neCommParam) {
        if (!validSSHCommParamRsp(neCommParam.getSshCommParam())) {
            LogUtil.getLogger().error("valid CMD Login Protocol failed, NE's FDN:{}", neCommParam.getResourceID());
            return false;
        }
        return true;
    }

    /**
     * Valid means the SSH parameter exists and its password is non-empty.
     */
    private static boolean validSSHCommParamRsp(SSHCommParam sshCommParam) {
        if ((null == sshCommParam) || (StringUtils.isEmpty(sshCommParam.getPassword()))) {
            LogUtil.getLogger().error("Valid SSH Protocol failed,---------");
            return false;
        }
        return true;
    }

    /**
     * Decrypts a copy of the input, because deCodeKeyWorld wipes its argument and the original may
     * still be needed. If decryption gives nothing (null, or the empty array returned on
     * CipherException), the input is taken as plaintext and encrypted as it is. Otherwise the
     * decrypted text is encrypted. Either way the caller gets text encrypted with the shared key.
     */
    private static char[] deAndEnCodeKeyWorld(char[] keyWorld) {
        char[] res = deCodeKeyWorld(Arrays.copyOfRange(keyWorld, 0, keyWorld.length));
        if (res == null || res.length == 0) {
            return encCodeKeyWorld(keyWorld);
        }
        return encCodeKeyWorld(res);
    }

    /**
     * On success the input array is overwritten with '\0' after decryption. On CipherException it
     * is left intact and an empty array is returned, and null input also gives an empty array.
     */
    private static char[] deCodeKeyWorld(char[] keyWorld) {
        try {
            if (keyWorld != null) {
                char[] result = CipherManager.getInstance()
                    .decrypt(keyWorld, KeyType.SHARE, "common_shared");
                for (int i = 0; i < keyWorld.length; i++) {
                    keyWorld[i] = '\0';
                }
                return result;
            }
        } catch (CipherException e) {
            LOGGER.error("encode the key world except");
        }
        return new char[0];
    }

    /**
     * Mirrors deCodeKeyWorld: encrypts with the same shared key name, wipes the input only on
     * success, and returns an empty array on null input or CipherException.
     */
    private static char[] encCodeKeyWorld(char[] keyWorld) {
        try {
            if (keyWorld != null) {
                char[] result = CipherManager.getInstance()
                    .encrypt(keyWorld, KeyType.SHARE, "common_shared");
                for (int i = 0; i < keyWorld.length; i++) {
                    keyWorld[i] = '\0';
                }
                return result;
            }
        } catch (CipherException e) {
            LOGGER.error("encode the key world except");
        }
        return new char[0];
    }
}
