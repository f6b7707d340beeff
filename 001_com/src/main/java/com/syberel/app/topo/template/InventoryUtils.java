/*
 * Static helpers for link import. Two methods read inventory into lookup maps: one maps device
 * show names to uuids, the other maps device IDs to their interface names. Two more turn a
 * LinkInfo into a display name and into the attribute map that is written to the inventory graph
 * database. No state is shared between calls apart from the logger.
 */
package com.syberel.app.topo.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.utraffic.cbb.common.util.SysEnvironment;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 清单导入工具类。
 *
 */
public final class InventoryUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryUtils.class);
    /**
     * Interface resource types that getAllExistedDeviceIf queries, one for each device type it
     * supports.
     */
    private static final String RESTYPE_NEINF = "NEInterface";
    private static final String RESTYPE_RNCINF = "RNCInterface";
    private static final String RESTYPE_EXTERNALPROBEINF = "ExternalProbeInterface";
    private static final String RESTYPEIGPLINK = "IGPLink";
    private static final String RESTYPE_NE = "NE";
    private static final String RESTYPEIPLINK = "IPLink";
    /**
     * Attribute keys read from each inventory row.
     */
    private static final String SHOWNAME = "showName";
    private static final String UUID = "uuid";

    private InventoryUtils() {
    }

    /**
     * 获取界面所有已存在的设备集合
     *
     * @param resType 资源类型
     * @return key:设备名称;value:uuid
     */
    public static Map<String, String> getAllExistedDevice(String resType) {
        Map<String, String> existedDeviceMap = new HashMap<String, String>();
        String attrs = "uuid,showName,dsrcResID";
        List<Map<String, Object>> linkData = CommonInvUtils.getGPInv(resType, attrs, null);
        for (Map<String, Object> map : linkData) {
            // The uuid is read before the showName check. Rows with a null showName are skipped,
            // and when two rows share a showName the later row's uuid replaces the earlier one.
            String uuid = map.get(UUID).toString();
            if (null == map.get(SHOWNAME)) {
                continue;
            }
            existedDeviceMap.put(map.get(SHOWNAME).toString(), uuid);
        }
        return existedDeviceMap;
    }

    /**
     * 获取所有导入的设备接口名称
     *
     * @param resType 资源类型
     * @return key:devID,如IP;value:ifName
     */
    public static Map<String, List<String>> getAllExistedDeviceIf(String resType) {
        // Chooses the inventory type and the device-ID attribute from the template type name.
        // ExternalProbe and NE interfaces are keyed by devID, RNC interfaces by rncId.
        Map<String, List<String>> deviceAndDeviceIfMap = new HashMap<String, List<String>>(16);

        List<Map<String, Object>> devIfList = new ArrayList<>();
        String ifdevIDType = "";
        // Only EXTERNALPROBE, RNC and NE run a query. Any other constant falls to default, leaves
        // devIfList empty, and the method returns an empty map.
        EnumLinkTemplateType enumResType = EnumLinkTemplateType.getEnumByName(resType);
        switch (enumResType) {
            case EXTERNALPROBE:
                devIfList = CommonInvUtils.getGPInv(RESTYPE_EXTERNALPROBEINF, LinkTemplateFileConstant.ATTR_DEV_ID + ","
                        + SHOWNAME, null);
                ifdevIDType = LinkTemplateFileConstant.ATTR_DEV_ID;
                break;
            case RNC:
                devIfList = CommonInvUtils.getGPInv(RESTYPE_RNCINF, LinkTemplateFileConstant.ATTR_RNC_ID + ","
                        + SHOWNAME, null);
                ifdevIDType = LinkTemplateFileConstant.ATTR_RNC_ID;
                break;
            case NE:
                devIfList = CommonInvUtils.getGPInv(RESTYPE_NEINF, LinkTemplateFileConstant.ATTR_DEV_ID + ","
                        + SHOWNAME, null);
                ifdevIDType = LinkTemplateFileConstant.ATTR_DEV_ID;
                break;
            default:
                break;
        }

        for (Map<String, Object> devIf : devIfList) {
            // Rows missing either the device ID or the interface name are logged and skipped. The
            // casts expect both attributes to arrive as strings.
            if (StringUtils.isEmpty((String) devIf.get(ifdevIDType)) || StringUtils.isEmpty((String) devIf.get(SHOWNAME))) {
                LOGGER.error("getAllExistedDeviceIf error,devID or ifName is null");
                continue;
            }
            String devId = devIf.get(ifdevIDType).toString();
            String ifName = devIf.get(SHOWNAME).toString();
            // Interfaces are grouped per device in query order, and duplicates are kept. For
            // example, rows (d1,eth0) and (d1,eth1) give {d1:[eth0,eth1]}.
            if (deviceAndDeviceIfMap.containsKey(devId)) {
                deviceAndDeviceIfMap.get(devId).add(ifName);
            } else {
                List<String> ifNameList = new ArrayList<String>();
                ifNameList.add(ifName);
                deviceAndDeviceIfMap.put(devId, ifNameList);
            }
        }

        return deviceAndDeviceIfMap;
    }

    /**
     * 生成链路名称。 <br/>
     * 生成规则：A端设备信息-Z端设备信息，如果设备口不为空，格式为 ： 设备名(设备口名)。
     *
     * @param link 链路对象。
     * @return 链路名称
     */
    public static String genLinkName(LinkInfo link) {
        // Example: A end "R1" with port "p1" and Z end "R2" with no port gives "R1(p1)-R2". A null
        // or empty port name adds no brackets, while a null device name is appended as the text
        // "null".
        StringBuilder linkNameBuilder = new StringBuilder();
        // A端设备名称
        String srcDeviceName = link.getSrcDeviceName();
        // A端设备口名称
        String srcDeviceIfName = link.getSrcDeviceIFName();
        // 设备名称拼接
        linkNameBuilder.append(srcDeviceName);
        if (!StringUtils.isEmpty(srcDeviceIfName)) {
            linkNameBuilder.append('(');
            linkNameBuilder.append(srcDeviceIfName);
            linkNameBuilder.append(')');
        }
        // Z端设备名称
        String dstDeviceName = link.getDstDeviceName();
        linkNameBuilder.append('-').append(dstDeviceName);
        // Z端设备口名称
        String dstDeviceIfName = link.getDstDeviceIfName();
        // 设备口名称
        if (!StringUtils.isEmpty(dstDeviceIfName)) {
            linkNameBuilder.append('(');
            linkNameBuilder.append(dstDeviceIfName);
            linkNameBuilder.append(')');
        }
        return linkNameBuilder.toString();
    }

    /**
     * 转换链路对象为资源图数据库写库格式。
     *
     * @param linkInfo 链路对象。
     * @param resType 链路类型
     * @return 返回的格式，A端或Z端设备ID为空时返回null。
     */
    public static Map<String, Object> convert2InventoryMap(LinkInfo linkInfo, String resType) {
        // 返回的格式
        Map<String, Object> invMap = new HashMap<String, Object>();
        // A端设备名称
        invMap.put("aEndDeviceName", linkInfo.getSrcDeviceName());
        // Z端设备名称
        invMap.put("zEndDeviceName", linkInfo.getDstDeviceName());
        // A端与Z端设备ID不为空
        if (!StringUtils.isEmpty(linkInfo.getSrcDeviceID()) && !StringUtils.isEmpty(linkInfo.getDstDeviceID())) {
            // A端设备ID
            invMap.put("aEndDeviceID", linkInfo.getSrcDeviceID());
            // Z端设备ID
            invMap.put("zEndDeviceID", linkInfo.getDstDeviceID());
        } else {
            // Both endpoint device IDs are required. If either is empty, the partly built map is
            // dropped and null is returned, so callers must check for null before writing.
            return null;
        }
        // The link type is stored as localized text, looked up with the resource type as the
        // message key in the environment's locale.
        String linkTypeTranslate = ResourceUtil.getMessage(resType, SysEnvironment.getLocale());
        invMap.put("linkType", linkTypeTranslate);
        // A端设备接口名称不为空
        if (null != linkInfo.getSrcDeviceIFName()) {
            invMap.put("aEndInterfaceName", linkInfo.getSrcDeviceIFName());
        }
        if (null != linkInfo.getSrcDeviceIfID()) {
            invMap.put("aEndInterfaceID", linkInfo.getSrcDeviceIfID());
        }
        // Z端设备接口名称不为空
        if (null != linkInfo.getDstDeviceIfName()) {
            invMap.put("zEndInterfaceName", linkInfo.getDstDeviceIfName());
        }
        if (null != linkInfo.getDstDeviceIfID()) {
            invMap.put("zEndInterfaceID", linkInfo.getDstDeviceIfID());
        }
        // 来源标识
        invMap.put("dsrcID", "SQM");
        // These source marker values are the same for every link. The show name is written both as
        // dsrcResID and as showName, the record's data key.
        invMap.put("idmap", "Y");
        invMap.put("dsrcResID", linkInfo.getShowName());
        // 数据key
        invMap.put("showName", linkInfo.getShowName());
        try {
            // The uuid is requested from IDGenerate with the show name as argument. If that throws
            // ServiceException, the error is logged and the map is returned without a uuid entry.
            invMap.put("uuid", String.valueOf(IDGenerate.getCommonLongID(linkInfo.getShowName())));
        } catch (ServiceException e) {
            LOGGER.error("get longid error", e);
        }

        return invMap;
    }
}
