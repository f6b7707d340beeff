/*
 * Builds an IP path request (IPPathEntryV2) between a source and a destination interface described
 * by a PathParamVo, and picks the EMS connection used to compute it. The source interface is
 * looked up according to the source device type (NEU200 or NE, any other type throws), and the
 * destination by target IP and id, or as the NodeB direct interface when the target is a NodeB.
 * Each interface map becomes an EntryInfo whose CE node holds the interface IP. Its PE node holds
 * the EMS NE id, the interface display name and the resource id as INTERFACE_FDN. getService
 * returns the EMS id with a connection service, resolving the EMS from the source interface when
 * several are configured.
 */
package com.syberel.app.ipran.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.platform.ems.U2KInfoUtil;
import com.huawei.sqm.util.SqmSSLUtil;
import com.huawei.sqm.util.U2kInvUtils;
import com.huawei.utraffic.cbb.ipfpm.path.CENode;
import com.huawei.utraffic.cbb.ipfpm.path.EntryInfo;
import com.huawei.utraffic.cbb.ipfpm.path.IPPathEntryV2;
import com.huawei.utraffic.cbb.ipfpm.path.PENode;
import com.syberel.app.topo.path.HVPNPathCalculator;
import com.syberel.app.topo.util.TopoInventoryUtils;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;
import com.utraffic.cbb.ems.adapter.model.EmsInfo;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构造IPPathEntry 工具类
 */
public final class IpPathEntryUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpPathEntryUtils.class);
    /**
     * Service type value set on every request built by buildIpPathEntry.
     */
    private static final BigInteger ETH = BigInteger.valueOf(1);
    private static final String SHOW_NAME = "showName";
    private static final String IP_ADDRESS = "ipAddress";

    private IpPathEntryUtils() {
    }

    /**
     * 构造IP Path Entry
     *
     * @param vo 接口
     * @return Optional
     * @throws ServiceException 异常
     */
    public static Optional<IPPathEntryV2> buildIpPathEntry(PathParamVo vo) throws ServiceException {
        // The source lookup may throw ServiceException for an unsupported device type, while a
        // failed destination lookup only yields an empty Optional.
        Optional<EntryInfo> srcEntry = createSrcEntryInfo(vo);
        Optional<EntryInfo> dstEntry = createDstEntryInfo(vo);
        // A request is built only when both ends resolve; otherwise the caller gets
        // Optional.empty.
        if (!srcEntry.isPresent() || !dstEntry.isPresent()) {
            LOGGER.error("srcEntry:{} dstEntry:{}", srcEntry, dstEntry);
            return Optional.empty();
        }

        IPPathEntryV2 req = new IPPathEntryV2();
        req.setPoiServiceType(ETH);
        req.setISerialNum(0);
        req.setPoSrcEntry(srcEntry.get());
        req.setPoDesEntry(dstEntry.get());
        return Optional.of(req);
    }

    /**
     * 获取EMS ID及对应的EmsConnectService
     *
     * @param vo 接口
     * @return EMS ID和EmsConnectService，无EMS时为空数组
     * @throws ServiceException 异常
     */
    public static Object[] getService(PathParamVo vo) throws ServiceException {
        // When no EMS is configured, an empty array is returned instead of throwing, so callers
        // must check the length before reading index 0 or 1.
        List<String> emsIds = U2kInvUtils.getAllU2AServiceItem();
        if (emsIds == null || emsIds.isEmpty()) {
            return new Object[0];
        }
        // 如果是单ems，直接返回对应的EmsConnectService
        if (emsIds.size() == 1) {
            // With a single EMS, the default service item is used and the source interface is
            // never looked up.
            EmsInfo emsInfo = U2KInfoUtil.getU2KServiceItem();
            EmsConnectService emsConnectService = new EmsConnectService(emsInfo, HVPNPathCalculator.class,
                SqmSSLUtil.getSSLConnectionSocketFactory());
            // The port is copied from the EMS info onto the service after construction.
            emsConnectService.setPort(emsInfo.getPort());
            return new Object[] {emsInfo.getEmsID(), emsConnectService};
        }

        // With several EMSs, the owning EMS is derived from the source interface's resource id;
        // each failed step throws ServiceException.
        Map<String, Object> inf = getSrcInf(vo);
        if (inf == null) {
            throw new ServiceException("inf is null");
        }

        String emsId = U2kInvUtils.getU2000EmsIdByDsrcID(String.valueOf(inf.get("dsrcResID")));
        if (emsId == null) {
            throw new ServiceException("emdId is null");
        }

        // The EMS id string is parsed as an int, so a non-numeric id throws NumberFormatException.
        EmsInfo emsInfo = U2KInfoUtil.getU2KServiceItemByEMSID(Integer.parseInt(emsId));
        if (emsInfo == null) {
            throw new ServiceException("emsInfo is null");
        }
        EmsConnectService emsConnectService = new EmsConnectService(emsInfo, HVPNPathCalculator.class,
            SqmSSLUtil.getSSLConnectionSocketFactory());
        emsConnectService.setPort(emsInfo.getPort());
        return new Object[] {emsInfo.getEmsID(), emsConnectService};
    }

    private static Optional<EntryInfo> createSrcEntryInfo(PathParamVo vo) throws ServiceException {
        Map<String, Object> inf = getSrcInf(vo);
        if (inf == null) {
            LOGGER.error("failed to createEntryInfo. isSrc:{}, "
                    + "PathParaVO:[srcDevType: {}, srcDevID:{}, srcInfIP:{}]",
                vo.getSrcDeviceType(), vo.getSrcDeviceType(), vo.getSrcDevId(), vo.getSourceAddress());
            return Optional.empty();
        }

        return createEntry(inf);
    }

    private static Optional<EntryInfo> createDstEntryInfo(PathParamVo vo) {
        Map<String, Object> inf = getDstInf(vo);
        if (inf == null) {
            LOGGER.error("failed to createEntryInfo. isSrc:{},"
                    + "PathParaVO:[dstDevType:{}, dstDevID:{}, dstInfIP:{}]", vo.getTargetDevType(),
                vo.getTargetDevType(), vo.getTargetDevId(), vo.getTargetDevIp());
            return Optional.empty();
        }
        return createEntry(inf);
    }

    private static Optional<EntryInfo> createEntry(Map<String, Object> inf) {
        // The resource id and showName must be present (toString is called on them), while
        // ipAddress is optional.
        String dsrcResID = inf.get("dsrcResID").toString();
        String ip = inf.get(IP_ADDRESS) == null ? null : inf.get(IP_ADDRESS).toString();
        int neIDOfU2k = TopoInventoryUtils.getNeIDOfU2k(dsrcResID);
        EntryInfo entry = new EntryInfo();
        CENode ceNode = new CENode();
        // When the interface has no IP, the CE node's service IP is left unset.
        if (ip != null) {
            ceNode.setPostrServiceIP(ip);
        }
        entry.setPoCeNode(ceNode);
        LOGGER.info("src ip is {}", ceNode.getPostrServiceIP());

        PENode peNode = new PENode();
        peNode.setNeID(neIDOfU2k);
        LOGGER.info("src ne id is {}", peNode.getNeID());

        String ifName = inf.get(SHOW_NAME).toString();
        peNode.setPostrIfName(ifName);
        LOGGER.info("src ne if name is {}", peNode.getPostrIfName());
        NameAndValueString interfaceFdn = new NameAndValueString();
        interfaceFdn.setName("INTERFACE_FDN");
        interfaceFdn.setValue(dsrcResID);
        // The resource id is passed a second time as the INTERFACE_FDN extension parameter, in a
        // single-element immutable list.
        peNode.setPolstExtentPara(Collections.singletonList(interfaceFdn));
        entry.setPoPeNode(peNode);
        return Optional.of(entry);
    }

    /**
     * 获取路径源
     *
     * @param vo 接口
     * @return map 设备信息
     * @throws ServiceException ServiceException
     */
    public static Map<String, Object> getSrcInf(PathParamVo vo) throws ServiceException {
        Map<String, Object> inf = null;
        // Only NEU200 and NE sources are supported; NEU200 lookups use the probe id and address,
        // while NE lookups use the address and device id.
        switch (vo.getSrcDeviceType()) {
            case NEU200:
                inf = TopoInventoryUtils.getInfByNEU200(vo.getSrcDevId(), vo.getSourceAddress());
                break;
            case NE:
                inf = TopoInventoryUtils.queryInf(vo.getSourceAddress(), vo.getSrcDevId());
                break;
            default:
                throw new ServiceException(
                    String.format(Locale.ENGLISH, "not supported Src Type:%s", vo.getSrcDeviceType().toString()));
        }
        return inf;
    }

    static Map<String, Object> getDstInf(PathParamVo vo) {
        // This generic query always runs first; for a NodeB target its result is discarded and
        // replaced by the direct-interface lookup keyed by the target id.
        Map<String, Object> inf = TopoInventoryUtils.queryInf(vo.getTargetDevIp(), vo.getTargetDevId());

        if (vo.getTargetDevType() == EnumTargetDeviceType.NODEB) {
            inf = TopoInventoryUtils.getDirectInfByNodeBIP(vo.getTargetDevId());
        }
        return inf;
    }
}
