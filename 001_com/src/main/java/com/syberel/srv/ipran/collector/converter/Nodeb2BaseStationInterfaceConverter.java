/*
 * Turns NodeB objects into base-station interface rows, each linked to its base station. Two id
 * lookups run up front. One uses names with the suffix _basestation, the same keys the
 * base-station converter resolves; the other uses IP addresses with the suffix _baseinterface.
 * Each NodeB then yields one row: its resource and instance ids come from the IP record, and
 * nodeId holds the base station's instance id. Both records must already exist, because nothing is
 * created here and a missing one fails an assertion.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.ApplicationAssert;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.ipran.NodeB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * NodeB转成资产对象（base_station_interface）
 */
@Component
public class Nodeb2BaseStationInterfaceConverter extends AbstractSqmModel2DmConverter<NodeB> {
    public static final String IP_POSTFIX = "_baseinterface";
    static final String BASE_STATION_INTERFACE_TYPE = "BASESTATION_INTERFACE";
    private static final String IFC_TYPE_NAME = "IfcTypeName";
    private static final String IP_ADDRESS = "ipaddress";
    private static final String NODE_ID = "nodeId";
    private static final String MOBILE_CARRIER_DEV_NAME = "mobilecarrier_devname";

    public Nodeb2BaseStationInterfaceConverter() {
        super(ImmutableList.of(RES_ID,
                RES_INS_ID,
                IFC_TYPE_NAME,
                IP_ADDRESS,
                NODE_ID,
                MOBILE_CARRIER_DEV_NAME));
    }

    @Override
    public List<Map<String, Object>> convert(List<NodeB> nodebs) throws ServiceException {
        // Null or empty input returns an empty list before any lookup.
        if (CollectionUtils.isEmpty(nodebs)) {
            return Collections.emptyList();
        }

        // Names may repeat; the map built from them keeps one entry per distinct name.
        List<String> nodebNames = nodebs.stream().map(Device::getName).collect(Collectors.toList());
        Map<String, String> nodebName2NameExs = Nodeb2BaseStationConverter.getNodebName2NameExs(nodebNames);
        AnlyIdInfos baseStationAnlyIdInfos = AnlyIdGenerator.getBySingleId(nodebName2NameExs.values());

        // Keyed by the raw ipAddr, so NodeBs sharing an address share one interface record.
        Map<String, String> nodebIp2IpExs = getNodebIp2IpExs(nodebs);
        AnlyIdInfos baseStationInfAnlyIdInfos = AnlyIdGenerator.getBySingleId(nodebIp2IpExs.values());

        ArrayList<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(nodebs.size());
        // Iterates the input list rather than the deduplicated maps, so two NodeBs with the same
        // address produce two rows with the same ids.
        for (NodeB nodeb : nodebs) {
            String ipAddr = nodeb.getIpAddr();
            // The address is looked up in its suffixed form, for example a value x becomes
            // x_baseinterface before ExIdGenerator hashes it.
            AnlyIdInfo baseStationInfIdResult = baseStationInfAnlyIdInfos.getIdResult(nodebIp2IpExs.get(ipAddr));
            ApplicationAssert.notNull(
                    baseStationInfIdResult,
                    null,
                    "can't find baseStationInfIdResult. ipAddr={}",
                    ipAddr);

            String resId = baseStationInfIdResult.getResId();
            // Checked on its own because a record built from a map without a uuid entry exists but
            // has a null resId.
            ApplicationAssert.notNull(
                    resId,
                    null,
                    "resId is null. ipAddr={}",
                    ipAddr);

            String nodebName = nodeb.getName();
            AnlyIdInfo baseStationIdResult = baseStationAnlyIdInfos.getIdResult(nodebName2NameExs.get(nodebName));
            ApplicationAssert.notNull(
                    baseStationIdResult,
                    null,
                    "can't find baseStationIdResult. nodebName={}",
                    nodebName);

            HashMap<String, Object> baseStationInterfaceKeyValues = Maps.newHashMap();
            baseStationInterfaceKeyValues.put(RES_ID, resId);
            baseStationInterfaceKeyValues.put(RES_INS_ID, baseStationInfIdResult.getResInsId());
            baseStationInterfaceKeyValues.put(IFC_TYPE_NAME, BASE_STATION_INTERFACE_TYPE);
            baseStationInterfaceKeyValues.put(IP_ADDRESS, ipAddr);
            // Links to the base station by its numeric instance id, not by its resource id.
            baseStationInterfaceKeyValues.put(NODE_ID, baseStationIdResult.getResInsId());
            baseStationInterfaceKeyValues.put(MOBILE_CARRIER_DEV_NAME, nodebName);
            results.add(baseStationInterfaceKeyValues);
        }
        return results;
    }

    private Map<String, String> getNodebIp2IpExs(List<NodeB> nodebs) {
        // String concatenation turns a null address into the key null with the value
        // null_baseinterface, which is then looked up like any other.
        HashMap<String, String> results = Maps.newLinkedHashMapWithExpectedSize(nodebs.size());
        for (NodeB nodeb : nodebs) {
            results.put(nodeb.getIpAddr(), nodeb.getIpAddr() + IP_POSTFIX);
        }
        return results;
    }
}
