/*
 * Manages RNC, RNC interface and NodeB records. It validates input, enforces a cap on each record
 * type, writes through a generic DAO or MyBatis mappers, and queues inventory add, update and
 * delete work on an executor created with a pool size of 1. NodeB adds and deletes also check and
 * adjust a resource license in hundredths of a unit per NodeB, then push the new consumed total to
 * a REST license endpoint. Most write paths raise a shared change flag under a lock, and
 * ifChangeThenRest reads and clears it so a poller sees each batch of changes once. Query methods
 * fill a Page with a total count and the rows of the current page.
 */
package com.syberel.srv.ipran.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.ipran.Priority;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.huawei.sqm.platform.SQLPrinter;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.util.LicenseUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.ThrowSqmExceptionUtils;
import com.syberel.srv.ipran.error.IpranErrorInfo;
import com.syberel.srv.ipran.inf.IIPRanOperateService;
import com.syberel.srv.ipran.inventory.InventoryAdaptor;
import com.syberel.srv.ipran.mapper.NodebMapper;
import com.syberel.srv.ipran.mapper.RncIFMapper;
import com.syberel.srv.ipran.mapper.RncMapper;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * operater ip ran service
 */
public class IPRanOperateService implements IIPRanOperateService {
    private static final String IPADDR = "ipAddr";

    private static final String SQL = "sql:";

    private static final String RESOURCE_LICENSE_KEY = "NCEBSTrafficSupprPer100BS";

    private static final String SALE_LICENSE_KEY = "NSSSIPMGER848";

    /**
     * One NodeB costs one hundredth of a license unit. For example, a batch of 5 NodeBs gives 5 /
     * 100.0 = 0.05.
     */
    private static final double ONE_HUNDRED_EQUIVALENT = 100.0;

    /**
     * Set as the message on every result of a NodeB add that the license check rejects.
     */
    private static final String EXCEED_LICENSE_LIMIT = "exceed_license_limit";

    private static final Logger LOGGER = LoggerFactory.getLogger(IPRanOperateService.class);

    // NodeB名称: 字母、数字、中文及部分符号, 最长255
    private static final String LETTER_NUMBER_STRING_REGEX =
            "^[\\u002d\\u005b\\u005d\\u0023\\u300a\\u300b\\u03bb"
                    + "\\u0020\\u002e-\\u002e\\u0030-\\u0039\\u0041-\\u005A\\u005F\\u0061-\\u007A\\u4E00-\\u9FA5:]{0,255}$";

    private static final String IP_REGEX =
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                    + "(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d"
                    + "|\\d)$";

    /**
     * Used with String.matches, so the whole name must be 1 to 32 characters from the listed set;
     * an empty name fails.
     */
    private static final String RNC_NAME_REGEX = "[\\u4e00-\\u9fa5a-zA-Z0-9\\-/._\\[\\]#《》λ+ ]{1,32}$";

    /**
     * Checked after spaces are stripped, so it allows up to 100 letters, digits and ()/._-
     * characters.
     */
    private static final String NAME_REGEX = "[A-Za-z0-9()/._-]{0,100}";

    /**
     * The sale and base license item keys are appended to this path as /sale/base to form the PUT
     * target.
     */
    private static final String LICENSE_URL = "/rest/plat/license/v1/sales/";

    private static final String SBOMVALUE = "sbomvalue";

    /**
     * Every inventory call (add, batch add, batch update, delete) is submitted here, so these
     * calls run off the request thread and their failures do not reach the caller.
     */
    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(1, "inventory thread pool");

    @Autowired
    private GenericDao dao;

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Default caps. The setters below can override them. addRnc, addRncInterface and addNodeB
     * reject when the current count is already at the cap, and addNodeBs rejects when the count
     * plus the batch size would pass it.
     */
    private int maxRncSize = 1000;

    private int maxRncInterfaceSize = 100000;

    private int maxNodeBSize = 100000;

    /**
     * Guards isChange, so a set by a writer and a test-and-clear by the poller cannot interleave.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Starts true, so the first call to ifChangeThenRest reports a change even before any write.
     */
    private boolean isChange = true;

    /**
     * A null or empty address counts as valid, because these IP fields are optional; only a
     * non-empty value is matched against IP_REGEX.
     */
    private static boolean checkIpv4AddressValid(String ipAddress)  {
        if (StringUtils.isEmpty(ipAddress)) {
            return true;
        }

        return ipAddress.matches(IP_REGEX);
    }

    /**
     * Called after each successful write that should be seen by ifChangeThenRest.
     */
    private void setChange()  {
        lock.lock();
        isChange = true;
        lock.unlock();
    }

    // 返回是否有变更, 并清除变更标记
    public boolean ifChangeThenRest() {
        // Read and clear happen under the same lock, so a change raised between them cannot be
        // lost; it is either returned now or kept for the next call.
        lock.lock();
        boolean rst = isChange;
        if (isChange) {
            isChange = false;
        }
        lock.unlock();
        return rst;
    }

    @Override
  public OperationResult addRnc(Rnc rnc)  {
        OperationResult result = new OperationResult();
        result.setSuccess(true);

        // A name that fails the pattern and a name that already exists both raise the same error
        // key.
        if (!rnc.getName().matches(RNC_NAME_REGEX)) {
            LOGGER.info("This rnc name {} is illegal", rnc.getName());
            throw new SqmException("0000", IpranErrorInfo.getRncNameException());
        }

        List<Rnc> rncs = dao.findByCriteria(Rnc.class, Restrictions.equal("name", rnc.getName()));
        if (!CollectionUtils.isEmpty(rncs)) {
            LOGGER.info("This rnc {} exsit", rnc.getName());
            throw new SqmException("0000", IpranErrorInfo.getRncNameException());
        }

        // The cap is checked against all stored RNCs before the insert; with maxRncSize 1000 and
        // 1000 rows stored, the add is refused.
        long count = dao.count(Rnc.class);
        if (count >= maxRncSize) {
            LOGGER.info("Rnc rearch max. {}, {}", rnc.getName(), maxRncSize);
            throw new SqmException("0000", "ipran.rnc.rearch_max");
        }
        // The row is saved first, and the inventory sync is then queued asynchronously with a
        // one-element list.
        dao.persist(rnc);

        List<Object> rncObjs = new ArrayList<>(1);
        rncObjs.add(rnc);
        addInv(rncObjs);

        LOGGER.info("This rnc {} save successfully.", rnc.getName());
        return result;
    }

    @Override
    public OperationResult addRncInterface(RncInterface rncIf)  {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);
        // An interface counts as a duplicate only when both IP and mask match an existing row, so
        // the same IP with a different mask is allowed.
        List<Criterion> list = Arrays.asList(Restrictions.equal(IPADDR, rncIf.getIpAddr().getIp()),
                Restrictions.equal("ipAddrMask", rncIf.getIpAddr().getMask()));
        List<RncInterface> ifs = mapper.findByCriterion(list);

        if(!CollectionUtils.isEmpty(ifs)) {
            LOGGER.info("This rnc {} exsit", rncIf.getName());
            throw new SqmException("0000", IpranErrorInfo.getRncIfException());
        }
        // Links the interface to its RNC by id before the insert. The RNC is looked up, not
        // checked, here.
        Rnc rnc = dao.findById(Rnc.class, rncIf.getRncId());
        rncIf.setRnc(rnc);
        // A fresh Page has no query parameters, so this counts every interface row.
        long count = mapper.count(new Page());
        if (count >= maxRncInterfaceSize) {
            LOGGER.info("RncInterface rearch max. {}, {}", rncIf.getName(), maxRncInterfaceSize);
            throw new SqmException("0000", "ipran.rncIf.rearch_max");
        }

        // Logs the SQL the insert will run, rendered from the mapper statement with this interface
        // as the parameter.
        LOGGER.info("{} is {}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.RncIFMapper.insert", rncIf));
        mapper.insert(rncIf);

        List<Object> rncIfObjs = new ArrayList<>(1);
        rncIfObjs.add(rncIf);
        addInv(rncIfObjs);

        LOGGER.info("This rncIf {} save successfully.", rncIf.getName());
        setChange();
        return result;
    }

    /**
     * Builds one success result per input in input order, so results.get(i) always matches the
     * i-th NodeB passed in. Duplicate IPs stop the batch before the cap and license checks.
     */
    public List<OperationResult> addNodeBs(List<NodeB> nodeBs)  {
        List<OperationResult> results = new ArrayList<>(nodeBs.size());
        List<String> ips = new ArrayList<>(nodeBs.size());
        for (NodeB n : nodeBs) {
            ips.add(n.getIpAddr());
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            results.add(result);
        }

        // Looks up, in one query, every stored NodeB whose IP appears in the batch.
        List<NodeB> nodeBsInDB = dao.findByCriteria(NodeB.class, Restrictions.inCriterion(IPADDR, ips));

        removeDepeatNodeB(nodeBsInDB, nodeBs, results);

        long count = dao.count(NodeB.class);
        // Batch-aware cap. With a cap of 100000 and 99998 rows stored, a batch of 3 gives 100001
        // and is refused, while a batch of 2 is allowed.
        if (count + nodeBs.size() > maxNodeBSize) {
            LOGGER.info("NodeB rearch max. {}, {}", nodeBs, maxNodeBSize);
            throw new SqmException("0000", "ipran.nodeb.rearch_max");
        }

        double num = nodeBs.size() / ONE_HUNDRED_EQUIVALENT;
        // If the license cannot cover the whole batch, nothing is inserted and every result is
        // turned into a failure carrying EXCEED_LICENSE_LIMIT.
        if (!canConsumeLicense(num)) {
            results.forEach(elem -> {
                elem.setSuccess(false);
                elem.setMsg(EXCEED_LICENSE_LIMIT);
            });
            return results;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("list", nodeBs);
        LOGGER.info("{}{}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.NodebMapper.insert", param));
        // Inserts the whole list in one mapper call. The logged SQL above uses the same list
        // wrapped under the key list.
        myBatisDao.getMapper(NodebMapper.class).insert(nodeBs);
        setChange();
        // Consumption happens after the insert. Its status is only logged, and a failed push of
        // the sale value is caught and logged, so neither undoes the insert.
        boolean status = LicenseUtils.consume(RESOURCE_LICENSE_KEY, num);
        try {
            setLicenseItemValueWithoutCheck(SALE_LICENSE_KEY, RESOURCE_LICENSE_KEY, getValueNow());
        } catch (ServiceException e) {
            LOGGER.error("consume the nodeb sale num {} status failed", num);
        }
        LOGGER.warn("consume the nodeb num {} status {}", num, status);
        return results;
    }

    @Override
    public OperationResult addNodeB(NodeB nodeB, String notSyn2Inv)  {
        // Checks for an existing NodeB with the same IP before validation, so a duplicate IP is
        // reported even if other fields are also invalid.
        List<NodeB> nodeBs = dao.findByCriteria(NodeB.class, Restrictions.equal(IPADDR, nodeB.getIpAddr()));

        if (!CollectionUtils.isEmpty(nodeBs)) {
            LOGGER.info("This nodeB {} exsit", nodeB.getName());
            throw new SqmException("0000", IpranErrorInfo.getNodebIpexception());
        }
        checkNodeb(nodeB);

        long count = dao.count(NodeB.class);
        if (count >= maxNodeBSize) {
            LOGGER.info("NodeB rearch max. {}, {}", nodeB.getName(), maxNodeBSize);
            throw new SqmException("0000", "ipran.nodeb.rearch_max");
        }
        // A single NodeB consumes 0.01 of a license unit, the same rate addNodeBs gets from size /
        // 100.
        double num = 0.01;
        // A license refusal returns a failed result instead of throwing, unlike the duplicate and
        // cap checks above.
        if (!canConsumeLicense(num)) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMsg(EXCEED_LICENSE_LIMIT);
            return result;
        }

        NodebMapper mapper = myBatisDao.getMapper(NodebMapper.class);
        LOGGER.info("{}{}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.NodebMapper.insertOne", nodeB));
        mapper.insertOne(nodeB);

        LOGGER.info("This nodeB {} save successfully.", nodeB.getName());

        if (notSyn2Inv == null) {
            executor.execute(() -> InventoryAdaptor.add(nodeB));
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        setChange();
        // As in addNodeBs, license consumption and the sale-value push run after the insert and
        // only log on failure.
        boolean status = LicenseUtils.consume(RESOURCE_LICENSE_KEY, num);
        try {
            setLicenseItemValueWithoutCheck(SALE_LICENSE_KEY, RESOURCE_LICENSE_KEY, getValueNow());
        } catch (ServiceException e) {
            LOGGER.error("consume the nodeb sale num {} status failed", num);
        }
        LOGGER.warn("consume the nodeb num {} status {}", num, status);
        return result;
    }

    /**
     * Compares each candidate with the stored rows by IP. On a match it marks the result at the
     * same input position as failed, names the IP in the message and removes the NodeB from the
     * caller's list, then throws once all candidates are checked. When nothing matches, the method
     * returns and the lists are left unchanged.
     */
    private void removeDepeatNodeB(List<NodeB> nodeBsInDB, List<NodeB> nodeBs, List<OperationResult> results) {
        if (!CollectionUtils.isEmpty(nodeBsInDB)) {
            // index counts positions in the original list, including removed entries, so it stays
            // aligned with results even though the iterator shrinks nodeBs.
            int index = 0;
            Iterator<NodeB> it = nodeBs.iterator();
            for (; it.hasNext();) {
                NodeB n = it.next();
                for (NodeB d : nodeBsInDB) {
                    if (!StringUtils.equals(n.getIpAddr(), d.getIpAddr())) {
                        continue;
                    }
                    OperationResult result = results.get(index);
                    result.setSuccess(false);
                    result.setMsg(String.format(Locale.ENGLISH, "This nodeB %s exsit",
                            d.getIpAddr()));
                    it.remove();
                    break;
                }
                index++;
            }
            LOGGER.info("This nodeB {} exsit", nodeBsInDB);
            throw new SqmException("0000", IpranErrorInfo.getNodebIpexception());
        }
    }

    /**
     * Returns the consumed value recorded for the resource license item, or 0 when there is no
     * license data or no entry for that item.
     */
    private double getValueNow() {
        Map resourceLicense = LicenseUtils.queryResourceLicense();
        if (resourceLicense == null) {
            return 0D;
        }

        Map twampLicense = (Map) resourceLicense.getOrDefault(RESOURCE_LICENSE_KEY, Collections.emptyMap());
        return (double) twampLicense.getOrDefault("value", 0D);
    }

    /**
     * Allows the request when no license data or no entry for the item is returned. Otherwise it
     * needs limit minus value to be at least num: with limit 10 and value 9.98, 3 NodeBs (0.03)
     * are refused and 2 (0.02) fit exactly.
     */
    private boolean canConsumeLicense(double num) {
        Map<?, ?> resourceLicense = LicenseUtils.queryResourceLicense();
        if (resourceLicense == null) {
            return true;
        }

        Map<Object, Object> twampLicense = SQMCastUtils.castObject(resourceLicense.get(RESOURCE_LICENSE_KEY));
        if (twampLicense == null) {
            return true;
        }
        return (int) twampLicense.get("limit") - (double) twampLicense.get("value") >= num;
    }

    @Override
    public Page getRncInterfaceList(Page page, long rncId)  {
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);
        // Only a positive rncId narrows the list to one RNC's interfaces; 0 or less lists them
        // all.
        if (rncId > 0) {
            page.getQryParaMap().put("rncId", String.valueOf(rncId));
        }
        // The count and the row select use the same Page filters, so the total matches the rows
        // the page browses.
        page.setRecordSum(mapper.count(page));
        page.setCurPageViewList(mapper.selectASMap(page));
        // Query parameters and sort are cleared after use, so they are not sent back in the
        // returned Page.
        page.setQryParaMap(null);
        page.setSort(null);
        return page;
    }

    /**
     * Deletion from inventory is queued and runs later on the executor, so the second log line is
     * written when the task is submitted.
     */
    private void deleteFromInv(List<?> objs)  {
        executor.execute(() -> {
            for (Object o : objs) {
                InventoryAdaptor.delete(o);
            }
            LOGGER.info("deleteFromInv successfully.");
        });
        LOGGER.info("deleteFromInv successfully.");
    }

    @Override
    public Page getAllInterface(Page page)  {
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);

        // Returns every interface in the page's view list, regardless of the page's paging or
        // filter fields.
        List<RncInterface> ifs = mapper.findAll();
        page.setCurPageViewList(ifs);

        return page;
    }

  @Override
    public RncInterface getInterfaceById(long id)  {
        List<Criterion> list = Collections.singletonList(Restrictions.equal("id", id));
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);
        List<RncInterface> rncIf = mapper.findByCriterion(list);
        // Returns null when no interface has this id.
        return CollectionUtils.isEmpty(rncIf) ? null : rncIf.get(0);
    }

    @Override
    public OperationResult updateNodeB(NodeB nodeb, String notSyn2Inv)  {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        checkNodeb(nodeb);
        // The stored record supplies the old name and the monitor status that the update keeps.
        NodeB oldNodeB = dao.findById(NodeB.class, nodeb.getId());
        // A name change is handled as a delete of the old NodeB followed by a batch add of the new
        // one, which also runs the license release and consumption, before the row update below.
        if (!oldNodeB.getName().equals(nodeb.getName())) {
            List<NodeB> nodebs = new ArrayList<>();
            Long[] nodebIds = new Long[1];
            nodebIds[0] = oldNodeB.getId();
            this.batchDeleteNodeB(nodebIds);
            nodebs.add(nodeb);
            this.addNodeBs(nodebs);
        }
        // Keeps the stored monitor status, so an update request cannot change it.
        nodeb.setMonitorStatus(oldNodeB.getMonitorStatus());
        dao.updateById(nodeb);
        LOGGER.info("updateNodeB successfully.");

        if (notSyn2Inv == null) {
            // With the name unchanged, inventory is updated synchronously; after a rename the
            // NodeB is added to inventory asynchronously instead.
            if (oldNodeB.getName().equals(nodeb.getName())) {
                InventoryAdaptor.update(nodeb);
            } else {
                executor.execute(() -> InventoryAdaptor.add(nodeb));
            }
        }
        setChange();
        return result;
    }

    @Override
    public void updateRnc(Rnc rnc)  {
        // Writes the RNC as given; this does not raise the change flag or sync inventory.
        dao.updateById(rnc);
        LOGGER.info("updateRnc successfully.");
    }

    @Override
    public void updateRncInterface(RncInterface rncInf)  {
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);

        LOGGER.info("{},{}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.RncIFMapper.updateById", rncInf));
        mapper.updateById(rncInf);
        LOGGER.info("updateRncInterface successfully.");
        setChange();
    }


    @Override
    public Page getRncList(Page page)  {
        RncMapper mapper = myBatisDao.getMapper(RncMapper.class);
        LOGGER.info("{},{}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.RncMapper.select", page));
        // The count comes first so the total reflects all matching rows, not just the page slice.
        page.setRecordSum(mapper.count(page));
        page.setCurPageViewList(mapper.select(page));
        page.setQryParaMap(null);
        page.setSort(null);
        return page;
    }

    @Override
    public Page getNodeBList(Page page)  {
        NodebMapper mapper = myBatisDao.getMapper(NodebMapper.class);
        LOGGER.info("{},{}", SQL, SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(),
                        "com.syberel.srv.ipran.mapper.NodebMapper.select", page));
        page.setRecordSum(mapper.count(page));

        List<NodeB> nodeBList = mapper.select(page);
        // Converts the mapper entities into the service model NodeB type through a JSON round trip
        // with a List of that type.
        List<com.syberel.sqmipranservice.model.NodeB> list = JsonUtil.fromJson(JsonUtil.toJson(nodeBList),
                "{0}<{1}>", List.class, com.syberel.sqmipranservice.model.NodeB.class);
        page.setCurPageViewList(list);
        return page;
    }

  @Override
    public void batchDeleteRnc(Long[] idList)  {
        // Loads the RNC entities first so their inventory deletion can be queued before the rows
        // are removed.
        List<Rnc> rncs = dao.findByCriteria(Rnc.class, Restrictions.inCriterion("id", Arrays.asList(idList)));
        deleteFromInv(rncs);
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);
        // Removes the child interfaces of these RNCs before the RNC rows themselves. If there are
        // no interfaces, the call returns at once because of the empty-array check.
        List<Long> rncIfIds = mapper.findIdByRncId(idList);
        batchDeleteRncInf(rncIfIds.toArray(new Long[0]));
        RncMapper rncMapper = myBatisDao.getMapper(RncMapper.class);
        rncMapper.deleteByIds(idList);
        LOGGER.info("batchDeleteRnc successfully.");
        setChange();
    }

  @Override
    public String batchDeleteNodeB(Long[] ids)  {
        // A negative amount releases license units: deleting 4 NodeBs gives -0.04.
        double num = -ids.length / ONE_HUNDRED_EQUIVALENT;
        if (!canConsumeLicense(num)) {
            LOGGER.error("consume license error when delete nodeb!");
            // When the check refuses, nothing is deleted and an empty JSON list is returned.
            return JsonUtil.toJson(new ArrayList<>(1));
        }

        List<NodeB> nodeBs = dao.findByCriteria(NodeB.class, Restrictions.inCriterion("id",
                Arrays.asList(ids)));
        Map<String, Integer> nodebInfCount = new HashMap<>();
        for (NodeB n : nodeBs) {
            if (nodebInfCount.containsKey(n.getName())) {
                nodebInfCount.put(n.getName(), nodebInfCount.get(n.getName()) + 1);
                continue;
            }
            nodebInfCount.put(n.getName(), 1);
        }

        deleteFromInv(nodeBs);
        NodebMapper mapper = myBatisDao.getMapper(NodebMapper.class);
        // Deletes the NodeB rows and then their interface relations by the same ids.
        mapper.deleteByIds(ids);
        RncIFMapper rncinfMapper = myBatisDao.getMapper(RncIFMapper.class);
        rncinfMapper.delRelationByNodebIds(ids);
        LOGGER.info("batchDeleteNodeB successfully.");
        // Applies the negative amount to the license, then pushes the new consumed total as the
        // sale value; a failed push is only logged.
        boolean status = LicenseUtils.consume(RESOURCE_LICENSE_KEY, num);
        try {
            setLicenseItemValueWithoutCheck(SALE_LICENSE_KEY, RESOURCE_LICENSE_KEY, getValueNow());
        } catch (ServiceException e) {
            LOGGER.error("consume the nodeb sale num {} status failed", num);
        }
        LOGGER.warn("consume the nodeb num {} status {}", num, status);
        setChange();
        // Returns the deleted NodeBs as loaded before deletion, serialized to JSON.
        return JsonUtil.toJson(nodeBs);
    }

  @Override
    public void batchDeleteRncInf(Long[] ids)  {
        // ArrayUtils.isEmpty is true for both null and a zero-length array, so either is a no-op
        // with no change flag.
        if (ArrayUtils.isEmpty(ids)) {
            return;
        }
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);
        List<Criterion> list = Collections.singletonList(Restrictions.inCriterion("id", Arrays.asList(ids)));
        List<RncInterface> rncInterfaces = mapper.findByCriterion(list);
        deleteFromInv(rncInterfaces);

        // Deletes the interface rows and then their relation rows by the same ids.
        mapper.deleteByIds(ids);
        mapper.delRelationByRncInfIds(ids);
        LOGGER.info("batchDeleteRncInf successfully.");
        setChange();
    }

    @Override
    public NodeB getNodeBById(long id)  {
        return dao.findById(NodeB.class, id);
    }

    @Override
    public Priority getPriorityById(long id)  {
        return dao.findById(Priority.class, id);
    }

    @Override
    public RncInterface getIfByIp(String ipAddr)  {
        RncIFMapper mapper = myBatisDao.getMapper(RncIFMapper.class);

        List<Criterion> list = Collections.singletonList(Restrictions.equal(IPADDR, ipAddr));
        List<RncInterface> rncIfList = mapper.findByCriterion(list);
        // Several interfaces can share an IP with different masks; only the first returned is
        // used, and null means none.
        if (!CollectionUtils.isEmpty(rncIfList)) {
            return rncIfList.get(0);
        }
        return null;
    }

    @Override
    public void addInv(List<Object> invs) {
        // Hands the list straight to the executor task, so later changes to it by the caller are
        // seen by the task.
        executor.execute(() -> InventoryAdaptor.batchAdd(invs));
    }

    @Override
    public void updateInv(List<Object> nodebs) {
        executor.execute(() -> InventoryAdaptor.batchUpdate(nodebs));
    }

    /**
     * A null or empty name passes; otherwise spaces are removed before matching, so "GE 0/0/1" is
     * checked as "GE0/0/1".
     */
    private boolean checkIfName(String ifName)  {
        if (StringUtils.isEmpty(ifName)) {
            return true;
        }

        return ifName.replaceAll(" ", "").matches(NAME_REGEX);
    }

    /**
     * Checks run in a fixed order (name, control IP, CSG, RSG1, RSG2), and the first failure
     * throws, so only one error key is reported.
     */
    private void checkNodeb(NodeB nodeb)  {
        if (checkNodebName(nodeb)) {
            LOGGER.info("nodeB name is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.name.invalid");
        }


        if (!checkIpv4AddressValid(nodeb.getControIpAddr())) {
            LOGGER.info("nodeB ControlIP is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.controlip.invalid");
        }

        checkCsgForNodeb(nodeb);

        checkRsg1ForNodeb(nodeb);

        checkRsg2ForNodeb(nodeb);
    }

    /**
     * Returns true when the name is invalid, meaning it is non-empty and fails the pattern. An
     * empty name is accepted.
     */
    private boolean checkNodebName(NodeB nodeb) {
        return !StringUtils.isEmpty(nodeb.getName()) && !nodeb.getName().matches(LETTER_NUMBER_STRING_REGEX);
    }

    private void checkRsg2ForNodeb(NodeB nodeb)  {
        if (!checkIpv4AddressValid(nodeb.getRsg2Ip())) {
            LOGGER.info("nodeB RSG2IP is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.rsg2ip.invalid");
        }

        if (!checkIfName(nodeb.getRsg2IfName())) {
            LOGGER.info("nodeB RSG2IfName is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.rsg2ifname.invalid");
        }
    }

    private void checkRsg1ForNodeb(NodeB nodeb)  {
        if (!checkIpv4AddressValid(nodeb.getRsg1Ip())) {
            LOGGER.info("nodeB RSG1IP is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.rsg1ip.invalid");
        }

        if (!checkIfName(nodeb.getRsg1IfName())) {
            LOGGER.info("nodeB RSG1IfName is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.rsg1ifname.invalid");
        }
    }

    private void checkCsgForNodeb(NodeB nodeb)  {
        if (!checkIpv4AddressValid(nodeb.getCsgIp())) {
            LOGGER.info("nodeB CSGIP is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.csgip.invalid");
        }

        if (!checkIfName(nodeb.getCsgIfName())) {
            LOGGER.info("nodeB CSGIfName is  invalid");
            ThrowSqmExceptionUtils.throwSqmException("0000", "ipran.nodeb.csgifname.invalid");
        }
    }

    /**
     * Formats the value to four decimals, for example 1.5 becomes "1.5000", and sends it as JSON
     * in a PUT to LICENSE_URL + sale + "/" + base. Only a null response is treated as failure and
     * raises ServiceException; the response status is not checked.
     */
    private void setLicenseItemValueWithoutCheck(String saleLicenseItem, String baseLicenseItem, Double value)
            throws ServiceException {
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put(SBOMVALUE, String.format(Locale.ENGLISH, "%.4f", value));
        LOGGER.warn("valueMap:{}", JsonUtil.toJson(valueMap));
        restfulParametes.setRawData(JsonUtil.toJson(valueMap));
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        String urlString = LICENSE_URL + saleLicenseItem + '/' + baseLicenseItem;
        RestfulResponse response = RestfulProxy.put(urlString, restfulParametes);

        if (response == null) {
            throw new ServiceException("setLicenseItemValue error");
        }
    }

    /**
     * Overrides the RNC cap used by addRnc.
     */
    public void setMaxRncSize(int maxRncSize) {
        this.maxRncSize = maxRncSize;
    }

    public void setMaxRncInterfaceSize(int maxRncInterfaceSize) {
        this.maxRncInterfaceSize = maxRncInterfaceSize;
    }

    /**
     * Overrides the NodeB cap shared by addNodeB and addNodeBs.
     */
    public void setMaxNodeBSize(int maxNodeBSize) {
        this.maxNodeBSize = maxNodeBSize;
    }
}
