/*
 * Routes EMS model objects to the converters registered for their exact runtime class and keeps
 * the bookkeeping that links converted objects back to their requests. On the request path,
 * convertReqs clones each request through JSON and walks the original's bean properties
 * depth-first. It registers every nested U2AMO that has a converter, under a fresh JSON copy tied
 * to the request clone. conventReqObjs then asks each converter's toEmsObj to group those copies
 * by emsID, and it regroups the surviving requests by that emsID. On the response path,
 * convertRsps walks each emsID's objects the same way and hands them, per class, to forSuperObj.
 * The package-private addResult, addResults and addUuid2FdnEmsIDs write into the shared result and
 * FDN/UUID maps.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.inv.EnumResType;
import com.utraffic.cbb.common.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Q is the request type whose outcomes go to proxyOperResult; T is the response type accepted by
 * convertRsps.
 */
public class EmsModelConverter<Q extends U2AMO, T extends U2AMO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmsModelConverter.class);

    /**
     * Several converters may share one class name, and all of them run for objects of that exact
     * runtime class.
     */
    private final Map<String, List<IEmsObjConverter>> className2Converters = new HashMap<String, List<IEmsObjConverter>>();

    /**
     * Map<纳管的对象类名, Map<沃控的对象, 请求的对象>>
     **/
    private final Map<String, Map<U2AMO, U2AMO>> className2ReqObjs = new HashMap<String, Map<U2AMO, U2AMO>>();

    /**
     * Map<纳管的对象类名, Map<emsID, 相应的对象>>
     **/
    private final Map<String, Map<Integer, List<U2AMO>>> className2RspObjs = new HashMap<String, Map<Integer, List<U2AMO>>>();

    /**
     * Holds per-request outcomes; conventReqObjs reads it to leave out failed requests.
     */
    private final ResOperResult<Q> proxyOperResult;

    /**
     * Map<资源类型, Map<emsID, Map<Fdn, Uuid>>>
     **/
    private final Map<EnumResType, Map<Integer, Map<String, String>>> resType2EmsID2FdnUuids = new HashMap<EnumResType,
        Map<Integer, Map<String, String>>>();

    /**
     * Links each JSON copy handed to converters back to the request clone it was found under, so
     * addResult can report against the right request.
     */
    private final Map<U2AMO, Q> convertSuperObj2OperObj = new HashMap<U2AMO, Q>();

    /**
     * 构造函数
     *
     * @param proxyOperResult proxyOperResult
     * @param converters converters
     */
    public EmsModelConverter(ResOperResult<Q> proxyOperResult, AbstractEmsObjConverter<?>... converters) {
        Assert.notNull(proxyOperResult, "proxyOperResult null");
        Assert.notNull(converters, "converters null");
        this.proxyOperResult = proxyOperResult;
        for (AbstractEmsObjConverter<?> converter : converters) {
            String className = converter.supportClassName();
            List<IEmsObjConverter> tmpConverters = className2Converters.computeIfAbsent(className, k -> new ArrayList<>());
            tmpConverters.add(converter);
            // Passes this instance to each converter, which is registered under the name its
            // supportClassName returns.
            converter.setScanner(this);
        }
    }

    /**
     * 获取指定资源类型的Map<emsID, Map<Fdn, Uuid>>
     *
     * @param resType resType
     * @return Map<Integer, Map<String, String>>
     */
    public Map<Integer, Map<String, String>> getEmsID2FdnUuids(EnumResType resType) {
        // Returns null for a resource type that addUuid2FdnEmsIDs never received.
        return this.resType2EmsID2FdnUuids.get(resType);
    }

    void addUuid2FdnEmsIDs(EnumResType resType, Map<String, Pair<String, Integer>> uuid2FdnEmsID) {
        addEmsID2FdnUuids(resType, uuid2FdnEmsID);
    }

    private void addEmsID2FdnUuids(EnumResType resType, Map<String, Pair<String, Integer>> uuid2FdnEmsID) {
        // Inverts uuid to (fdn, emsID) into emsID to fdn to uuid: {u1: (f1, 7)} becomes {7: {f1:
        // u1}}. A second UUID with the same FDN and emsID replaces the first, and null pairs are
        // skipped.
        Map<Integer, Map<String, String>> emsID2FdnUuids = resType2EmsID2FdnUuids.computeIfAbsent(resType, k -> new HashMap<>());

        for (Entry<String, Pair<String, Integer>> uuid2FdnEmsIDEntry : uuid2FdnEmsID.entrySet()) {
            String uuid = uuid2FdnEmsIDEntry.getKey();
            Pair<String, Integer> fdn2EmsID = uuid2FdnEmsIDEntry.getValue();
            if (null == fdn2EmsID) {
                continue;
            }

            String fdn = fdn2EmsID.getFirst();
            Integer emsID = fdn2EmsID.getSecond();

            Map<String, String> fdn2Uuids = emsID2FdnUuids.computeIfAbsent(emsID, k -> new HashMap<>());
            fdn2Uuids.put(fdn, uuid);
        }
    }

    /**
     * entry.1: key = 沃控的EMS对象, second = 纳管的EMS对象
     *
     * @param objs List
     * @return Map<Integer, Map < Q, Q>> Map<emsID, Map<沃控的对象, 请求的对象>>
     */
    public Map<Integer, Map<Q, Q>> convertReqs(Collection<Q> objs) {
        // key = 沃控的EMS对象, second = 纳管的EMS对象
        Map<Q, Q> reqObjs = new HashMap<>();
        for (Q obj : objs) {
            if (null == obj) {
                continue;
            }
            // Each request is cloned through a JSON round trip; the clone is the key that results
            // are recorded against, while the original is scanned and returned as the value.
            @SuppressWarnings("unchecked") Q operObj = (Q) JsonUtil.fromJson(JsonUtil.toJson(obj), obj.getClass());
            reqObjs.put(operObj, obj);
        }
        // Scanning must run first, because it fills className2ReqObjs and convertSuperObj2OperObj,
        // which conventReqObjs reads.
        scanReqObjs(reqObjs);
        return conventReqObjs(reqObjs);
    }

    /**
     * emsID2Rsps
     *
     * @param emsID2Rsps key=emsID, value为各维度对象集合
     **/
    public void convertRsps(Map<Integer, List<T>> emsID2Rsps) {
        // Every list is scanned before any converter runs, so forSuperObj sees all EMS IDs of a
        // class in one call.
        for (Entry<Integer, List<T>> emsID2RspEntry : emsID2Rsps.entrySet()) {
            scanRspObjs(emsID2RspEntry.getKey(), emsID2RspEntry.getValue());
        }
        conventRspObjs();
    }

    /**
     * 分网元并返回Map<网元ID, Map<Q,Q>>
     *
     * @param reqObjs list
     * @return Map<Integer, Map < Q, Q>> key为emsID, 实体类为entry.1: key = 沃控的EMS对象, second = 纳管的EMS对象
     */
    @SuppressWarnings("unchecked")
    private Map<Integer, Map<Q, Q>> conventReqObjs(Map<Q, Q> reqObjs) {
        // key=沃控对象, value = emsID
        Map<Q, Integer> resObj2EmsIDs = new HashMap<>();
        // Only classes with converters are recorded during scanning, so the converter lookup below
        // finds a list for each class name.
        for (Entry<String, Map<U2AMO, U2AMO>> className2ConvertObjEntry : className2ReqObjs
            .entrySet()) {
            String className = className2ConvertObjEntry.getKey();
            Map<U2AMO, U2AMO> convertObjs = className2ConvertObjEntry.getValue();
            List<IEmsObjConverter> converters = className2Converters.get(className);
            for (IEmsObjConverter converter : converters) {
                // key为emsID, value为Map<沃控对象, 纳管对象>
                Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertedObjs = converter.toEmsObj(convertObjs);
                for (Entry<Integer, Map<U2AMO, U2AMO>> emsID2ConvertedObjEntry : emsID2ConvertedObjs.entrySet()) {
                    Integer emsID = emsID2ConvertedObjEntry.getKey();
                    // Objects that a converter groups under a null emsID are left out of the
                    // routing map.
                    if (null == emsID) {
                        LOGGER.warn("emsID null. converter={}", converter.getClass().getName());
                        continue;
                    }

                    Map<U2AMO, U2AMO> convertedObjs = emsID2ConvertedObjEntry.getValue();
                    for (Entry<U2AMO, U2AMO> convertedObjEntry : convertedObjs.entrySet()) {
                        // The converter's keys are the JSON copies made in addReqConvertObj, and
                        // this maps them back to the request clone. If nested objects of one
                        // request land in different EMS IDs, the one written last wins.
                        Q operObj = convertSuperObj2OperObj.get(convertedObjEntry.getKey());
                        resObj2EmsIDs.put(operObj, emsID);
                    }
                }
            }
        }
        // When no object was routed to any EMS, an empty map is returned even though requests were
        // given.
        if (MapUtils.isEmpty(resObj2EmsIDs)) {
            LOGGER.warn("resObj2EmsIDs empty.");
            return Collections.emptyMap();
        }

        // key为emsID
        Map<Integer, Map<Q, Q>> convertResults = new HashMap<>();
        for (Entry<Q, Q> reqObjEntry : reqObjs.entrySet()) {
            Q operObj = reqObjEntry.getKey();
            // Requests already marked failed are dropped here, for example by a scan error in
            // scanReqObjs or by a converter through addResult.
            if (!proxyOperResult.isSuccess(operObj)) {
                LOGGER.error("proxy handle fail. result={}, operObj={}", proxyOperResult.getResult(operObj), operObj);
                continue;
            }
            Integer emsID = resObj2EmsIDs.get(operObj);
            Map<Q, Q> tmpConvertObjs = convertResults.computeIfAbsent(emsID, k -> new HashMap<>());
            tmpConvertObjs.put(operObj, reqObjEntry.getValue());
        }
        return convertResults;
    }

    private void conventRspObjs() {
        for (Entry<String, Map<Integer, List<U2AMO>>> className2RspObjEntry : className2RspObjs
            .entrySet()) {
            String className = className2RspObjEntry.getKey();
            Map<Integer, List<U2AMO>> emsID2convertObjs = className2RspObjEntry.getValue();
            List<IEmsObjConverter> converters = className2Converters.get(className);
            for (IEmsObjConverter converter : converters) {
                // Each converter gets the full emsID-to-objects map for its class; any return
                // value is ignored here.
                converter.forSuperObj(emsID2convertObjs);
            }
        }
    }

    /**
     * 扫描请求对象，将对象，按类型和emsID加入到对应的容器中
     *
     * @param reqObjs 请求对象，entry.1: key = 沃控的EMS对象, second = 纳管的EMS对象
     */
    private void scanReqObjs(Map<Q, Q> reqObjs) {
        if (MapUtils.isEmpty(reqObjs)) {
            LOGGER.warn("reqObjs is null");
            return;
        }

        // 将需要扫描的对象入栈，实现深度遍历
        LinkedList<U2AMO> scanObjsStack = new LinkedList<U2AMO>();
        for (Entry<Q, Q> reqObjEntry : reqObjs.entrySet()) {
            Q operObj = reqObjEntry.getKey();
            Q convertObj = reqObjEntry.getValue();
            // The original object, not the clone, is scanned, and every object found in it is tied
            // to the clone operObj.
            scanObjsStack.push(convertObj);
            try {
                scanDepthFirst(scanObjsStack, operObj);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                LOGGER.error("scanDepthFirst exception. operObj={}", operObj, e);
                // Clearing keeps objects left over from the failed walk from being attributed to
                // the next request; this request is then marked modelInvalid.
                scanObjsStack.clear();
                this.proxyOperResult.addResult(operObj, new OperationResult(false, "modelInvalid"));
            }
        }
    }

    /**
     * 扫描相应的对象，将对象，按类型和emsID加入到对应的容器中
     *
     * @param emsID emsID
     * @param objs 相应的对象
     */
    private void scanRspObjs(Integer emsID, Collection<? extends U2AMO> objs) {
        if (CollectionUtils.isEmpty(objs)) {
            LOGGER.warn("objs is null");
            return;
        }

        // 将需要扫描的对象入栈，实现深度遍历
        LinkedList<U2AMO> scanObjsStack = new LinkedList<U2AMO>();
        for (U2AMO obj : objs) {
            if (null == obj) {
                continue;
            }

            // After a walk that completes, the stack is empty, so adding at the tail here acts
            // like push.
            scanObjsStack.add(obj);
            try {
                scanDepthFirst(emsID, scanObjsStack);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // A failing object is only logged; objects found before the failure stay
                // registered.
                LOGGER.error("scanDepthFirst exception. obj={}", obj, e);
            }
        }
    }

    private void scanDepthFirst(List<U2AMO> list, Q operObj) throws IllegalAccessException,
        InvocationTargetException, NoSuchMethodException {
        LinkedList<U2AMO> scanObjsStack = null;
        if (list instanceof LinkedList) {
            scanObjsStack = (LinkedList<U2AMO>) list;
        }
        while (scanObjsStack != null && !scanObjsStack.isEmpty()) {
            // pop takes from the head, where push inserts, so the walk is last-in first-out, that
            // is, depth-first.
            U2AMO tmpObj = scanObjsStack.pop();

            // Every object is visited, but only those whose class has a converter are recorded;
            // children of unregistered objects are still scanned.
            addReqConvertObj(tmpObj, operObj);
            scanDepthAttrs(scanObjsStack, tmpObj);
        }
    }

    private void scanDepthFirst(Integer emsID, List<U2AMO> list) throws IllegalAccessException,
        InvocationTargetException, NoSuchMethodException {
        LinkedList<U2AMO> scanObjsStack = null;
        if (list instanceof LinkedList) {
            scanObjsStack = (LinkedList<U2AMO>) list;
        }
        while (scanObjsStack != null && !scanObjsStack.isEmpty()) {
            U2AMO tmpObj = scanObjsStack.pop();

            addRspConvertObj(emsID, tmpObj);
            scanDepthAttrs(scanObjsStack, tmpObj);
        }
    }

    private void scanDepthAttrs(List<U2AMO> list, U2AMO tmpObj) throws IllegalAccessException,
        InvocationTargetException, NoSuchMethodException {
        LinkedList<U2AMO> scanObjsStack = null;
        // If the list is not a LinkedList, nothing is pushed and the walk ends after the current
        // object.
        if (list instanceof LinkedList) {
            scanObjsStack = (LinkedList<U2AMO>) list;

            // describe lists every readable bean property, including class; values that are
            // neither U2AMO nor a Collection, such as that Class or a Map, are not descended into.
            Map<String, Object> attrValues = PropertyUtils.describe(tmpObj);
            for (Entry<String, Object> attrValueEntry : attrValues.entrySet()) {
                Object subObj = attrValueEntry.getValue();
                if (null == subObj) {
                    continue;
                }

                // 对象属性
                if (subObj instanceof U2AMO) {
                    scanObjsStack.push((U2AMO) subObj);
                    continue;
                }

                // list属性
                if (subObj instanceof Collection) {
                    Collection<?> tmpSubObjs = (Collection<?>) subObj;
                    // Only non-null U2AMO elements of a collection are pushed; other elements are
                    // skipped.
                    for (Object tmpSubObj : tmpSubObjs) {
                        if (null == tmpSubObj) {
                            continue;
                        }
                        if (!(tmpSubObj instanceof U2AMO)) {
                            continue;
                        }

                        scanObjsStack.push((U2AMO) tmpSubObj);
                    }
                }
            }

            return;
        }

    }

    private void addReqConvertObj(U2AMO convertObj, Q operObj) {
        String objClassName = convertObj.getClass().getName();
        // Lookup is by exact runtime class name, so a subclass is recorded only if its own name
        // was registered.
        List<IEmsObjConverter> converters = className2Converters.get(objClassName);
        if (CollectionUtils.isEmpty(converters)) {
            return;
        }

        Map<U2AMO, U2AMO> tmpConvertObjs = className2ReqObjs.computeIfAbsent(objClassName, k -> new HashMap<>());

        // A fresh JSON copy is the key handed to converters; addResult must receive that same
        // copy, or one equal to it, to find the request.
        @SuppressWarnings("unchecked") U2AMO superObj = (U2AMO) JsonUtil.fromJson(JsonUtil.toJson(convertObj), convertObj.getClass());
        tmpConvertObjs.put(superObj, convertObj);
        convertSuperObj2OperObj.put(superObj, operObj);
    }

    private void addRspConvertObj(Integer emsID, U2AMO convertObj) {
        String objClassName = convertObj.getClass().getName();
        List<IEmsObjConverter> converters = className2Converters.get(objClassName);
        if (CollectionUtils.isEmpty(converters)) {
            return;
        }

        Map<Integer, List<U2AMO>> emsID2ConvertObjs = className2RspObjs.computeIfAbsent(objClassName, k -> new HashMap<>());
        // Response objects are kept as given, grouped first by class name and then by emsID, in
        // scan order.
        List<U2AMO> covertObjs = emsID2ConvertObjs.computeIfAbsent(emsID, k -> new ArrayList<>());
        covertObjs.add(convertObj);
    }

    void addResult(U2AMO convertObj, OperationResult operResult) {
        if (null == convertObj) {
            return;
        }
        Q operObj = this.convertSuperObj2OperObj.get(convertObj);
        // Objects that no request scan produced, such as response objects, find no request and are
        // only logged.
        if (null == operObj) {
            LOGGER.error("{} can not find operObj.{}", JsonUtil.toJson(convertObj), operResult);
            return;
        }
        this.proxyOperResult.addResult(operObj, operResult);
    }

    void addResults(Collection<? extends U2AMO> convertObjs, OperationResult operResult) {
        if (CollectionUtils.isEmpty(convertObjs)) {
            return;
        }
        for (U2AMO convertObj : convertObjs) {
            // Every object in the collection is reported with the same result instance.
            addResult(convertObj, operResult);
        }
    }
}
