/*
 * Validates IPRAN resources (RNCs, RNC interfaces and NodeBs) before they are added or deleted,
 * and throws SqmException as soon as any check fails. Interface checks combine local field rules,
 * a REST lookup of online NEU200 probe interfaces, and an area check. The area check fetches every
 * RNC the caller may see over REST, limited to AreaFilter resource ids for non-admin users, and
 * requires every requested RNC id to be among them. Delete validation fetches all RNC interfaces
 * over REST and keeps only the requested ids. It requires all of them to exist and to share one
 * RNC, then area-checks that RNC and returns its name with "name-ip" labels for the interfaces.
 */
package com.syberel.app.ipran.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.uiframework.security.AreaFilter;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * IPRan校验工具类
 */
public final class IPRanValidateUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(IPRanValidateUtils.class);

    /**
     * Inclusive bounds for the NodeB TWAMP server port; validateNodeB rejects 0 and 65536.
     */
    private static final int NODEB_MIN_PORT = 1;
    private static final int NODEB_MAX_PORT = 65535;
    /**
     * 名称
     */
    public static final String NAME = "name";

    private IPRanValidateUtils() {
    }

    /**
     * rnc校验
     *
     * @param rnc rnc对象
     */
    public static void validateRnc(Rnc rnc) {
        // The type must be exactly one of the three listed strings and the name must pass the RNC
        // name pattern; a null rnc fails before either getter is called.
        if (rnc == null || !validateRncType(rnc.getType()) || !validateRncName(rnc.getName())) {
            LOGGER.error("It has an error when validateRnc.");
            throw new SqmException("Sorry, validateRnc is not passed!");
        }
    }

    /**
     * 对RNC ID 校验
     *
     * @param rncIdStr rncID
     */
    public static void validateRncID(String rncIdStr) {
        if (StringUtils.isEmpty(rncIdStr)) {
            LOGGER.error("The parameter is empty.");
            throw new SqmException("validateRncID SqmException.");
        }

        try {
            // The parsed value is discarded, so this only checks the format: "-5" passes, while
            // "12a", " 12" (no trimming) and values beyond the long range throw
            // NumberFormatException.
            Long.valueOf(rncIdStr);
        } catch (NumberFormatException e) {
            LOGGER.error("Sorry, it has an NumberFormatException in validateRncID.", e);
            throw new SqmException("validateRncID SqmException.", e);
        }
    }

    private static boolean validateRncType(String rncType) {
        if (StringUtils.isEmpty(rncType)) {
            return false;
        }

        // The match is case-sensitive, so "3g" is rejected.
        List<String> deviceTypeList = Arrays.asList("3G", "4G", "5G");
        return deviceTypeList.contains(rncType);
    }

    /**
     * 对RNC接口添加校验
     *
     * @param rncInterface rnc对象
     * @return rnc接口名称
     */
    public static String validateRncInterface(RncInterface rncInterface, HttpContext context) {
        // The name check lets a null name through but rejects an empty or blank one; the IP must
        // be valid IPv4 or IPv6.
        if (null == rncInterface || !validateIPAddress(rncInterface.getIpAddr())
                || !validateName4RncIfOrNodeB(rncInterface.getName())) {
            LOGGER.error("It has an error when validateRncInterface.");
            throw new SqmException("Sorry, validateRncInterface is not passed!");
        }
        // The probe check runs before the area check, so a bad probe binding fails without the RNC
        // list being fetched.
        valiRelatedProbeIf(rncInterface);
        // A single id is passed, so on success the list holds exactly one entry: the name of the
        // RNC that owns the interface.
        return validateRncAreaInfo(new Long[] {rncInterface.getRncId()}, context).get(0);
    }

    /**
     * 校验关联的探针和接口
     *
     * @param rncInterface rncInterface
     */
    public static void valiRelatedProbeIf(RncInterface rncInterface) {
        // The lookup runs only when both the probe name and the probe interface name are set;
        // otherwise the interface passes with no probe binding. The probe id is not required here.
        if (!StringUtils.isEmpty(rncInterface.getNeu200ProbeName()) && !StringUtils
                .isEmpty(rncInterface.getNeu200ProbeIFName())) {
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("probeClass", "NEU200");
            queryMap.put("probeId", rncInterface.getNeu200ProbeId());
            queryMap.put("name", rncInterface.getNeu200ProbeName());
            queryMap.put("probeInterfaceName", rncInterface.getNeu200ProbeIFName());
            // A null page (REST failure) and a page with zero records are both treated as a failed
            // validation.
            Page page = getOnlineProbeAndifs(queryMap);
            if (null != page && page.getRecordSum() >= 1) {
                boolean isMatched = false;
                List<Map<String, Object>> mapList = SQMCastUtils.castObject(page.getCurPageViewList());
                for (Map<String, Object> probeifMap : mapList) {
                    // A record matches only when probeId, name and probeInterfaceName all equal
                    // the interface's values exactly. Each returned record must carry all three
                    // keys, because toString is called on each of them.
                    if (probeifMap.get("probeId").toString().equals(rncInterface.getNeu200ProbeId()) && probeifMap
                            .get("name").toString().equals(rncInterface.getNeu200ProbeName()) && probeifMap
                            .get("probeInterfaceName").toString().equals(rncInterface.getNeu200ProbeIFName())) {
                        isMatched = true;
                        break;
                    }
                }
                if (!isMatched) {
                    LOGGER.error("[rncinterface] probeif is not pass validate");
                    throw new SqmException("Sorry, validateRncInterface is not passed!");
                }
            } else {
                LOGGER.error("[rncinterface] probeif is not pass validate");
                throw new SqmException("Sorry, validateRncInterface is not passed!");
            }
        }
    }

    /**
     * 查询关联的探针和端口
     *
     * @param queryMap queryMap
     * @return Object
     */
    public static Page getOnlineProbeAndifs(Map<String, String> queryMap) {
        try {
            Page page = new Page();
            // The query conditions travel inside the Page's query map, and the page is sent as the
            // "page" request parameter.
            page.getQryParaMap().putAll(queryMap);
            Map<String, Object> param = new HashMap<>();
            param.put("page", page);
            return RestSender.get("/rest/svc/sqm_probemgr/v1/probemgr/onlineProbeAndifs", param, Page.class);
        } catch (ServiceException serviceException) {
            LOGGER.error("get related probeif error", serviceException);
        }
        // Returned only when the REST call threw; callers treat null as "no matching probe
        // interface".
        return null;
    }

    private static boolean validateIPAddress(IPAddress ipAddress) {
        // Either address family is accepted; a null address or an empty ip string fails.
        return null != ipAddress && !StringUtils.isEmpty(ipAddress.getIp())
                && (BaseCommonMgmtUtil.validateIpv4(ipAddress.getIp()) || BaseCommonMgmtUtil
                .validateIpv6(ipAddress.getIp()));
    }

    /**
     * 新建RNC接口校验
     * 1.批量新增的用户对应的域是否对应分配的RNC
     * 2.修改的用户对应的域是否对应分配的RNC接口
     *
     * @param rncIdArray rnc id
     * @return rncNameList
     */
    public static List<String> validateRncAreaInfo(Long[] rncIdArray, HttpContext context) {
        // Null and empty arrays are both rejected.
        if (ArrayUtils.isEmpty(rncIdArray)) {
            LOGGER.error("The parameter of rndIdArray is emtpy.");
            throw new SqmException("Sorry, validateRncAreaInfo is not passed!");
        }

        // A null result (REST failure or no rows) is treated the same as an empty list.
        List<Rnc> rncList = queryRncFromDB(context);
        if (CollectionUtils.isEmpty(rncList)) {
            LOGGER.error("The list of RNC is empty.");
            throw new SqmException("Sorry, validateRncAreaInfo is not passed!");
        }

        List<Long> rncIdList = Arrays.asList(rncIdArray);
        List<String> rncNameList = new ArrayList<>(10);
        for (Rnc rnc : rncList) {
            // Names are collected in the order of the REST listing, not in the order of the
            // requested ids.
            if (rncIdList.contains(rnc.getId())) {
                rncNameList.add(rnc.getName());
            }
        }

        // For example, ids [1,2] with visible RNCs 1 and 3 give one name against two ids and fail.
        // A duplicated request such as [1,1] also fails, because it yields one name for two ids.
        if (CollectionUtils.isEmpty(rncNameList) || rncNameList.size() != rncIdList.size()) {
            LOGGER.error("rncNameList is empty or the size of rncNameList is not equal to the size of rncIdList.");
            throw new SqmException("Sorry, validateRncAreaInfo is not passed!");
        }

        return rncNameList;
    }

    @SuppressWarnings("unchecked")
    private static List<Rnc> queryRncFromDB(HttpContext context) {
        Page page = new Page();
        // One page of Integer.MAX_VALUE rows, so a single call returns every RNC the filter
        // allows.
        page.setCurPageIndex(1);
        page.setRecNumPerPage(Integer.MAX_VALUE);
        page.setQryParaMap(new HashMap<>());

        // For non-admin users this restricts the query to the RNC resource ids in their area; for
        // admins the page is left as is.
        addAreaInfo("RNC", page, context);
        Map<String, Object> para = new HashMap<>();
        para.put("page", page);
        try {
            page = RestSender.get("/rest/svc/sqm_ipran/v1/rncmgr/rncs", para, Page.class);
        } catch (ServiceException serviceException) {
            LOGGER.error("queryRncFromDB ServiceException.", serviceException);
            return null;
        }

        // The REST response rows are untyped maps; they are converted to Rnc objects carrying only
        // id, name and type.
        return generateRnc((List<Map<String, String>>) SQMCastUtils.castObject(page.getCurPageViewList()));
    }

    private static List<Rnc> generateRnc(List<Map<String, String>> rncDataList) {
        if (CollectionUtils.isEmpty(rncDataList)) {
            LOGGER.error("rncDataList is empty in generateRnc.");
            return null;
        }

        List<Rnc> rncList = new ArrayList<>(10);
        for (Map<String, String> rncMap : rncDataList) {
            // Empty rows are skipped with a log instead of failing the whole list.
            if (MapUtils.isEmpty(rncMap)) {
                LOGGER.error("rncMap is empty in generateRnc.");
                continue;
            }
            Rnc rnc = new Rnc();
            // String.valueOf lets the id arrive as a number or as a string. A row with no id
            // becomes "null", and parseLong throws NumberFormatException on it.
            rnc.setId(Long.parseLong(String.valueOf(rncMap.get("id"))));
            rnc.setName(rncMap.get(NAME));
            rnc.setType(rncMap.get("type"));
            rncList.add(rnc);
        }

        return rncList;
    }

    /**
     * 批量操作时加入域信息
     *
     * @param wirelessDevType 无线设备类型
     * @param page            分页页面
     */
    public static void addAreaInfo(String wirelessDevType, Page page, HttpContext context) {
        if (null == page || StringUtils.isEmpty(wirelessDevType)) {
            LOGGER.error("Page is null or wirelessDevType is empty when addAreaInfo.");
            throw new SqmException("addAreaInfo SqmException.");
        }

        // For admins, areaInfo may be null and the page gets no resource filter at all.
        boolean admin = AreaFilter.isAdmin(context);
        String areaInfo = AreaFilter.getAreaInfo(context);
        if (!admin && areaInfo == null) {
            LOGGER.error("AreaFilter isAdmin and getAreaInfo error when addAreaInfo.");
            throw new SqmException("addAreaInfo SqmException.");
        }

        if (!admin) {
            // For non-admins, the area must map to at least one resource id of the given device
            // type; those ids become the page's resource filter.
            Collection<String> values = AreaFilter.getIdMap(areaInfo, wirelessDevType).values();
            if (CollectionUtils.isEmpty(values)) {
                LOGGER.error("AreaFilter getIdMap error when addAreaInfo.");
                throw new SqmException("addAreaInfo SqmException.");
            }
            page.setResIdList(new ArrayList<>(values));
        }
    }

    /**
     * 对NodeB添加校验
     *
     * @param nodeB nodeB对象
     */
    public static void validateNodeB(NodeB nodeB) {
        // Unlike an RNC interface, a NodeB address must be IPv6, so an IPv4 address is rejected. A
        // null name passes, and the port must lie in 1..65535.
        if (!validateName4RncIfOrNodeB(nodeB.getName()) || !BaseCommonMgmtUtil.validateIpv6(nodeB.getIpAddr())
                || nodeB.getTwampServerPort() < NODEB_MIN_PORT || nodeB.getTwampServerPort() > NODEB_MAX_PORT) {
            LOGGER.error("It has an error when validateNodeB.");
            throw new SqmException("Sorry, validateNodeB is not passed!");
        }
    }

    /**
     * 删除RNC接口校验
     *
     * @param rncInterfaceIdList RNC接口ID列表
     * @return List<String>
     */
    public static List<List<String>> validateRncInterfaceIsCanDelete(Long[] rncInterfaceIdList, HttpContext context) {
        if (ArrayUtils.isEmpty(rncInterfaceIdList)) {
            LOGGER.error("The parameter of rncInterfaceIdList is emtpy, please check your code!!!");
            throw new SqmException("Sorry, parameter empty, validata failed! not delete");
        }

        //通过ID获取RNC接口对象
        List<RncInterface> rncInterfaceList = queryRncInterfaceFromDB();
        if (CollectionUtils.isEmpty(rncInterfaceList)) {
            LOGGER.error("rncInterfaceList is empty when queryRncInterfaceFromDB in validateRncInterfaceIsCanDelete.");
            throw new SqmException("Sorry,  rnc interface from db is emtpy, validate failed!not delete");
        }

        // This removes entries in place, so from here on rncInterfaceList holds only the requested
        // interfaces; it needs the mutable list built by generateRncInfList.
        filterRncInterface(Arrays.asList(rncInterfaceIdList), rncInterfaceList);

        // The size comparison catches unknown ids and duplicates alike: for example, ids [7,7]
        // leave one interface against a length of 2.
        if (CollectionUtils.isEmpty(rncInterfaceList) || rncInterfaceList.size() != rncInterfaceIdList.length) {
            LOGGER.error(
                    "rncInterfaceList and rncInterfaceIdList do not match in validateRncInterfaceIsCanDelete.");
            throw new SqmException("Sorry, rncInterfaceList and rncInterfaceIdList do not match "
                    + "in validateRncInterfaceIsCanDelete is not passed!");
        }

        // Every interface being deleted must belong to the same RNC; the area check then runs on
        // that one RNC.
        Long rncId = validateIsSameRncID(rncInterfaceList);
        List<String> rncNameList = validateRncAreaInfo(new Long[] {rncId}, context);

        List<String> rncInterfaceInfoList = generateRncInterfaceStr(rncInterfaceList);

        // Index 0 holds the single RNC name and index 1 holds one "name-ip" label per interface.
        List<List<String>> retList = new ArrayList<>();
        retList.add(rncNameList);
        retList.add(rncInterfaceInfoList);

        return retList;
    }

    @SuppressWarnings("unchecked")
    private static List<RncInterface> queryRncInterfaceFromDB() {
        Page page = new Page();
        page.setCurPageIndex(1);
        // Unlike the RNC query, no area filter is added, so every RNC interface is fetched and
        // filtered locally.
        page.setRecNumPerPage(Integer.MAX_VALUE);
        page.setQryParaMap(new HashMap<>());

        Map<String, Object> para = new HashMap<>();
        para.put("page", page);
        try {
            page = RestSender.get("/rest/svc/sqm_ipran/v1/rncIfmgr/rncInterfaces", para, Page.class);
        } catch (ServiceException serviceException) {
            LOGGER.error("queryRncInterfaceFromDB ServiceException.", serviceException);
            return null;
        }

        return generateRncInfList(
                SQMCastUtils.castObject(page.getCurPageViewList()));
    }

    private static List<RncInterface> generateRncInfList(List<Map<String, Object>> rncInfMapList) {
        // An empty response throws here, whereas generateRnc returns null in the same case.
        if (CollectionUtils.isEmpty(rncInfMapList)) {
            LOGGER.error("The parameter of rncInterfaceList is empty in generateRncInfList.");
            throw new SqmException("Sorry, parameter is emtpy, not passed!");
        }
        List<RncInterface> rncInterfaceList = new ArrayList<>(10);
        for (Map<String, Object> rncInfMap : rncInfMapList) {
            RncInterface rncInterface = new RncInterface();
            rncInterface.setId(Long.parseLong(String.valueOf(rncInfMap.get("id"))));
            rncInterface.setName((String) rncInfMap.get(NAME));

            // The address arrives as a nested map, and only its "ip" entry is used to build the
            // IPAddress.
            Map<String, String> ipAddrMap = SQMCastUtils.castObject(rncInfMap.get("ipAddr"));
            rncInterface.setIpAddr(IPAddress.valueOf(ipAddrMap.get("ip")));

            rncInterface.setRncId(Long.parseLong(String.valueOf(rncInfMap.get("rncId"))));

            rncInterfaceList.add(rncInterface);
        }

        return rncInterfaceList;
    }

    private static void filterRncInterface(List<Long> rncInfIdList, List<RncInterface> rncInterfaceList) {
        rncInterfaceList.removeIf(rncInterface -> !rncInfIdList.contains(rncInterface.getId()));
    }

    /**
     * 校验RNC ID是否相同
     *
     * @param rncInterfaceList 输入参数
     */
    private static Long validateIsSameRncID(List<RncInterface> rncInterfaceList) {
        boolean first = true;
        // This is a placeholder that is overwritten by the first element; it is returned only for
        // an empty list, which the caller has already ruled out.
        Long lastRncID = 0L;
        for (RncInterface rncInterface : rncInterfaceList) {
            if (first) {
                lastRncID = rncInterface.getRncId();
                first = false;
            } else {
                // Objects.equals makes two null RNC ids count as the same.
                if (!Objects.equals(lastRncID, rncInterface.getRncId())) {
                    LOGGER.error("RncID is not same in validateIsSameRncID.");
                    throw new SqmException("Sorry, validateRncInterfaceIsCanDelete is not passed!");
                }
            }
        }

        return lastRncID;
    }

    /**
     * 删除RNC接口名称拼装，格式为RNC接口名称-IP地址
     *
     * @param rncInterfaceList rncInterfaceList
     * @return List<String>
     */
    private static List<String> generateRncInterfaceStr(List<RncInterface> rncInterfaceList) {
        if (CollectionUtils.isEmpty(rncInterfaceList)) {
            LOGGER.error("The parameter of rncInterfaceList is empty in generateRncInterfaceStr.");
            throw new SqmException("Sorry, validateRncInterfaceIsCanDelete is not passed!");
        }

        List<String> respList = new ArrayList<>(10);
        for (Iterator<RncInterface> iter = rncInterfaceList.iterator(); iter.hasNext(); ) {
            RncInterface rncInterface = iter.next();
            respList.add(rncInterface.getName() + "-" + rncInterface.getIpAddr().getIp());
        }

        if (CollectionUtils.isEmpty(respList)) {
            LOGGER.error("The respList of rncInterfaceList is empty in generateRncInterfaceStr.");
            throw new SqmException("Sorry, validateRncInterfaceIsCanDelete is not passed!");
        }

        return respList;
    }

    private static boolean validateRncName(String name) {
        // Allows 1 to 32 characters drawn from CJK ideographs, ASCII letters, digits, space and -
        // / . _ [ ] # 《 》 λ +. String.matches needs the whole name to match, so a 33-character
        // name fails.
        final String regexRncName = "[\\u4e00-\\u9fa5a-zA-Z0-9\\-/._\\[\\]#《》λ+ ]{1,32}$";

        // A name made only of spaces is rejected even though the pattern allows spaces.
        return !StringUtils.isBlank(name) && name.matches(regexRncName);
    }

    private static boolean validateName4RncIfOrNodeB(String name) {
        // A null name is allowed, but an empty or whitespace-only name fails.
        return name == null || StringUtils.isNotBlank(name);
    }

}
