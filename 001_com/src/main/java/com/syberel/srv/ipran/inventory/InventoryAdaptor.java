/*
 * Mirrors local Rnc, RncInterface and NodeB records into the external inventory. For each object
 * it picks an Adaptor from a static map by class, which turns the object into an attribute map and
 * gives its resource type. Single and batch add and update go straight to the inventory utilities,
 * while delete first removes the IP links whose A end is the device. synall and synNodeb reconcile
 * a full local set against the inventory by dsrcResID: keys found in both are updated when the
 * name differs, keys found only in the inventory are deleted, and objects found only locally are
 * added.
 */
package com.syberel.srv.ipran.inventory;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.Order;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SqmInvUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InventoryAdaptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryAdaptor.class);

    private static final String DSRCRESID = "dsrcResID";

    /**
     * The map is keyed by exact runtime class, so an instance of a subclass finds no adaptor.
     * RncAdaptor and RncInterfaceAdaptor hold no fields; only NodeBAdaptor keeps state.
     */
    private static final Map<Class<?>, Adaptor> INVTYPEMAP = new HashMap<Class<?>, Adaptor>();

    /**
     * This is the page size for synNodeb: each DAO query reads 10000 rows.
     */
    private static final int CONST_MILLION = 10000;

    static {
        INVTYPEMAP.put(Rnc.class, new RncAdaptor());
        INVTYPEMAP.put(RncInterface.class, new RncInterfaceAdaptor());
        // Constructing NodeBAdaptor queries the inventory for its subnet, and may create it, while
        // this class is still being initialised.
        INVTYPEMAP.put(NodeB.class, new NodeBAdaptor());
    }

    private InventoryAdaptor() {
    }

    /**
     * The adaptor is chosen from the first element only, so every element must be of that same
     * class. An empty or null list returns without calling the inventory.
     */
    public static void batchAdd(List<Object> objs) {
        if (CollectionUtils.isEmpty(objs)) {
            return;
        }
        Object obj = objs.get(0);
        Class<? extends Object> cls = obj.getClass();
        Adaptor adaptor = INVTYPEMAP.get(cls);
        List<Map<String, Object>> invs = new ArrayList<Map<String, Object>>(objs.size());
        for (Object o : objs) {
            Map<String, Object> map = adaptor.convertObj2Map(o);
            invs.add(map);
        }
        String resType = adaptor.getResType();
        SqmInvUtils.addGpInvForSQM(resType, invs);
        LOGGER.info("add successfully.");
    }

    public static void add(Object obj) {
        Class<? extends Object> cls = obj.getClass();
        Adaptor adaptor = INVTYPEMAP.get(cls);
        Map<String, Object> map = adaptor.convertObj2Map(obj);
        String resType = adaptor.getResType();
        // The single map is wrapped in a one-element list so that single adds use the same batch
        // inventory call.
        SqmInvUtils.addGpInvForSQM(resType, Arrays.asList(map));
        LOGGER.info("add successfully.");
    }

    public static void batchUpdate(List<Object> objs) {
        if (CollectionUtils.isEmpty(objs)) {
            return;
        }
        Object obj = objs.get(0);
        Class<? extends Object> cls = obj.getClass();
        Adaptor adaptor = INVTYPEMAP.get(cls);
        String resType = adaptor.getResType();
        List<Map<String, Object>> invs = new ArrayList<Map<String, Object>>(objs.size());
        for (Object o : objs) {
            Map<String, Object> map = adaptor.convertObj2Map(o);
            invs.add(map);
        }
        // Updates use the common update utility rather than the SQM add path; the same rule that
        // all elements share one class applies here.
        CommonInvUtils.updateGpInv(resType, invs);
        LOGGER.info("update successfully.");
    }

    public static void update(Object obj) {
        Class<? extends Object> cls = obj.getClass();
        Adaptor adaptor = INVTYPEMAP.get(cls);
        String resType = adaptor.getResType();
        Map<String, Object> map = adaptor.convertObj2Map(obj);
        CommonInvUtils.updateGpInv(resType, Arrays.asList(map));
        LOGGER.info("update successfully.");
    }

    /**
     * The inventory key is resolved through the adaptor, and the device's IP links are removed
     * before the device itself.
     */
    public static void delete(Object obj) {
        Class<? extends Object> cls = obj.getClass();
        Adaptor adaptor = INVTYPEMAP.get(cls);
        String resType = adaptor.getResType();
        delete(resType, adaptor.getResId(obj));
    }

    private static void delete(String resType, String resId) {
        // If the UUID lookup failed, the device record is also left in place.
        if (!deleteIplink(resType, resId)) {
            return;
        }
        SqmInvUtils.deleteGpInvForSQM(resType, Arrays.asList(resId));
        LOGGER.info("delete successfully.");
    }

    private static boolean deleteIplink(String resType, String resInsId) {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        try {
            // IP links hold the device's inventory UUID, so the dsrcResID is translated first. If
            // that fails, no links are removed and false is returned, so the device is kept.
            paraMap.put("aEndDeviceID", SqmInvUtils.getUUIDbyDsrcResIDFromGp(resInsId, resType));
        } catch (ServiceException e) {
            LOGGER.error("get long id error", e);
            return false;
        }
        // Only dsrcResID is requested, and every link returned is deleted by that key in a single
        // batch call.
        List<Map<String, Object>> invs = SqmInvUtils.getGPInvForSQM("IPLink", DSRCRESID, paraMap);
        List<String> iplinkIds = new ArrayList<String>(10);
        for (Map<String, Object> map : invs) {
            String dsrcResID = map.get(DSRCRESID).toString();
            iplinkIds.add(dsrcResID);
        }
        // The delete call is skipped when the device has no links; true is still returned, so the
        // device itself is deleted.
        if (!iplinkIds.isEmpty()) {
            SqmInvUtils.deleteGpInvForSQM("IPLink", iplinkIds);
        }
        return true;
    }

    /**
     * cls selects the adaptor, so objs must hold instances of that class. objs must also be
     * modifiable, because matched entries are removed from it and, on return, it holds only the
     * objects that were added. Example: inventory {A:"a", B:"b"} and local [A named "x", C] leads
     * to an update of A, a delete of B and its links, and an add of C.
     */
    public static void synall(List<?> objs, Class<?> cls) {
        Adaptor adaptor = INVTYPEMAP.get(cls);
        String resType = adaptor.getResType();
        List<Map<String, Object>> invs = SqmInvUtils.getGPInvForSQM(resType, "dsrcResID,showName", null);
        Map<String, String> dsrcResIDAndNameMap = new HashMap<String, String>();
        for (Map<String, Object> map : invs) {
            dsrcResIDAndNameMap.put((String) map.get(DSRCRESID), (String) map.get("showName"));
        }
        // Each match is removed from the map, so after this loop the map holds only keys that the
        // local set lacks.
        for (Iterator<?> it = objs.iterator(); it.hasNext();) {
            Object obj = it.next();
            String invName = dsrcResIDAndNameMap.remove(adaptor.getResId(obj));
            if (invName != null) {
                if (!StringUtils.equals(invName, adaptor.getName(obj))) {
                    update(obj);
                }
                it.remove();
            }
        }
        // The keys left at this point exist only in the inventory.
        for (String dsrcResID : dsrcResIDAndNameMap.keySet()) {
            delete(resType, dsrcResID);
        }
        LOGGER.info("Deleted objs local does not has successfully.");
        for (Object obj : objs) {
            add(obj);
        }
        LOGGER.info("Add objs that inventory does not has successfully.");
    }

    /**
     * Runs the same reconciliation as synall for NodeB, but reads the local rows from dao in pages
     * ordered by id instead of taking them as an argument.
     */
    public static void synNodeb(GenericDao dao) {
        Adaptor adaptor = INVTYPEMAP.get(NodeB.class);
        String resType = adaptor.getResType();
        List<Map<String, Object>> invs = SqmInvUtils.getGPInvForSQM(resType, "dsrcResID,showName", null);
        Map<String, String> dsrcResIDAndNameMap = new HashMap<String, String>();
        for (Map<String, Object> map : invs) {
            dsrcResIDAndNameMap.put((String) map.get(DSRCRESID), (String) map.get("showName"));
        }
        LOGGER.error("Nodeb invs size {}", invs.size());
        int nodebCount = (int) dao.count(NodeB.class);
        LOGGER.error("nodebCount {}", nodebCount);
        // Example: 25000 rows give offsets 0, 10000 and 20000, which is three queries. The
        // unmatched rows of each page are added before the next page is read.
        for (int i = 0; i < nodebCount; i += CONST_MILLION) {
            List<NodeB> temp = dao.findByCriteria(NodeB.class, i, CONST_MILLION, Order.asc("id"));
            for (Iterator<?> it = temp.iterator(); it.hasNext();) {
                Object obj = it.next();
                String invName = dsrcResIDAndNameMap.remove(adaptor.getResId(obj));
                if (invName != null) {
                    if (!StringUtils.equals(invName, adaptor.getName(obj))) {
                        update(obj);
                    }
                    it.remove();
                }
            }
            for (Object obj : temp) {
                add(obj);
            }
        }
        // Deletes wait until every page has been matched; deleting after each page would remove
        // inventory entries whose rows sit in a later page.
        for (String dsrcResID : dsrcResIDAndNameMap.keySet()) {
            delete(resType, dsrcResID);
        }
        LOGGER.info("Deleted objs local does not has successfully.");
    }
}
