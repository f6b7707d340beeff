/*
 * Manages subnet inventory: it serves the subnet tree for display, and it creates subnets from a
 * JSON request body. Creation reads the Subnet inventory once and derives the parent's path by
 * following parentSubnetID links. It checks the depth and that the client's parentName equals that
 * path, then reuses a subnet with the same parent and name or adds a new record. Nodeb records are
 * then reassigned to the subnet on a one-thread executor, either by IP range or by device-name
 * match. That work is queued in submission order, runs after the response, and the executor is
 * shut down when the bean is destroyed.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.app.network.SubNet;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.sqmipranwebsite.delegate.SubNetResourceDelegate;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SubNetResourceDelegateImpl implements SubNetResourceDelegate
{
    private static final String SUBNET_ID = "subnetID";
    private static final String NODEB = "Nodeb";
    private static final String COLON = ":";
    private static final String DSRC_ID = "dsrcID";
    private static final String DSRC_RES_ID = "dsrcResID";
    private static final String PARENT_SUBNET_ID = "parentSubnetID";
    private static final String SHOWNAME = "showName";
    private static final String SLASH = "/";
    private static final String UUID = "uuid";
    private static final String IPADDRESS = "ipAddress";
    private static final Logger LOGGER = LoggerFactory.getLogger(SubNetResourceDelegateImpl.class);
    private static final String SPERATOR_FOR_SUBNET = "/";
    /**
     * Compared with the length of the parent path split on "/", e.g. "/a/b" splits to ["", "a",
     * "b"], length 3; a parent path of 10 names gives length 11 and is rejected.
     */
    private static final int MAX_DEPTH_OF_SUBNET = 10;
    private static final int DATA_MODE = 3;
    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Maximum number of Nodeb records sent in one inventory update call.
     */
    private static final int UPDATE_BATCH_SIZE = 1000;
    /**
     * One worker thread, so Nodeb reassignment tasks from separate requests run one at a time in
     * the order they were queued.
     */
    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(1, "SubNet");

    /**
     * Linear scan that returns the uuid of the first record with the same parent id and showName,
     * or null. A null parentId matches only records without a parent, because StringUtils.equals
     * treats two nulls as equal; a null name never matches.
     */
    private static String getSubNetId(String parentId, String name, List<Map<String,Object>> subNetInvs)
    {
        for (Map<String,Object> subNet : subNetInvs)
        {
            Object uuid = subNet.get(UUID);
            Object showName = subNet.get(SHOWNAME);
            Object parentSubnetID = subNet.get(PARENT_SUBNET_ID);
            if(uuid != null && name != null && StringUtils.equals(parentSubnetID == null ? null : parentSubnetID.toString(), parentId) && showName != null && StringUtils.equals(showName.toString(), name))
            {
                return uuid.toString();
            }
        }
        return null;
    }


    /**
     * Builds an id-to-subnet map, then walks parent links upward and prepends each name. Example:
     * parentId "2", where record 2 is "b" with parent "1" and record 1 is "a" with no parent,
     * gives "/b" and then "/a/b". The walk stops at the first id not in the map, so an unknown
     * parentId gives "/".
     */
    private static String getParentPath(String parentId, List<Map<String,Object>> subNetInvs)
    {
        if(parentId == null)
        {
            return SLASH;
        }

        Map<String, SubNet> subNetMap = new HashMap<>();
        for (Map<String, Object> subNet : subNetInvs)
        {
            Object uuid = subNet.get(UUID);
            Object name = subNet.get(SHOWNAME);
            Object parentSubnetID = subNet.get(PARENT_SUBNET_ID);
            if (uuid != null && name != null)
            {
                SubNet s = new SubNet();
                s.setId(uuid.toString());
                s.setName(name.toString());
                if (parentSubnetID != null)
                {
                    s.setParentId(parentSubnetID.toString());
                }
                subNetMap.put(uuid.toString(), s);
            }
        }
        String paretnPath = SLASH;
        String tempId = parentId;
        while(tempId != null)
        {
            SubNet parent = subNetMap.get(tempId);
            if(parent == null)
            {
                break;
            }
            // While the path is still "/", the new segment replaces it instead of being joined, so
            // the result is "/b" and not "/b/".
            paretnPath = SLASH + parent.getName() + (paretnPath.equals(SLASH) ? "" : paretnPath);
            tempId = parent.getParentId();
        }

        return paretnPath;
    }

    @PreDestroy
    public void preDestroy()
    {
        executor.shutdown();
    }

    /**
     * Records need both uuid and showName to enter the map. Those without a parent become roots,
     * and those whose parent id is not in the map are dropped along with their whole branch. Only
     * the root list is sorted here; child order follows HashMap iteration and addChild.
     */
    @Override
    public String getSubNetPath(HttpContext context) throws ServiceException
    {
        List<Map<String,Object>> subNetInvs = SqmInvUtils.getGPInvForSQM("Subnet", "uuid,showName,parentSubnetID", null);
        Map<String, SubNet> subNetMap = new HashMap<>();
        for (Map<String, Object> subNet : subNetInvs)
        {
            Object uuid = subNet.get(UUID);
            Object name = subNet.get(SHOWNAME);
            if (uuid != null && name != null)
            {
                SubNet s = new SubNet();
                s.setId(uuid.toString());
                s.setName(name.toString());
                if (subNet.get(PARENT_SUBNET_ID) != null)
                {
                    s.setParentId(subNet.get(PARENT_SUBNET_ID).toString());
                }
                subNetMap.put(uuid.toString(), s);
            }
        }

        List<SubNet> tree = new ArrayList<>();
        for (Map.Entry<String, SubNet> entry : subNetMap.entrySet())
        {
            SubNet s = entry.getValue();
            String parentID = s.getParentId();
            if (parentID == null)
            {
                tree.add(s);
                continue;
            }
            SubNet parent = subNetMap.get(parentID);
            if (parent == null)
            {
                continue;
            }
            parent.addChild(s);
        }
        Collections.sort(tree);

        return JsonUtil.toJson(tree);
    }

    @Override
    public String createSubNet(HttpContext context) throws ServiceException
    {
        SubNet subNet = null;

        // The request body is read as UTF-8 JSON into a SubNet; the try-with-resources closes the
        // stream.
        try (InputStream inputStream = context.getHttpServletRequest().getInputStream())
        {
            String jsonStr = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            subNet = JsonUtil.fromJson(jsonStr, SubNet.class);
        }
        catch (IOException e)
        {
            // On an IOException subNet stays null, so the check below ends the call with a null
            // result instead of JSON.
            LOGGER.error("createReflectorOnAr get recMap error!");
        }

        if (null == subNet)
        {
            LOGGER.error("subNet is null, error!");
            return null;
        }
        OperationResult result = new OperationResult();
        if (!validateSubnetAndDevName(subNet))
        {
            result.setSuccess(false);
            result.setMsg("Subnet_or_Dev_Name_IS_empty_or_length_is_too_long");
            LOGGER.error("Subnet_or_Dev_Name_IS_empty_or_length_is_too_long");
            return JsonUtil.toJson(result);
        }
        // The range check runs only when both IPs are set, and start must be strictly below end:
        // equal addresses are rejected. With only one IP set there is no check, and the
        // device-name path is used later.
        if (ObjectUtils.allNotNull(subNet.getStartIp(), subNet.getEndIp()) && IPAddress.ipString2Long(subNet.getStartIp()) >= IPAddress.ipString2Long(subNet.getEndIp()))
        {
            result.setSuccess(false);
            result.setMsg("endIP_Must_Greater_Then_StartIp");
            LOGGER.error("endIP {} Must Greater Then StartIp {}", subNet.getEndIp(), subNet.getStartIp());
            return JsonUtil.toJson(result);
        }

        List<Map<String,Object>> subNetInvs = CommonInvUtils.getGPInv("Subnet", "uuid,showName,parentSubnetID", null);
        String parentId = subNet.getParentId();

        String parentPath = getParentPath(parentId, subNetInvs);

        // A true result means the check failed; it has already filled the result's failure
        // message.
        if (checkSubnetDeep(subNet, result, parentPath))
        {
            return JsonUtil.toJson(result);
        }

        // A subnet with the same parent and name is reused: no inventory record is added, only its
        // Nodebs are reassigned, and the call still reports success.
        String subNetUuid = getSubNetId(parentId, subNet.getName(), subNetInvs);
        if (subNetUuid != null)
        {
            // 子网已存在，更新子网下网元
            updateNodebSubNet(subNet, subNetUuid);
            result.setSuccess(true);
            log(subNet, context);
            return JsonUtil.toJson(result);
        }

        // 子网不存在，创建子网
        subNet.setParentId(parentId);
        Map<String,Object> inv = new HashMap<>();
        // String concatenation turns a null parentId into "null". Example: parent "7" and name
        // "core" give "7:core", and the new uuid is generated from this key.
        String dsrcResId = parentId + COLON + subNet.getName();
        subNetUuid = String.valueOf(IDGenerate.getCommonLongID(dsrcResId));
        inv.put(DSRC_RES_ID, dsrcResId);
        inv.put(SHOWNAME, subNet.getName());
        inv.put(DSRC_ID, "SQM");
        inv.put(PARENT_SUBNET_ID, parentId);
        inv.put(UUID, subNetUuid);

        // The subnet record is added synchronously, before the Nodeb reassignment that references
        // its uuid is queued.
        SqmInvUtils.addGpInvForSQM(DATA_MODE, "Subnet", Collections.singletonList(inv));
        updateNodebSubNet(subNet, subNetUuid);
        // Success is reported as soon as the task is queued; failures of the background Nodeb
        // update are not reflected in this result.
        result.setSuccess(true);

        log(subNet, context);
        return JsonUtil.toJson(result);
    }

    /**
     * Returns true when creation must stop. parentName has to equal the computed path exactly,
     * e.g. "/a/b"; for a subnet with no parent it must be "/".
     */
    private boolean checkSubnetDeep(SubNet subNet, OperationResult result, String parentPath)
    {
        String[] subnetArray = parentPath.split("/");
        if(subnetArray.length > MAX_DEPTH_OF_SUBNET)
        {
            result.setSuccess(false);
            result.setMsg("depth_of_subnet_exceeds_10");
            LOGGER.error("depth of subnet exceeds 10");
            return true;
        }

        String parentName = subNet.getParentName();
        if(!StringUtils.equals(parentName, parentPath))
        {
            result.setSuccess(false);
            result.setMsg("parent_SubNet_NotExist");
            LOGGER.error("parent SubNet {} NotExist", parentName);
            return true;
        }

        return false;
    }

    /* Subnet name and device name must both be 1 to 32 characters long */
    private boolean validateSubnetAndDevName(SubNet subNet)
    {
        String name = subNet.getName();
        if (StringUtils.isEmpty(name) || name.length() == 0 || name.length() > MAX_NAME_LENGTH)
        {
            LOGGER.error("name of subnet is error, Length of name must be in 1~32. name is :{}", name);
            return false;
        }
        String devName = subNet.getDevName();
        if (StringUtils.isEmpty(devName) || devName.length() == 0 || devName.length() > MAX_NAME_LENGTH)
        {
            LOGGER.error("devName of subnet is error, Length of devName must be in 1~32. devName is :{}", devName);
            return false;
        }
        return true;
    }

    /**
     * Writes an operation log entry for the created subnet.
     */
    private void log(SubNet subNet, HttpContext context)
    {
        Locale loc = ResourceUtil.getRequestLocale();
        String operName = ResourceUtil.getMessage("com.syberel.app.topo.createSubNet", loc);
        String srcName = ResourceUtil.getMessage("com.syberel.app.topo", loc);
        String detail = null;
        if (null != subNet.getStartIp() && null != subNet.getEndIp())
        {
            //通过IP地址范围来创建的子网
            detail = ResourceUtil.getMessage("com.syberel.app.topo.subnet.ipdetail", new Object[] {
                    subNet.getName(), subNet.getParentName(),subNet.getParentId(), subNet.getStartIp(), subNet.getEndIp()}, loc);
        }
        else
        {
            //通过设备名称来创建的子网
            detail = ResourceUtil.getMessage("com.syberel.app.topo.subnet.namedetail", new Object[] {
                    subNet.getName(), subNet.getParentName(), subNet.getDevName()}, loc);
        }

        OperLogUtils.writeLog(context, true, operName, srcName, detail);
    }

    private void updateNodebSubNet(SubNet subNet, String subNetUuid)
    {
        // The Nodeb inventory is read on the executor thread, so the query and the updates both
        // happen after the request has returned.
        executor.execute(() -> {
            List<Map<String,Object>> updateNodebs = getUpdateNodebs(subNet, subNetUuid);
            if (updateNodebs.isEmpty())
            {
                return;
            }
            // Sends updates in slices of at most 1000, e.g. 2500 records go as 0-999, 1000-1999
            // and 2000-2499.
            for (int i = 0; i < updateNodebs.size(); i += UPDATE_BATCH_SIZE)
            {
                List<Map<String,Object>> list = updateNodebs.subList(i, Math.min(updateNodebs.size(), i + UPDATE_BATCH_SIZE));
                LOGGER.info("list is {}", list);
                CommonInvUtils.updateGpInv(NODEB, list);
            }
        });
    }

    /**
     * Builds minimal update maps that hold only dsrcResID and the new subnetID for each matching
     * Nodeb; records without dsrcResID are skipped in both modes.
     */
    private List<Map<String,Object>> getUpdateNodebs(SubNet subNet, String subNetUuid)
    {
        List<Map<String,Object>> nodebs = SqmInvUtils.getGPInvForSQM(NODEB, "uuid,ipAddress,showName,dsrcResID", null);
        List<Map<String,Object>> updateNodebs = new ArrayList<>();
        if (null != subNet.getStartIp() && null != subNet.getEndIp())
        {
            long startIp = IPAddress.ipString2Long(subNet.getStartIp());
            long endIp = IPAddress.ipString2Long(subNet.getEndIp());
            for (Map<String,Object> n : nodebs)
            {
                if (n.get(IPADDRESS) != null && n.get(DSRC_RES_ID) != null)
                {
                    long ip = IPAddress.ipString2Long(n.get(IPADDRESS).toString());
                    // The range is inclusive at both ends.
                    if (ip >= startIp && ip <= endIp)
                    {
                        Map<String,Object> inv = new HashMap<>();
                        inv.put(DSRC_RES_ID, n.get(DSRC_RES_ID));
                        inv.put(SUBNET_ID, subNetUuid);
                        updateNodebs.add(inv);
                    }
                }
            }
        }
        else
        {
            for (Map<String,Object> n : nodebs)
            {
                // Case-sensitive substring match, so devName "NB1" also matches a Nodeb named
                // "NB10".
                if (n.get(SHOWNAME) != null && n.get(DSRC_RES_ID) != null && n.get(SHOWNAME).toString().contains(subNet.getDevName()))
                {
                    Map<String,Object> inv = new HashMap<>();
                    inv.put(DSRC_RES_ID, n.get(DSRC_RES_ID));
                    inv.put(SUBNET_ID, subNetUuid);
                    updateNodebs.add(inv);
                }
            }
        }

        return updateNodebs;
    }
}
