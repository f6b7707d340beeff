/*
 * Resolves groups of id values to stored id records. Each value group is turned into an exchange
 * id by ExIdGenerator. Those exchange ids are looked up in one batch through IDGenProxy, and the
 * returned maps are wrapped in an AnlyIdInfos keyed by exchange id. The single-id entry points
 * first wrap each element in its own one-element list, so an element that is itself a collection
 * is still hashed as one value. The get-or-create variants also make a new resource id for each
 * exchange id that the lookup did not return, then merge the created records into the same result.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.invidgenerator.sdk.IDGenerator;
import com.huawei.nce.anly.inv.cbb.IDGenProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * 生成资源标识
 */
public final class AnlyIdGenerator {
    private AnlyIdGenerator() {
    }

    /**
     * <p>
     * 使用{@code idValues}中的每个元素各自转化成独立的id，即使其中有元素是集合，且集合中只有一个元素
     * </p>
     * <p>
     * 例如集合：[a,[b]]；得到的交换id集合为：[gene(a),gene([b])]
     * </p>
     *
     * @param idValues 待转换成id的集合
     * @return 生成交换id之后的id信息
     * @throws ServiceException 服务异常
     */
    static AnlyIdInfos getBySingleId(Collection<?> idValues) throws ServiceException {
        // Null or empty input returns an empty result at once, with no remote call.
        if (CollectionUtils.isEmpty(idValues)) {
            return new AnlyIdInfos();
        }

        return getByMultiIds(toIdValuesList(idValues));
    }

    /**
     * <p>遍历{@code idValuesList}，其中每一个子集合元素生成一个对应的交换id
     * </p>
     * <p>
     * 例如集合：[[a],[b,c]]；得到的交换id集合为：[gene(a),gene(b$c)]
     * </p>
     *
     * @param idValuesList 待转换成id的集合
     * @return 生成交换id之后的id信息
     * @throws ServiceException 服务异常
     */
    static AnlyIdInfos getByMultiIds(Collection<List<?>> idValuesList) throws ServiceException {
        if (CollectionUtils.isEmpty(idValuesList)) {
            return new AnlyIdInfos();
        }

        // There is one exchange id per inner list, in iteration order. Exchange ids the lookup
        // does not return are simply absent, so getIdResult later yields null for them.
        List<String> exIds = ExIdGenerator.generate(idValuesList);
        List<Map<String, String>> idMapByExids = IDGenProxy.getIDMapByExids(exIds);
        return new AnlyIdInfos(idMapByExids);
    }

    /**
     * <p>
     * 使用{@code idValues}中的每个元素各自转化成独立的id，即使其中有元素是集合，且集合中只有一个元素
     * </p>
     * <p>
     * 例如集合：[a,[b]]；得到的交换id集合为：[gene(a),gene([b])]
     * </p>
     * <p>
     * 如果不存在，就去生成新的
     * </p>
     *
     * @param idValues 待转换成id的集合
     * @return 生成交换id之后的id信息
     * @throws ServiceException 服务异常
     * @throws IOException      IO异常
     */
    static AnlyIdInfos getOrCreateIfAbsentBySingleId(Collection<?> idValues) throws ServiceException, IOException {
        if (CollectionUtils.isEmpty(idValues)) {
            return new AnlyIdInfos();
        }

        return getOrCreateIfAbsentByMultiIds(toIdValuesList(idValues));
    }

    /**
     * Each element, even a list, becomes the only member of a new list. For example, [a, [b]]
     * becomes [[a], [[b]]], so nothing is joined with $ and each element maps to exactly one
     * exchange id.
     */
    private static List<List<?>> toIdValuesList(Collection<?> idValues) {
        return idValues.stream()
                .map(idValue -> Lists.newArrayList(new Object[]{idValue}))
                .collect(Collectors.toList());
    }

    /**
     * <p>遍历{@code idValuesList}，其中每一个子集合元素生成一个对应的交换id，如果交换id不存在，则自动生成对应的新id。</p>
     * <p>
     * 例如集合：[a],[b,c]
     * 新生成的id为：[newid(gene(a))],[newid(gene(b$c))]
     * </p>
     *
     * @param idValuesList 待转换成id的集合（二级一维集合）
     * @return 生成交换id之后的id信息
     * @throws ServiceException 服务异常
     * @throws IOException      IO异常
     */
    static AnlyIdInfos getOrCreateIfAbsentByMultiIds(Collection<List<?>> idValuesList) throws ServiceException, IOException {
        if (CollectionUtils.isEmpty(idValuesList)) {
            return new AnlyIdInfos();
        }

        List<String> exIds = ExIdGenerator.generate(idValuesList);
        List<Map<String, String>> idMapByExids = IDGenProxy.getIDMapByExids(exIds);
        AnlyIdInfos anlyIdInfos = new AnlyIdInfos(idMapByExids);
        // Requested exchange ids that were not in the lookup result, kept in request order. If
        // this is empty, no creation call is made.
        List<String> notExistExIds = anlyIdInfos.getNotExistExId(exIds);
        if (notExistExIds.isEmpty()) {
            return anlyIdInfos;
        }

        // The created records are merged into the same index, so the returned AnlyIdInfos covers
        // both the found and the newly created exchange ids.
        List<Map<String, String>> resInsIdMaps = genResInsIds(notExistExIds);
        anlyIdInfos.add(resInsIdMaps);
        return anlyIdInfos;
    }

    private static List<Map<String, String>> genResInsIds(List<String> notExistExIds) throws ServiceException, IOException {
        // Builds one creation request per missing exchange id, holding a fresh resource id under
        // uuid and the exchange id under exid, and sends them all in a single batch. The returned
        // maps are parsed by AnlyIdInfo, so each needs a numeric longid.
        ArrayList<Map<String, String>> toCreateIdMaps = Lists.newArrayListWithExpectedSize(notExistExIds.size());
        for (String toCreateExId : notExistExIds) {
            String resId = createResId();
            toCreateIdMaps.add(new AnlyIdInfo(resId, toCreateExId).toCreateIdMap());
        }
        return IDGenProxy.createLongidsByExids(toCreateIdMaps);
    }

    /**
     * Each call asks the IDGenerator singleton for a new id.
     */
    private static String createResId() {
        return IDGenerator.getInstance().createID();
    }
}
