/*
 * Builds the topology view of one traced path. It reads the links that touch the source device and
 * devID from inventory, fills in the names and ports of the header and end devices, and turns the
 * path devices into ordered network elements. It then collects IGPLink, L2Link, DiscreteLink and
 * IPLink records among those elements. Callers construct it, call invoke once, then read
 * getTopoVo, getNes and getTopoLinks. invoke fills the nes and topoLinks fields, and later steps
 * edit them in place: as a last step, missing ports between adjacent elements are patched from the
 * collected links.
 */
package com.syberel.app.topo.path;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.app.topo.util.NodeBTopoUtil;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.ProductTypeEnum;
import com.syberel.app.topo.vo.TopoLink;
import com.syberel.app.topo.vo.TopoNetworkElement;
import com.syberel.app.topo.vo.TopoVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NodebTopoBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebTopoBuilder.class);

    /**
     * Used as the topology id on the TopoVo, on every element and on every link. It is also the
     * second device, beside the source, whose outgoing links are matched to the end of the path.
     */
    private final String devID;

    private final PathParamVo traceVO;

    /**
     * Ordered path devices from the caller. invoke inserts the header at index 0 and appends the
     * end device, so it changes the caller's list.
     */
    private final List<Dev> allDev;

    /**
     * Stays null, like nes and topoLinks, when invoke returns early or has not been called.
     */
    private TopoVo topoVo;

    private List<TopoNetworkElement> nes;

    private List<TopoLink> topoLinks;

    /**
     * Copied onto every element and every link built here.
     */
    private final int pathId;

    public NodebTopoBuilder(String devID, PathParamVo traceVO, List<Dev> allDev, int pathId) {
        this.devID = devID;
        this.traceVO = traceVO;
        this.allDev = allDev;
        this.pathId = pathId;
    }

    /**
     * The steps must run in this order: link lookup, header/end port matching, inserting header
     * and end, building elements, collecting links, then patching ports.
     */
    public NodebTopoBuilder invoke() {
        String srcDevId = traceVO.getSrcDevId();
        //当源设备是NEU200时，需要把探针由资源ID转为UUID
        if ("NEU200".equals(traceVO.getSrcDeviceType().toString())) {
            try {
                // On failure no topology is built, so the caller skips this path.
                srcDevId = SqmInvUtils.getUUIDbyDsrcResIDFromGp(srcDevId, "ExternalProbe");
            } catch (ServiceException e) {
                LOGGER.error("{} cant get the uuid", srcDevId);
                return this;
            }
        }

        String atrr = NodeBTopoUtil.getFilterAttr();
        Map<String, Object> queryParam = new HashMap<>();
        // Reads links whose A end is either the source or devID, so both the header's outgoing
        // link and the last device's link can be found.
        queryParam.put("aEndDeviceID", Arrays.asList(srcDevId, devID));
        List<Map<String, Object>> headerEndLinks = CommonInvUtils.getGPInv("IGPLink", atrr, queryParam);
        //增加DiscreteLink
        List<Map<String, Object>> disLinks = CommonInvUtils.getGPInv("DiscreteLink", atrr, queryParam);
        headerEndLinks.addAll(disLinks);

        // The same map is reused, now to ask for DiscreteLinks whose Z end is one of the two
        // devices.
        queryParam.clear();
        queryParam.put("zEndDeviceID", Arrays.asList(srcDevId, devID));
        List<Map<String, Object>> disLinks1 = CommonInvUtils.getGPInv("DiscreteLink", atrr, queryParam);

        // setHeaderAndEndInfo scans headerEndLinks after this call, so any change invertLinkData
        // makes to that list is what the port matching sees.
        NodeBTopoUtil.invertLinkData(headerEndLinks, disLinks1);

        Dev header = new Dev(srcDevId, "", traceVO.getSrcDeviceType().toString());
        Dev end = new Dev(traceVO.getTargetDevId(), "", traceVO.getTargetDevType().toString());
        // Must run before the two inserts below. At this point allDev.get(0) is the first traced
        // device and the last element is the last traced device; after the inserts they would be
        // header and end.
        setHeaderAndEndInfo(srcDevId, headerEndLinks, header, end);
        allDev.add(0, header);
        allDev.add(end);

        //针对 allDev 检索设备
        List<String> devIds = allDev.stream().map(Dev::getUuid).collect(Collectors.toList());
        String neAtrr = "uuid,productName";
        queryParam = new HashMap<>();
        queryParam.put("uuid", devIds);
        List<Map<String, Object>> devInfos = CommonInvUtils.getGPInv("NE", neAtrr, queryParam);
        Map<String, String> uuid2type = new HashMap<>();
        for (Map<String, Object> temp : devInfos) {
            // Maps each uuid to its productName. If a uuid appears twice, the later record wins.
            uuid2type.put(Objects.toString(temp.get("uuid"), ""), Objects.toString(temp.get("productName"), ""));
        }

        topoVo = new TopoVo(devID, System.currentTimeMillis(), true);
        nes = new ArrayList<>();
        // nes must already be a fresh list, because getAllNeIds appends to it.
        List<String> allNeIds = getAllNeIds(uuid2type);

        //获取L2Link set
        queryParam = new HashMap<>();
        // The same id list is passed as both the A-end and Z-end filter.
        queryParam.put("aEndDeviceID", allNeIds);
        queryParam.put("zEndDeviceID", allNeIds);
        List<Map<String, Object>> links = CommonInvUtils.getGPInv("L2Link", atrr, queryParam);

        //获取IGPLink set
        List<Map<String, Object>> igplinks = CommonInvUtils.getGPInv("IGPLink", atrr, queryParam);

        // Created before filling because fillTopoLinks only appends to it.
        topoLinks = new ArrayList<>(1);

        // queryParam is passed on so the DiscreteLink and IPLink queries use the same end filters.
        chooseAndFillTopoLinks(queryParam, links, igplinks);

        //补全跨域设备links_port_id 和 link 名称
        fillCrossDomainDevInfo(nes);
        return this;
    }

    /**
     * 选择性地填充IGPLink,L2Link,DiscreteLink,IPLink
     */
    private void chooseAndFillTopoLinks(Map<String, Object> queryParam, List<Map<String, Object>> links, List<Map<String, Object>> igplinks) {
        String atrr = NodeBTopoUtil.getFilterAttr();
        // Fill order is IGPLink, L2Link, DiscreteLink, then IPLink. getUuid2TopoLinkMap keeps the
        // first link per direction unless that link is a DiscreteLink, so this order decides which
        // link supplies the patched ports.
        if (!CollectionUtils.isEmpty(igplinks)) {
            fillTopoLinks(igplinks, "IGPLink");
        }
        if (!CollectionUtils.isEmpty(links)) {
            fillTopoLinks(links, "L2Link");
        }

        List<Map<String, Object>> discreteLinks = CommonInvUtils.getGPInv("DiscreteLink", atrr, queryParam);
        if (!CollectionUtils.isEmpty(discreteLinks)) {
            fillTopoLinks(discreteLinks, "DiscreteLink");
        }

        List<Map<String, Object>> ipLinks = CommonInvUtils.getGPInv("IPLink", atrr, queryParam);
        if (!CollectionUtils.isEmpty(ipLinks)) {
            fillTopoLinks(ipLinks, "IPLink");
        }
    }

    /**
     * 获取全部网元ID数组
     */
    private List<String> getAllNeIds(Map<String, String> uuid2type) {
        List<String> allNeIds = Lists.newArrayList();
        for (int i = 0; i < allDev.size(); i++) {
            TopoNetworkElement tne = new TopoNetworkElement();
            Dev dev = allDev.get(i);
            tne.setShowName(dev.getName());
            tne.setTopoid(devID);
            String id = dev.getUuid();
            tne.setInvid(id);
            // Ordinals are 1-based and follow list position, so the header is 1 and the end device
            // is allDev.size().
            tne.setOrdinal(i + 1);
            tne.setInPortId(dev.getInPortId());
            tne.setInPortName(dev.getInPortName());
            tne.setOutPortId(dev.getOutPortId());
            tne.setOutPortName(dev.getOutPortName());
            String productType = uuid2type.get(id);
            // The inventory productName takes priority; the device's own type is used only when no
            // productName was found.
            if (StringUtils.isEmpty(productType)) {
                productType = dev.getProductType();
            }
            tne.setProductType(ProductTypeEnum.getProduct(productType));
            tne.setPathId(pathId);
            nes.add(tne);
            // An element with a null invid is still added to nes, but its id is left out of the
            // link queries.
            if (!Objects.isNull(tne.getInvid())) {
                allNeIds.add(tne.getInvid());
            }
        }
        return allNeIds;
    }

    /**
     * 设置<CODE>NodeBPath</CODE>起始设备的端口信息
     */
    private void setHeaderAndEndInfo(String srcDevId, List<Map<String, Object>> headerEndLinks, Dev header, Dev end) {
        //判断是否已设置探针或网元设备相关端口信息
        boolean foundProbeOrNe = false;
        for (Map<String, Object> link : headerEndLinks) {
            String aEndDeviceID = Objects.toString(link.get("aEndDeviceID"), "");
            String zEndDeviceID = Objects.toString(link.get("zEndDeviceID"), "");

            // Only the first source link that reaches the first traced device counts, because
            // foundProbeOrNe blocks later ones.
            if (srcDevId.equals(aEndDeviceID) && !foundProbeOrNe) {
                Dev tempFirst = this.allDev.get(0);
                if (zEndDeviceID.equals(tempFirst.getUuid())) {
                    tempFirst.setInPortId(Objects.toString(link.get("zEndInterfaceID"), ""));
                    tempFirst.setInPortName(Objects.toString(link.get("zEndInterfaceName"), ""));

                    header.setName(Objects.toString(link.get("aEndDeviceName"), ""));
                    header.setOutPortName(Objects.toString(link.get("aEndInterfaceName"), ""));
                    header.setOutPortId(Objects.toString(link.get("aEndInterfaceID"), ""));
                    foundProbeOrNe = true;
                }

            } else if (this.devID.equals(aEndDeviceID)) {
                Dev tempEnd = this.allDev.get(this.allDev.size() - 1);
                if (zEndDeviceID.equals(tempEnd.getUuid())) {
                    tempEnd.setOutPortId(Objects.toString(link.get("zEndInterfaceID"), ""));
                    tempEnd.setOutPortName(Objects.toString(link.get("zEndInterfaceName"), ""));
                    end.setName(Objects.toString(link.get("aEndDeviceName")));
                }
            }
        }
    }

    /**
     * 填充<code>topoLinks</code>
     */
    private void fillTopoLinks(List<Map<String, Object>> links, final String linkType) {
        topoLinks.addAll(links.stream().filter(filterRepeatedManualLinks(linkType))
            .map(s -> {
                TopoLink topoLink = new TopoLink();
                topoLink.setShowName(Objects.toString(s.get("showName"), ""));
                topoLink.setTopoid(devID);
                topoLink.setLinkType(linkType);

                topoLink.setInvid(Objects.toString(s.get("uuid"), ""));
                topoLink.setFromNeId(Objects.toString(s.get("aEndDeviceID"), ""));
                topoLink.setToNeId(Objects.toString(s.get("zEndDeviceID"), ""));
                topoLink.setFromNeName(Objects.toString(s.get("aEndDeviceName"), ""));
                topoLink.setToNeName(Objects.toString(s.get("zEndDeviceName"), ""));
                topoLink.setFromInterfaceId(Objects.toString(s.get("aEndInterfaceID"), ""));
                topoLink.setFromInterfaceName(Objects.toString(s.get("aEndInterfaceName"), ""));
                topoLink.setToInterfaceId(Objects.toString(s.get("zEndInterfaceID"), ""));
                topoLink.setToInterfaceName(Objects.toString(s.get("zEndInterfaceName"), ""));
                topoLink.setPathId(pathId);
                return topoLink;
            })
            .collect(Collectors.toList()));
    }

    /**
     * The filter only affects IGPLink. Records whose dsrcID is "SQM" or "16" (ignoring case) are
     * dropped, and other types pass unchanged. A missing dsrcID becomes "null" and is kept.
     */
    private Predicate<Map<String, Object>> filterRepeatedManualLinks(String linkType) {
        return link -> !"IGPLink".equalsIgnoreCase(linkType)
            || ("IGPLink".equalsIgnoreCase(linkType)
            && !"SQM".equalsIgnoreCase(String.valueOf(link.get("dsrcID")))
            && !"16".equalsIgnoreCase(String.valueOf(link.get("dsrcID"))));
    }

    /**
     * 如果探针间没有L2Link,填充跨域设备信息
     */
    private void fillCrossDomainDevInfo(List<TopoNetworkElement> neList) {
        Map<String, TopoLink> uuid2TopoLinkMap = getUuid2TopoLinkMap();

        if (!CollectionUtils.isEmpty(neList)) {
            List<String> emptyList = Arrays.asList("null", "");
            //相邻设备间缺少端口时，从link中补全端口
            for (int i = 0; i < neList.size() - 1; i++) {
                String fromNeId = Objects.toString(neList.get(i).getInvid(), "");
                String toNeId = Objects.toString(neList.get(i + 1).getInvid(), "");
                String fromNePortId = Objects.toString(neList.get(i).getOutPortId(), "");
                String toNePortId = Objects.toString(neList.get(i + 1).getInPortId(), "");

                // If either side is missing, both the out port of i and the in port of i+1 are
                // overwritten from the link.
                if (emptyList.contains(fromNePortId) || emptyList.contains(toNePortId)) {
                    //设备ID
                    String a2z = fromNeId + "_" + toNeId;
                    String z2a = toNeId + "_" + fromNeId;
                    if (uuid2TopoLinkMap.containsKey(a2z)) {
                        neList.get(i).setOutPortId(uuid2TopoLinkMap.get(a2z).getFromInterfaceId());
                        neList.get(i).setOutPortName(uuid2TopoLinkMap.get(a2z).getFromInterfaceName());
                        neList.get(i + 1).setInPortId(uuid2TopoLinkMap.get(a2z).getToInterfaceId());
                        neList.get(i + 1).setInPortName(uuid2TopoLinkMap.get(a2z).getToInterfaceName());
                    } else if (uuid2TopoLinkMap.containsKey(z2a)) {
                        neList.get(i).setOutPortId(uuid2TopoLinkMap.get(z2a).getToInterfaceId());
                        neList.get(i).setOutPortName(uuid2TopoLinkMap.get(z2a).getToInterfaceName());
                        neList.get(i + 1).setInPortId(uuid2TopoLinkMap.get(z2a).getFromInterfaceId());
                        neList.get(i + 1).setInPortName(uuid2TopoLinkMap.get(z2a).getFromInterfaceName());
                    }
                }
            }
            // 首个设备名称为空时，从link中找出设备名称和出端口
            int minSizeOfNeList = 2;
            // Needs a next element to form the lookup key, so one-element lists are skipped.
            if (neList.size() >= minSizeOfNeList) {
                String fromNeId = Objects.toString(neList.get(0).getInvid(), "");
                String fromNeName = Objects.toString(neList.get(0).getShowName(), "");
                String toNeId = Objects.toString(neList.get(1).getInvid(), "");
                if (emptyList.contains(fromNeName)) {
                    String a2z = fromNeId + "_" + toNeId;
                    String z2a = toNeId + "_" + fromNeId;
                    if (uuid2TopoLinkMap.containsKey(a2z)) {
                        neList.get(0).setShowName(uuid2TopoLinkMap.get(a2z).getFromNeName());
                        neList.get(0).setOutPortId(uuid2TopoLinkMap.get(a2z).getFromInterfaceId());
                        neList.get(0).setOutPortName(uuid2TopoLinkMap.get(a2z).getFromInterfaceName());
                    } else if (uuid2TopoLinkMap.containsKey(z2a)) {
                        neList.get(0).setShowName(uuid2TopoLinkMap.get(z2a).getToNeName());
                        neList.get(0).setOutPortId(uuid2TopoLinkMap.get(z2a).getToInterfaceId());
                        neList.get(0).setOutPortName(uuid2TopoLinkMap.get(z2a).getToInterfaceName());
                    }
                }
            }
        }
    }

    /**
     * Keys are "fromId_toId". Links with an empty end id are skipped.
     */
    private Map<String, TopoLink> getUuid2TopoLinkMap() {
        Map<String, TopoLink> uuid2TopoLinkMap = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(topoLinks)) {
            //临时记录从设备到目标设备的设备ID的link
            for (TopoLink topoLink : topoLinks) {
                String fromNeId = Objects.toString(topoLink.getFromNeId(), "");
                String toNeId = Objects.toString(topoLink.getToNeId(), "");
                //过滤无用的link
                if (!"".equals(fromNeId) && !"".equals(toNeId)) {
                    String key = fromNeId + "_" + toNeId;
                    String reverseKey = toNeId + "_" + fromNeId;
                    // A DiscreteLink already stored under this key is replaced. For example, with
                    // DiscreteLink A_B and then IPLink A_B, the IPLink is kept.
                    if (uuid2TopoLinkMap.containsKey(key) && "DiscreteLink".equals(uuid2TopoLinkMap.get(key).getLinkType())) {
                        uuid2TopoLinkMap.put(key, topoLink);
                    } else if (uuid2TopoLinkMap.containsKey(reverseKey) && "DiscreteLink".equals(uuid2TopoLinkMap.get(reverseKey).getLinkType())) {
                        uuid2TopoLinkMap.remove(reverseKey);
                        uuid2TopoLinkMap.put(key, topoLink);
                    } else {
                        // Otherwise the first link stored wins. With IGPLink A_B and then
                        // DiscreteLink A_B, the IGPLink stays.
                        uuid2TopoLinkMap.putIfAbsent(key, topoLink);
                    }
                }
            }
        }
        return uuid2TopoLinkMap;
    }

    /**
     * Returns null until invoke has run to the end.
     */
    public TopoVo getTopoVo() {
        return topoVo;
    }

    public List<TopoNetworkElement> getNes() {
        return nes;
    }

    public List<TopoLink> getTopoLinks() {
        return topoLinks;
    }
}
