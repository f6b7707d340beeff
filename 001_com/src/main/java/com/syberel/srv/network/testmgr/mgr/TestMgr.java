/*
 * Abstract base for a per-type test manager: it turns request maps into `Test` and `TestExt`
 * objects, loads stored tests with their ext and source device, and hands them to `TestDeployer`.
 * It also restarts deployment or collection when a probe or NE collector comes online, answers
 * paged queries, and keeps VPN monitoring rows. The fields `testClass`, `extClass` and
 * `mapperClass` choose the entity and mapper that every query and reflective instantiation uses,
 * so they must be set through the setters before those methods run. Subclasses supply the create
 * and update hooks.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.test.EnumDataAcquisitionProtocol;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.DependencyCallback;
import com.huawei.sqm.platform.DependencyMicroServiceCheckService;
import com.huawei.sqm.platform.SQLPrinter;
import com.huawei.sqm.platform.deploy.EnumDeployType;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.probe.mgmt.ExternalProbe;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.util.NeInvUtils;
import com.syberel.app.network.adaptor.DataEmptyUtil;
import com.syberel.cbb.common.util.StringTools;
import com.syberel.srv.network.integrate.NECollectorMgr;
import com.syberel.srv.network.testdeployer.TestDeployer;
import com.syberel.srv.network.testmgr.dao.TestIdHolderMapper;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.dao.VpnMapper;
import com.syberel.srv.network.testmgr.vo.SrcDeviceVo;
import com.syberel.srv.network.testmgr.vo.TargetAddVo;
import com.syberel.srv.network.testmgr.vo.VpnTestVo;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * a class for test manager.
 *
 */
public abstract class TestMgr implements DependencyCallback {
    /**
     * the Logger of the this class.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(TestMgr.class);

    /**
     * the src device type.
     */
    private static final String SRC_DEVICE_TYPE = "srcDeviceType";

    /**
     * Sleep-and-retry budget in milliseconds: 259200000 / 3600000 = 72 hours, checked against the
     * time spent in `startTestsWhenNECollectorStart`.
     */
    private static final long TIMEOUT = 259200000;


    /**
     * the max datas number of every query.
     */
    private static final int MAX_ID_NUMS = 2000;

    /**
     * the TestDeployer instance.
     */
    @Autowired
    @Lazy
    protected TestDeployer testDeployer;

    /**
     * the GenericDao instance.
     */
    @Autowired
    protected GenericDao dao;

    /**
     * MybatisDao.
     */
    @Autowired
    protected MyBatisDao myBatisDao;

    /**
     * max test nums.
     */
    protected long quota = 100000L;

    /**
     * mapper class.
     */
    protected Class<? extends TestMapper> mapperClass;

    /**
     * testClass.
     */
    protected Class<? extends Test> testClass;

    /**
     * testExtClass.
     */
    protected Class<? extends TestExt> extClass;

    /**
     * Decides whether a TWAMP test belongs to a given collector and starts its collection.
     */
    @Autowired
    @Lazy
    private NECollectorMgr neCollectorMgr;

    /**
     * Registers this bean's `callback` for the database dependency check in `ini`.
     */
    @Autowired
    private DependencyMicroServiceCheckService dependencyMicroServiceCheckService;

    /**
     * Copies SNMP parameters from inventory onto `ne`. The inventory system IP is used only when
     * `ne` has none or an empty one. When inventory returns null, `ne` is left as it is.
     */
    private static void fillSnmpPara2Ne(NetworkElement ne, String neId) {
        NetworkElement tmp = NeInvUtils.getNeAndSnmpPara(neId, !JudgeSceneUtil.isSuper());
        if (tmp != null) {
            ne.setSnmpProtocolPara(tmp.getSnmpProtocolPara());
            if (ne.getSystemIp() == null || StringUtils.isEmpty(ne.getSystemIp().getIp())) {
                LOGGER.warn("systemIp is empty,try to get systemIp from ne");
                ne.setSystemIp(tmp.getSystemIp());
            }
        }
    }

    /**
     * Runs after injection. A `ServiceException` is only logged, which leaves `callback`
     * unregistered for the check.
     */
    @PostConstruct
    public void ini() {
        try {
            dependencyMicroServiceCheckService.addCheckUrl("mysql-dependency", this);
        } catch (ServiceException e) {
            LOGGER.error("add Check URL Failed", e);
        }

    }

    @Override
    public boolean callback(String checkUrl) throws ServiceException {

        // Restarts ID allocation after the first id returned for this test class. For example, a
        // result of [57] sets the auto-increment to 58, and an empty or null result sets it to 1.
        // It needs `testClass` to be set already.
        TestIdHolderMapper mapper = myBatisDao.getMapper(TestIdHolderMapper.class);
        List<Long> testIds = mapper.getTestId(getTestClass().getSimpleName());
        long startTestId = 1;
        if (!CollectionUtils.isEmpty(testIds)) {
            startTestId = testIds.get(0) + 1;
        }

        mapper.setAutoIncrement(getTestClass().getSimpleName(), startTestId);
        return true;
    }

    /**
     *
     * @param testId testId
     * @return Map
     */

    public Map<String, Object> getTestInfo(long testId) {
        //根据不同的testclass和extclass去查
        Test test = dao.findById(getTestClass(), testId);
        // Both rows must exist. When either is missing the method returns null rather than an
        // empty map.
        TestExt ext = dao.findById(getExtClass(), testId);
        if (test == null || ext == null) {
            return null;
        }

        Map<String, Object> retMap = new HashMap<String, Object>();
        try {
            // `describe` turns every readable property into a string. Ext values are added last,
            // so a key present in both beans takes the ext's value. On a reflection error, neither
            // map reaches `retMap`, so the result is an empty map.
            Map<String, String> map = BeanUtils.describe(test);
            map.putAll(BeanUtils.describe(ext));
            retMap.putAll(map);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            LOGGER.error("getTestInfo error!", e);
        }
        return retMap;
    }

    /**
     * get the Test instance.
     *
     * @param srcDevice originator
     * @param targetAdd target
     * @return Test
     */

    public Test createTest(SrcDeviceVo srcDevice, TargetAddVo targetAdd) {
        Test test;
        try {
            // Needs a public no-arg constructor on `testClass`. On failure the error is logged and
            // null is returned.
            test = testClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error("{} newInstance error", testClass, e);
            return null;
        }

        Device sDevice = srcDevice.getSrcDevice();
        // A newly built test starts as RUNNING.
        test.setTestStatus(EnumTestStatus.RUNNING);
        test.setSrcDevice(sDevice);
        // Only `ExternalProbe` (typed NEU200) and `NetworkElement` (typed NE) set the source id
        // and type. Any other `Device` leaves both unset.
        if (sDevice instanceof ExternalProbe) {
            test.setSrcDeviceId(((ExternalProbe) sDevice).getProbeId());
            test.setSrcDeviceType(EnumProbeClass.NEU200);
        }

        if (sDevice instanceof NetworkElement) {
            test.setSrcDeviceId(((NetworkElement) sDevice).getUuid());
            test.setSrcDeviceType(EnumProbeClass.NE);
        }
        // Name, addresses, interface and VRF are copied whatever the device type.
        test.setSrcDeviceName(sDevice.getName());
        test.setSourceAddress(srcDevice.getSourceAddress());
        test.setSrcDeviceIFName(srcDevice.getSrcDeviceIFName());
        test.setVrfName(srcDevice.getVrfName());
        test.setTargetAddress(targetAdd.getTargetAddress());
        test.setTargetName(targetAdd.getTargetName());

        return test;
    }

    /**
     * get the TestExt instance.
     *
     * @param testExtMap testExt
     * @param tstExt existing ext to fill, or null to create a new one
     * @return TestExt
     */

    public TestExt createTestExt(Map<String, String> testExtMap, TestExt tstExt) {
        TestExt ext;
        // When an existing ext is given it is filled in place and returned. Otherwise a new
        // `extClass` instance is made, and null is returned if that fails.
        if (tstExt != null) {
            ext = tstExt;
        } else {
            try {
                ext = extClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.error("{} newInstance error", testClass, e);
                return null;
            }
        }
        setTestExt(ext, testExtMap);
        return ext;
    }

    /**
     * special process of Create process.
     *
     * @param test test
     * @param ext  ext
     * @param targetAdd target
     */

    public abstract void specialProcessForCreate(Test test, TestExt ext, TargetAddVo targetAdd);


    /**
     * special process of Update process.
     *
     * @param test test
     * @param ext  ext
     */

    public abstract void specialProcessForUpdate(Test test, TestExt ext);

    /**
     * get the SrcDeviceVo list.
     *
     * @param srcDevices the srcDevice list
     * @return src device list
     */

    public List<SrcDeviceVo> getSrcDeviceVoList(List<Map<String, String>> srcDevices) {
        // Each VO is added before it is filled, so an entry that stops at the `continue` still
        // appears as an empty VO in the result.
        List<SrcDeviceVo> srcDeviceVos = new ArrayList<>(srcDevices.size());
        for (Map<String, String> srcDevice : srcDevices) {
            SrcDeviceVo vo = new SrcDeviceVo();
            srcDeviceVos.add(vo);

            String productType = srcDevice.get("productType");
            Device sDevice = new NetworkElement();
            String srcDeviceId = srcDevice.get("srcDeviceId");

            // `getDevice` replaces the placeholder `NetworkElement`. It hands the placeholder back
            // only for device types it does not handle.
            sDevice = getDevice(srcDevice, productType, sDevice, srcDeviceId);
            if (sDevice == null) {
                continue;
            }

            sDevice.setName(srcDevice.get("srcDeviceName"));
            vo.setSrcDevice(sDevice);
            vo.setLinkServiceID(srcDevice.get("linkServiceID"));
            vo.setSrcDeviceId(srcDeviceId);
            vo.setSrcDeviceName(sDevice.getName());
            vo.setSrcDeviceIp(srcDevice.get("srcDeviceIP"));
            vo.setSourceAddress(srcDevice.get("sourceAddress"));
            // Both key spellings are accepted. "srcDeviceIFName" wins when it is non-empty;
            // otherwise "srcDeviceIfName" is used, even if that is null.
            if (!StringUtils.isEmpty(srcDevice.get("srcDeviceIFName"))) {
                vo.setSrcDeviceIFName(srcDevice.get("srcDeviceIFName"));
            } else {
                vo.setSrcDeviceIFName(srcDevice.get("srcDeviceIfName"));
            }

            vo.setVrfName(srcDevice.get("vrfName"));
            vo.setL3LinkId(srcDevice.get("l3LinkId"));
            vo.setNickName(srcDevice.get("nickName"));
            vo.setTwampName(srcDevice.get("twampName"));
            vo.setSrcDeviceIfId(srcDevice.get("srcDeviceIfId"));
            vo.setSimplestNorthTestcaseId(srcDevice.get("simplestNorthTestcaseId"));
            String srcDeviceIfIndex = srcDevice.get("srcDeviceIfIndex");

            // A missing or "0" interface index becomes "-1". For example, "0" gives "-1", while
            // "12" stays "12".
            vo.setIfIndex((srcDeviceIfIndex == null || "0".equals(srcDeviceIfIndex)) ? "-1" : srcDeviceIfIndex);
            String superTestId = DataEmptyUtil.notNull(srcDevice, "superTestId");
            // An empty value gives -1. A non-numeric value makes `Long.parseLong` throw
            // `NumberFormatException` out of this method.
            vo.setSuperTestId(StringUtils.isEmpty(superTestId) ? -1L : Long.parseLong(superTestId));
        }

        return srcDeviceVos;
    }

    /**
     * Builds the source device from `srcDeviceType`. NE and PTN both produce a `NetworkElement`,
     * NEU200 produces an `ExternalProbe` with only its probe id set, and any other constant
     * returns `deviceParam` unchanged.
     */
    private Device getDevice(Map<String, String> srcDevice, String productType, Device deviceParam, String srcDeviceId) {
        Device device = deviceParam;
        // `valueOf` throws when the type is null or not a constant name, which aborts the whole
        // list conversion.
        switch (EnumProbeClass.valueOf(srcDevice.get(SRC_DEVICE_TYPE))) {
            case NE:
            case PTN: {
                device = new NetworkElement();
                String systemIp = srcDevice.get("srcDeviceIP");
                ((NetworkElement)device).setSystemIp(new IPAddress(systemIp));
                ((NetworkElement)device).setUuid(srcDeviceId);
                // This runs after the system IP is set, so the inventory IP replaces it only when
                // the request gave no usable one.
                fillSnmpPara2Ne((NetworkElement)device, srcDeviceId);
                ((NetworkElement)device).setProductType(productType);
                ((NetworkElement)device).setOsVersion(srcDevice.get("osVersion"));
                ((NetworkElement)device).setProductVersion(srcDevice.get("productVersion"));
                break;
            }
            case NEU200: {
                device = new ExternalProbe();
                ((ExternalProbe)device).setProbeId(srcDeviceId);
                break;
            }
            default: {
                LOGGER.error("unsupport srcDeviceType {}", srcDevice.get(SRC_DEVICE_TYPE));
                break;
            }
        }
        return device;
    }

    /**
     * get the TargetAddVo list.
     *
     * @param targetAdds targetAdds
     * @return List of TargetAddVo
     */

    public List<TargetAddVo> getTargetAddVoList(List<Map<String, String>> targetAdds) {
        // Each map is copied onto a `TargetAddVo` by matching keys to bean setters. Unknown keys
        // are ignored.
        List<TargetAddVo> targetAddVos = new ArrayList<>(targetAdds.size());
        for (Map<String, String> targetAdd : targetAdds) {
            TargetAddVo vo = new TargetAddVo();
            targetAddVos.add(vo);
            fillMap2Obj(vo, targetAdd);
        }
        return targetAddVos;
    }

    private void setTestExt(TestExt tstExt, Map<String, String> testExt) {
        fillMap2Obj(tstExt, testExt);
    }

    /**
     * 一部分属性需要用sql方式进行batch insert.
     *
     * @param testExt testExt
     * @param tstExt tstExt
     * @return Map
     */

    public Map<String, Object> sqlBatch(Map<String, String> testExt, TestExt tstExt) {
        // Builds a parameter map for SQL batch insert. Values are converted to the forms the SQL
        // expects rather than the bean's Java types.
        Map<String, Object> param = new HashMap<>();
        for (Map.Entry<String, String> entry : testExt.entrySet()) {
            // Entries that `StringTools.isNullString` flags are left out of the parameters
            // altogether.
            if (StringTools.isNullString(entry.getValue())) {
                continue;
            }
            Field field;
            try {
                // `getDeclaredField` sees only fields declared on the concrete ext class, not
                // inherited ones. Keys without such a field are logged and skipped.
                field = tstExt.getClass().getDeclaredField(entry.getKey());
            } catch (NoSuchFieldException | SecurityException e) {
                LOGGER.error("get {} error", entry.getKey(), e);
                continue;
            }
            param.put(entry.getKey(), getFormatValue(entry, field));

        }
        return param;
    }

    private Object getFormatValue(Map.Entry<String, String> entry, Field field) {
        Type type = field.getGenericType();
        // Only primitive boolean fields become 1 or 0, so "true" gives 1 and any other text gives
        // 0. A `Boolean` wrapper field falls through as a plain string.
        if (type == boolean.class) {
            return (Boolean.valueOf(entry.getValue())) ? 1 : 0;
        }

        // A parameterized or other non-`Class` generic type counts as non-enum and passes through
        // as text.
        if (isNotEnum(type)) {
            return entry.getValue();
        }

        Enumerated enumerated = field.getAnnotation(Enumerated.class);
        // Enum fields without `@Enumerated(STRING)` are stored as ordinals, so the third
        // constant's name becomes 2. Fields with STRING keep the constant name. `valueOf` throws
        // when the text names no constant.
        if (isEnumValueNotString(enumerated)) {
            return Enum.valueOf((Class) type, entry.getValue()).ordinal();
        }

        return entry.getValue();

    }

    private boolean isEnumValueNotString(Enumerated enumerated) {
        return enumerated == null || enumerated.value() != EnumType.STRING;
    }

    private boolean isNotEnum(Type type) {
        return !(type instanceof Class) || !((Class) type).isEnum();
    }

    /**
     * Reflective copy from a string map onto any bean via Spring property descriptors. Keys
     * without a property, properties without a setter, and null or blank values are skipped, and
     * the remaining values are trimmed first.
     */
    private void fillMap2Obj(Object obj, Map<String, String> testExt) {
        for (Map.Entry<String, String> entry : testExt.entrySet()) {
            PropertyDescriptor pd = org.springframework.beans.BeanUtils.getPropertyDescriptor(obj.getClass(),
                entry.getKey());
            if (pd == null) {
                continue;
            }

            Method setter = pd.getWriteMethod();
            if (setter == null) {
                continue;
            }

            Class type = setter.getParameterTypes()[0];
            String text = entry.getValue();
            if (text == null) {
                continue;
            }
            text = text.trim();
            if (text.isEmpty()) {
                continue;
            }

            // Conversion errors from `getValue`, such as `NumberFormatException` or an unknown
            // enum name, are not caught here and leave the method.
            Object v = getValue(type, text);

            try {
                // Failures during the setter call are logged, and the loop moves on to the next
                // entry.
                setter.invoke(obj, v);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                LOGGER.error("invoke error", e);
            }
        }
    }

    /**
     * Converts trimmed text to the setter's parameter type. `int`/`Integer` go through `parseInt`,
     * primitive `long` through `Long.valueOf`, enums by constant name, and booleans through
     * `parseBoolean` (only "true", in any case, gives true). Every other type receives the string
     * itself.
     */
    private Object getValue(Class type, String text) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.valueOf(text);
        } else if (type.isEnum()) {
            return Enum.valueOf(type, text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else {
            return text;
        }
    }

    private List<Test> queryTestInfo(List<Long> idLst) {

        List<Test> res = new ArrayList<>(idLst.size());
        // Splits the ids into slices of `MAX_ID_NUMS`. For example, 4500 ids query positions
        // 0–2000, 2000–4000 and 4000–4500. The logged numbers are list positions, not test ids.
        for (int i = 0; i < idLst.size(); i += MAX_ID_NUMS) {
            List<Long> subIdLst;
            // The strict comparison sends the last full slice to the else branch. With exactly
            // 4000 ids, the second pass takes subList(2000, 4000) there, which gives the same
            // result.
            if (i + MAX_ID_NUMS < idLst.size()) {
                LOGGER.warn("query info of test with ID {} through {}", i, i + MAX_ID_NUMS);
                subIdLst = idLst.subList(i, i + MAX_ID_NUMS);
            } else {
                LOGGER.warn("query info of test with ID {} through {}", i, idLst.size());
                subIdLst = idLst.subList(i, idLst.size());
            }

            // One IN query per slice. The slices are views of `idLst`, so the list must not be
            // changed structurally while this runs.
            List<? extends Test> testList = dao.findByCriteria(testClass,
                Restrictions.inCriterion("id", subIdLst));

            res.addAll(testList);
        }

        return res;
    }

    /**
     * get testList.
     *
     * @param idLst the id list
     * @param deployType the type of Deployment
     * @return testList
     */

    public List<? extends Test> getTest(List<Long> idLst, EnumDeployType deployType) {
        List<Test> testList = this.queryTestInfo(idLst);

        if (testList.isEmpty()) {
            return Collections.emptyList();
        }

        if (deployType == EnumDeployType.START) {
            for (Test test : testList) {
                // load the ext only for NE tests and undeployed tests
                if (test.getSrcDeviceType() != EnumProbeClass.NE && test.getTestStatus() != EnumTestStatus.UNDEPLOYED) {
                    continue;
                }
                setExt2Test(test);
            }
        }
        // The source devices are filled for every test, whether or not its ext was loaded.
        fillSrcDevice(testList);

        return testList;
    }

    /**
     * get testList.
     *
     * @param qryMap the query map
     * @param deployType the type of Deployment
     * @return testList
     */

    public List<? extends Test> getTest(Map<String, String> qryMap, EnumDeployType deployType) {
        List<Criterion> allRestrictions = new ArrayList<>();
        Set<Map.Entry<String, String>> entrys = qryMap.entrySet();
        entrys.forEach(entry -> {
            String key = entry.getKey();
            // `senderType` is checked against `EnumSenderType` before being compared by name. An
            // unknown value throws `IllegalArgumentException`.
            if ("senderType".equals(key)) {
                allRestrictions.add(Restrictions.equal(key, EnumSenderType.valueOf(entry.getValue()).name()));
            } else if ("cycTpGroup".equals(key)) {
                // `cycTpGroup` is compared as an integer, so a non-numeric value throws
                // `NumberFormatException`.
                allRestrictions.add(Restrictions.equal(key, Integer.valueOf(entry.getValue())));
            } else if ("targetAddress".equals(key) && entry.getValue().startsWith("[")) {
                // value given as [value1,value2,...]
                String ipStr = entry.getValue();
                Collection<String> ips = Arrays.asList(ipStr.substring(1, ipStr.length() - 1).split(","));
                allRestrictions.add(Restrictions.inCriterion(key, ips));
            } else {
                // Every other key becomes a like criterion on the property of that name.
                allRestrictions.add(Restrictions.like(key, entry.getValue()));
            }
        });

        List<? extends Test> testList = dao.findByCriteria(testClass, allRestrictions.toArray(new Criterion[0]));
        if (testList == null || testList.isEmpty()) {
            return Collections.emptyList();
        }

        // Unlike the id-list overload, only UNDEPLOYED tests get their ext on START here, whatever
        // their source device type.
        if (deployType == EnumDeployType.START) {
            for (Test test : testList) {
                if (test.getTestStatus() == EnumTestStatus.UNDEPLOYED) {
                    setExt2Test(test);
                }
            }

        }

        fillSrcDevice(testList);

        return testList;
    }

    /**
     * fill SrcDevice.
     *
     * @param testList testList
     */

    public void fillSrcDevice(List<? extends Test> testList) {
        // NE ids go into a set, so a device shared by many tests is looked up once in a single
        // batched inventory call.
        Set<String> srcDeviceIdSet = new HashSet<>();
        for (Test t : testList) {
            if (t.getSrcDeviceType() == EnumProbeClass.NE) {
                srcDeviceIdSet.add(t.getSrcDeviceId());
            }
        }

        Map<String, Device> deviceMap = new HashMap<>();
        queryNe(srcDeviceIdSet, deviceMap);

        for (Test t : testList) {
            if (t.getSrcDeviceType() == EnumProbeClass.NE) {
                // An NE test whose id inventory did not return ends up with a null source device.
                t.setSrcDevice(deviceMap.get(t.getSrcDeviceId()));
                continue;
            }
            // Every non-NE test gets a fresh `ExternalProbe` carrying only the stored probe id.
            ExternalProbe srcDevice = new ExternalProbe();
            srcDevice.setProbeId(t.getSrcDeviceId());
            t.setSrcDevice(srcDevice);
        }
    }

    /**
     * Package-private. It makes one `findById` per test, and a missing ext row leaves `testExt`
     * null.
     */
    void setExt2Test(Test test) {
        TestExt ext = dao.findById(extClass, test.getId());
        test.setTestExt(ext);
    }

    private void queryNe(Set<String> srcDeviceIdSet, Map<String, Device> deviceMap) {
        // Keyed by UUID. If inventory returns the same UUID twice, the later element wins.
        List<NetworkElement> nes = NeInvUtils.getNeAndSnmpPara(srcDeviceIdSet, !JudgeSceneUtil.isSuper());
        for (NetworkElement ne : nes) {
            deviceMap.put(ne.getUuid(), ne);
        }
    }

    /**
     * do deployment.
     *
     * @param testList testList
     * @param deployType deployType
     */

    public void deploy(List<? extends Test> testList, EnumDeployType deployType) {
        // Delete types skip UNDEPLOYED tests, and the filtered list is passed on even when it is
        // empty. All other deploy types pass the list through unchanged.
        if (deployType == EnumDeployType.DELETE || deployType == EnumDeployType.STOPANDDELETE) {
            List<Test> deployedTests = new ArrayList<>();
            for (Test t : testList) {
                if (t.getTestStatus() != EnumTestStatus.UNDEPLOYED) {
                    deployedTests.add(t);
                }
            }

            testDeployer.deploy(deployedTests, deployType);

            return;
        }

        testDeployer.deploy(testList, deployType);
    }

    public void deployTestsWhenProbeOnLine(String probeId, EnumProbeClass probeClass) {
        // A single probe object, holding only the id, is shared as the source device of every
        // matching test.
        ExternalProbe probe = new ExternalProbe();
        probe.setProbeId(probeId);

        List<? extends Test> tests = dao.findByCriteria(testClass, Restrictions.equal("srcDeviceId", probeId));
        if (tests == null || tests.isEmpty()) {
            return;
        }

        Map<Long, Test> testMap = new HashMap<>();
        for (Test t : tests) {
            testMap.put(t.getId(), t);
        }

        // Exts are loaded in one IN query by the ids just found. Each id therefore maps back to a
        // test, and the `get` at the next step is not null.
        List<? extends TestExt> exts = dao.findByCriteria(extClass, Restrictions.inCriterion("id", testMap.keySet()));
        for (TestExt e : exts) {
            testMap.get(e.getId()).setTestExt(e);
        }

        List<Test> runningTests = new ArrayList<>();
        List<Test> stoppedTests = new ArrayList<>();
        // Only RUNNING tests are recreated and started, and only STOPPED tests are recreated
        // without starting. Tests in any other status are not deployed.
        for (Test t : tests) {
            t.setSrcDevice(probe);
            if (t.getTestStatus() == EnumTestStatus.RUNNING) {
                runningTests.add(t);
            } else if (t.getTestStatus() == EnumTestStatus.STOPPED) {
                stoppedTests.add(t);
            }
        }

        deploy(runningTests, EnumDeployType.CREATEANDSTART);
        deploy(stoppedTests, EnumDeployType.CREATE);
    }


    /**
     * change periodic test to ondemand test.
     * @param test  test
     * @param ext   test ext
     */
    public void changePeriodicTestTestToOndemand(Test test, TestExt ext) {
        // Here the conversion only logs. The method is public and non-final, so a subclass can
        // replace it.
        LOGGER.info("changePeriodicTestTestToOndemand");
    }

    /**
     * startTestsWhenNECollectorStart when nectro server start.
     *
     * @param collectorIndex collectorIndex
     */
    public void startTestsWhenNECollectorStart(int collectorIndex) {

        // Selects running, SNMP-collected TWAMP tests on NEs whose sender type is not THIRDPART.
        // `srcDeviceType`, `testStatus` and the protocol are compared as ordinals, and
        // `senderType` as a name.
        List<TwampTest> twampTestList = dao.findByCriteria(TwampTest.class,
            Restrictions.equal("srcDeviceType", EnumProbeClass.NE.ordinal()),
            Restrictions.neCriterion("senderType", EnumSenderType.THIRDPART.name()),
            Restrictions.equal("testStatus", EnumTestStatus.RUNNING.ordinal()),
            Restrictions.equal("dataAcquisitionProtocol", EnumDataAcquisitionProtocol.SNMP.ordinal()));


        if (StringUtils.isEmpty(twampTestList)) {
            LOGGER.warn("No TwampTest created by NE, collectorIndex: {}", collectorIndex);
            return;
        }

        Map<Long, Test> twampTestMap = new HashMap<>();
        // Keeps only tests that this collector owns. Tests owned by other collectors stay in
        // `twampTestList` but never receive an ext.
        twampTestList.stream().filter(twamp -> neCollectorMgr.isCollectByThatCollector(collectorIndex, twamp))
            .forEach(ele -> twampTestMap.put(ele.getId(), ele));
        if (twampTestMap.isEmpty()) {
            LOGGER.warn("No TwampTest is in running, collectorIndex: {}", collectorIndex);
            return;
        }

        // Exts are loaded only for the kept tests. `startCollect` later requires an ext, so only
        // those tests can be started.
        dao.findByCriteria(TwampTestExt.class, Restrictions.inCriterion("id", twampTestMap.keySet())).stream()
            .forEach(ele -> twampTestMap.get(ele.getId()).setTestExt(ele));

        // NE ids are taken from the whole query result. The wait loop keeps going until every one
        // of them has SNMP parameters or the timeout is reached.
        Set<String> srcDeviceIdSet = twampTestList.stream()
            .filter(twamp -> twamp.getSrcDeviceType() == EnumProbeClass.NE)
            .map(Test::getSrcDeviceId).collect(Collectors.toSet());

        Map<String, Device> deviceMap = new HashMap<>();
        List<Test> startTestList = new ArrayList<>(twampTestList.size());


        //防止NE长期拉不起来，前面轮询没结束的情况
        long startTime = System.currentTimeMillis();
        long cost = 0L;

        // Each pass sleeps 30 s, then retries only the NE ids still unresolved. The loop ends once
        // every id has SNMP parameters or 72 hours have passed. An InterruptedException is logged,
        // the interrupt flag is restored and the loop ends.
        while ((!CollectionUtils.isEmpty(srcDeviceIdSet)) && cost < TIMEOUT) {
            try {
                startCollect(twampTestList, srcDeviceIdSet, deviceMap, startTestList);
            } catch (InterruptedException e) {
                LOGGER.error("queryNe error", e);
                Thread.currentThread().interrupt();
                break;
            } finally {
                // Clearing after each pass means a pass starts only the tests newly resolved in
                // that pass. `cost` is measured from the first pass.
                deviceMap.clear();
                startTestList.clear();
                cost = System.currentTimeMillis() - startTime;
                LOGGER.warn("cost: {}ms", cost);
            }
        }
    }

    /**
     * One retry pass. It waits, fetches SNMP parameters for the unresolved ids, and starts
     * collection for tests whose device is now known and which have an ext.
     */
    private void startCollect(List<TwampTest> twampTestList, Set<String> srcDeviceIdSet,
        Map<String, Device> deviceMap, List<Test> startTestList) throws InterruptedException {
        // The sleep comes first, so even the first lookup happens 30 s after the call. An
        // interrupt surfaces here as `InterruptedException`.
        TimeUnit.SECONDS.sleep(30);
        List<NetworkElement> nes = NeInvUtils.getNeAndSnmpPara(srcDeviceIdSet, !JudgeSceneUtil.isSuper());
        for (NetworkElement ne : nes) {
            // NEs returned without SNMP parameters stay in the set and are asked for again on the
            // next pass.
            if (ne.getSnmpProtocolPara() != null) {
                deviceMap.put(ne.getUuid(), ne);
                srcDeviceIdSet.remove(ne.getUuid());
            }
        }

        LOGGER.warn("srcDeviceIdSet size: {}, deviceMap size: {}", srcDeviceIdSet.size(), deviceMap.size());
        Iterator<? extends Test> testIterator = twampTestList.iterator();
        while (testIterator.hasNext()) {
            Test test = testIterator.next();
            Device dev = deviceMap.get(test.getSrcDeviceId());
            // A started test is removed from `twampTestList`, so it cannot be started twice across
            // passes. A test without an ext is never started.
            if (dev != null && test.getTestExt() != null) {
                test.setSrcDevice(dev);
                startTestList.add(test);
                testIterator.remove();
            }
        }

        LOGGER.warn("startTestList size: {}", startTestList.size());

        for (Test test : startTestList) {
            neCollectorMgr.startCollect(test);
        }
    }

    /**
     *
     * @param testType testType
     * @param page     page
     * @return Page
     */
    public Page findTestsFromDB(EnumTestType testType, Page page) {
        // Any missing argument or mapper returns the given page untouched, with no query run.
        if (testType == null || page == null || mapperClass == null) {
            return page;
        }
        TestMapper mapper = myBatisDao.getMapper(mapperClass);
        // The rendered select and count SQL is built and logged only when info logging is on.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sql:{}", SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(), mapperClass.getName() + ".select", page));
            LOGGER.info("sql:{}", SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(), mapperClass.getName() + ".count", page));
        }

        // The total count is stored first, then the current page rows.
        page.setRecordSum(mapper.count(page));
        page.setCurPageViewList(mapper.select(page));

        // The returned page no longer carries the query parameters or the sort.
        page.setQryParaMap(null);
        page.setSort(null);

        return page;

    }

    /**
     *
     * @param testType testType
     * @param page     page
     * @return Map
     */
    public Map<String, String> findTwampMonitorList(EnumTestType testType, Page page) {
        TwampMapper mapper = myBatisDao.getMapper(TwampMapper.class);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sql:{}", SQLPrinter
                .getNamespaceSql(myBatisDao.getMapperMgr().getSqlSession(), mapperClass.getName() + ".getTwampMonitorList", page));
        }

        // The total comes from `countList` and the rows from `getTwampMonitorList`, both on
        // `TwampMapper`.
        page.setRecordSum(mapper.countList(page));

        List<Map<String, String>> twampMonitorList = mapper.getTwampMonitorList(page);

        // Flattens the page into strings. Numbers go through `String.valueOf`, so a null
        // `resIdList` becomes "null". The row list and query map are serialized as JSON with
        // fastjson. A null order or sort is stored as a null value.
        Map<String, String> map = new HashMap<>();
        map.put("curPageIndex", String.valueOf(page.getCurPageIndex()));
        map.put("offset", String.valueOf(page.getOffset()));
        map.put("order", page.getOrder());
        map.put("order2", page.getOrder2());
        map.put("pageNum", String.valueOf(page.getPageNum()));
        map.put("recNumPerPage", String.valueOf(page.getRecNumPerPage()));
        map.put("recordSum", String.valueOf(page.getRecordSum()));
        map.put("resIdList", String.valueOf(page.getResIdList()));
        map.put("sort", page.getSort());
        map.put("sort2", page.getSort2());
        map.put("curPageViewList", JSON.toJSONString(twampMonitorList));
        map.put("qryParaMap", JSON.toJSONString(page.getQryParaMap()));

        return map;

    }

    /**
     * 支持批量插入VPN监控相关数据.
     * @param testType test类型
     * @param testList test列表
     */
    public void insertVpn(EnumTestType testType, List<Test> testList) {
        // Only TWAMP tests produce VPN rows, and the insert runs only when at least one test
        // qualifies.
        if (testType == EnumTestType.TWAMP) {
            VpnMapper vpnMapper = myBatisDao.getMapper(VpnMapper.class);
            List<VpnTestVo> vpnList = convertVpnTestVo(testList);
            if (!CollectionUtils.isEmpty(vpnList)) {
                vpnMapper.insertVpnList(vpnList);
            }
        }
    }
    /**
     * 支持删除VPN监控相关数据.
     * @param testType test类型
     * @param testList test列表
     */
    public void deleteVpn(EnumTestType testType, List<? extends Test> testList) {
        if (testList == null || testList.isEmpty()) {
            return;
        }

        // Ids are collected in list order. The delete runs only for TWAMP and targets rows with
        // protocol "TWAMP".
        long[] idArray = new long[testList.size()];
        for (int i = 0; i < testList.size(); i++) {
            idArray[i] = testList.get(i).getId();
        }
        if (testType == EnumTestType.TWAMP) {
            VpnMapper vpnMapper = myBatisDao.getMapper(VpnMapper.class);
            vpnMapper.deleteVpn(idArray, "TWAMP");
        }

    }
    /**
     * convert the tests to VPN monitoring records.
     * @param testList testList
     * @return List
     */
    public List<VpnTestVo> convertVpnTestVo(List<Test> testList) {
        // A test qualifies only when its ext is a `TwampTestExt` whose owner app is "VPN_Analysis"
        // and its owner id is empty. Null tests are skipped.
        List<VpnTestVo> list = new ArrayList<>();
        for (Test testForCreate : testList) {
            TestExt tstExt = testForCreate != null ? testForCreate.getTestExt() : null;
            TwampTestExt twampTestExt = null;
            TwampTest twampTest = null;
            if (tstExt instanceof TwampTestExt) {
                twampTestExt = (TwampTestExt)tstExt;
            }
            if (testForCreate instanceof TwampTest) {
                twampTest = (TwampTest)testForCreate;
            }
            if (testForCreate != null && twampTestExt != null && "VPN_Analysis".equals(twampTestExt.getOwnerApp())
                    && StringUtils.isEmpty(twampTest.getOwnerId())) {
                VpnTestVo vpnTestVo = new VpnTestVo();
                vpnTestVo.setVpnName(twampTestExt.getL3VpnServiceName());
                vpnTestVo.setVpnType(twampTestExt.getVpnType());
                vpnTestVo.setSrcDeviceName(testForCreate.getSrcDeviceName());
                vpnTestVo.setTargetDeviceName(testForCreate.getTargetName());
                // Creation time and the status ordinal are stored as strings. For example, a
                // status at ordinal 1 becomes "1", and the test id becomes the protocol id.
                vpnTestVo.setConfigureTime(String.valueOf(testForCreate.getCreateTime()));
                vpnTestVo.setMonitorStatus(String.valueOf(testForCreate.getTestStatus().ordinal()));
                vpnTestVo.setMonitorProtocal("TWAMP");
                vpnTestVo.setProtocalId(String.valueOf(testForCreate.getId()));
                list.add(vpnTestVo);
            }
        }

        return list;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public void setMapperClass(Class<? extends TestMapper> mapperClass) {
        this.mapperClass = mapperClass;
    }

    public Class<? extends Test> getTestClass() {
        return testClass;
    }

    public void setTestClass(Class<? extends Test> testClass) {
        this.testClass = testClass;
    }

    public Class<? extends TestExt> getExtClass() {
        return extClass;
    }

    public void setExtClass(Class<? extends TestExt> extClass) {
        this.extClass = extClass;
    }


}
