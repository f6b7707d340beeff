/*
 * Converts NodeB records into inventory attribute maps of type Nodeb, keyed by the NodeB IP
 * address, and attaches each record to a subnet UUID cached in the instance. The subnet is looked
 * up by a name that depends on the locale and is created when absent. While the cached value is
 * null, getSubNetUuid resolves it again lazily.
 */
package com.syberel.srv.ipran.inventory;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.util.SqmInvUtils;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every NodeB record is placed under one Subnet, whose UUID is found or created in the
 * constructor, or on a later conversion while it is still unknown.
 */
public class NodeBAdaptor implements Adaptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeBAdaptor.class);
    private static final String DSRCRESID = "dsrcResID";
    private static final String SHOWNAME = "showName";
    /**
     * This stays null until a lookup or creation succeeds. It is written by ini and createSubNet
     * and read through getSubNetUuid.
     */
    private String subNetUuid;

    public NodeBAdaptor() {
        ini();
    }

    private void ini() {
        // Locale zh_CN selects the Chinese subnet name, and any other locale uses NodeB. The same
        // string serves as both dsrcResID and showName.
        String name = SysEnvironment.getLocale().toString().equals("zh_CN") ? "基站" : "NodeB";
        Map<String, Object> queryParam = new HashMap<String, Object>(2);
        queryParam.put(DSRCRESID, Arrays.asList(name));
        queryParam.put(SHOWNAME, name);
        List<Map<String, Object>> invs = SqmInvUtils.getGPInvForSQM("Subnet", "uuid,dsrcResID,showName", queryParam);
        if (!invs.isEmpty()) {
            Object uuid = invs.get(0).get("uuid");
            Object dsrcResID = invs.get(0).get(DSRCRESID);
            Object showName = invs.get(0).get(SHOWNAME);
            // If a match lacks any of the three attributes, nothing is cached and no new subnet is
            // created, so the next conversion queries again.
            if (uuid == null || dsrcResID == null || showName == null) {
                LOGGER.error("inv some attr is null, {}", JsonUtil.toJson(invs));
                return;
            }
            subNetUuid = uuid.toString();
            LOGGER.error("subNet {} exist", name);
            return;
        }
        // When there is no match, a subnet is added under this name.
        createSubNet(name);
    }

    private void createSubNet(String name) {
        Map<String, Object> inv = new HashMap<String, Object>(3);
        inv.put(DSRCRESID, name);
        inv.put(SHOWNAME, name);
        inv.put("dsrcID", "SQM");
        inv.put("idmap", "Y");
        SqmInvUtils.addGpInvForSQM("Subnet", Arrays.asList(inv));
        try {
            // The UUID is read back after the add; on failure subNetUuid stays null and is looked
            // up again on the next conversion.
            subNetUuid = SqmInvUtils.getUUIDbyDsrcResIDFromGp(name, "Subnet");
        } catch (ServiceException e) {
            LOGGER.error("get long id error", e);
        }
    }

    /**
     * This method is synchronized so only one thread at a time runs the lookup, and a value set by
     * that thread is seen by later callers.
     */
    private synchronized String getSubNetUuid() {
        if (subNetUuid == null) {
            ini();
        }
        return subNetUuid;
    }

    @Override
    public String getName(Object obj) {
        return ((NodeB) obj).getName();
    }

    @Override
    public String getResId(Object obj) {
        // The IP address is the inventory key, so the sync treats a changed IP as a delete of the
        // old record plus an add, while a changed name is handled as an update.
        return ((NodeB) obj).getIpAddr();
    }

    @Override
    public String getResType() {
        return "Nodeb";
    }

    @Override
    public Map<String, Object> convertObj2Map(Object obj) {
        NodeB nodeb = (NodeB) obj;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dsrcID", "SQM");
        map.put(DSRCRESID, nodeb.getIpAddr());
        map.put(SHOWNAME, nodeb.getName());
        map.put("ipAddress", nodeb.getIpAddr());
        map.put("controIpAddress", nodeb.getControIpAddr());
        // This is the numeric form of the same IP, stored alongside the string form.
        map.put("ipNum", IPAddress.ipString2Int(nodeb.getIpAddr()));
        // This puts null when the subnet UUID still cannot be resolved.
        map.put("subnetID", getSubNetUuid());
        map.put("csgIp", nodeb.getCsgIp());
        map.put("csgIfName", nodeb.getCsgIfName());
        map.put("rsg1Ip", nodeb.getRsg1Ip());
        map.put("rsg1IfName", nodeb.getRsg1IfName());
        map.put("rsg2Ip", nodeb.getRsg2Ip());
        map.put("rsg2IfName", nodeb.getRsg2IfName());
        map.put("siteID", nodeb.getSiteID());
        map.put("manageIpAddr", nodeb.getManageIpAddr());
        return map;
    }
}
