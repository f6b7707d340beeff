/*
 * Turns each VPN node DTO into a flat key-value map for resource data, one map per non-null node,
 * in input order. convert copies ids and names straight from the DTO, then adds fields that depend
 * on the node type. Vrf nodes get a numeric address family from getAddressFamilyType and store the
 * service name under a prefixed key. EVPLVPNNode nodes have their name replaced by the result of
 * getEvplName. When the DTO has no composed VPN name, convert reads the name from the static cache
 * in ComposedVpnUtil, so that cache must be filled before convert runs, or such nodes get no
 * service name.
 */
package com.huawei.sqm.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonSearchUtils;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.syberel.sqmipranservice.model.IpAddressFamilySpecDTO;
import com.syberel.sqmipranservice.model.NVStringDTO;
import com.syberel.sqmipranservice.model.VpnNodeDTO;
import com.syberel.sqmipranservice.model.VpnNodeSpecDTO;
import com.syberel.sqmipranservice.model.VrfSpecDTO;
import com.syberel.srv.ipran.collector.converter.AbstractSqmModel2DmConverter;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * vpnnode数据转换器 Provide 和rss定义的属性与资源数据属性映射关系相对应
 */
@Component
public class ServiceNodeConvert extends AbstractSqmModel2DmConverter<VpnNodeDTO> {
    private static final Logger LOGGER = OssLogFactory.getLogger(ServiceNodeConvert.class);

    /**
     * ip协议类型
     */
    private static final String ADDRESS_FAMILY = "addressFamily";

    /**
     * 设备ID
     */
    private static final String NE_ID = "neId";

    /**
     * VPN服务ID
     */
    private static final String SERVICE_ID = "serviceId";

    /**
     * vpn名称
     */
    private static final String SERVICE_NAME = "serviceName";

    /**
     * 用户标签
     */
    private static final String USER_LABEL = "userLabel";

    /**
     * vpn节点状态
     */
    private static final String FC_STATE = "faState";

    /**
     * 配置方向
     */
    private static final String DIRECTION = "direction";

    /**
     * 本地服务id
     */
    private static final String LOCAL_SERVICE_ID = "localServiceId";

    /**
     * 远程服务id
     */
    private static final String REMOTE_SERVICE_ID = "remoteServiceId";

    /**
     * Passes the base class an immutable list of eleven attribute keys.
     */
    ServiceNodeConvert() {
        super(
            ImmutableList.of("resId", "name", "addressFamily", "neId", "serviceName", "userLabel", "serviceId",
                "faState", "direction", "localServiceId", "remoteServiceId"));

    }

    /**
     * 转化器
     *
     * @param sqmModels provide提供的原始模型
     * @return 资源数据模型数据
     * @throws IOException      异常
     * @throws ServiceException 异常
     */
    @Override
    public List<Map<String, Object>> convert(List<VpnNodeDTO> sqmModels) throws IOException, ServiceException {
        // A null or empty input yields an immutable empty list rather than a new ArrayList, so
        // callers must not add to it.
        if (CollectionUtils.isEmpty(sqmModels)) {
            return Collections.emptyList();
        }
        // 根据sqmModel数据解析入map
        ArrayList<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(sqmModels.size());
        for (VpnNodeDTO nodeDto : sqmModels) {
            // Null entries are logged and skipped, so the result can be shorter than the input.
            if (nodeDto == null) {
                LOGGER.error("vpnNodeDto is null");
                continue;
            }
            HashMap<String, Object> nodeKvs = Maps.newHashMap();
            nodeKvs.put("resId", nodeDto.getId());
            nodeKvs.put("name", nodeDto.getName());
            // 相关的vpn节点类型判断
            // 地址族类型可能存在多个的情况，暂假设取第一个元素
            // 地址族类型：IPV4、IPV6、IPV4IPV6互斥，不需要处理类似11的情况
            if ("Vrf".equalsIgnoreCase(nodeDto.getVpnNodeType())) {
                // Walks the spec, the VRF spec and the family list null-safely and takes the first
                // family's type; a missing spec, a missing or empty list, or a null type all end
                // as the empty string.
                String addressFamilyType = Optional.ofNullable(nodeDto.getVpnNodeSpec())
                    .map(VpnNodeSpecDTO::getVrfSpec)
                    .map(VrfSpecDTO::getIpAddressFamilySpecs)
                    .orElse(Collections.emptyList())
                    .stream()
                    .findFirst()
                    .map(IpAddressFamilySpecDTO::getAddressFamilyType)
                    .orElse("");
                // For example "ipv4" becomes 1, while "IPV6", "" or any other value becomes 2.
                nodeKvs.put(ADDRESS_FAMILY, getAddressFamilyType(addressFamilyType));

            }
            nodeKvs.put(NE_ID, nodeDto.getNeId());
            nodeKvs.put(SERVICE_ID, nodeDto.getComposedVpnId());
            String serviceName;
            // 区分情况缓存或者从缓存中找
            if (nodeDto.getComposedVpnName() != null) {
                serviceName = nodeDto.getComposedVpnName();
            } else {
                serviceName = ComposedVpnUtil.getVpnNameFromCache(nodeDto.getComposedVpnId());
            }
            // 根据业务需求扩展nodedto字段
            // vrf需要因为配置模型是互斥添加前缀
            if (serviceName != null) {
                // Vrf nodes store the name under MobileCarrier_serviceName and all others under
                // serviceName, so one map never holds both keys; with no name from either source,
                // neither key is set.
                String serviceNameKey = "Vrf".equalsIgnoreCase(nodeDto.getVpnNodeType()) ? "MobileCarrier_serviceName"
                    : SERVICE_NAME;
                nodeKvs.put(serviceNameKey, serviceName);
            }
            // EVPL nodes overwrite the name put above with the evpl id, which is the empty string
            // when it can't be read.
            if ("EVPLVPNNode".equalsIgnoreCase(nodeDto.getVpnNodeType())) {
                nodeKvs.put("name", getEvplName(nodeDto));
            }
            results.add(nodeKvs);
        }
        return results;

    }

    /**
     * 地址族类型 1 ipv4 2 ipv6
     */
    private enum AddressFamilyType {
        /**
         * Each constant carries the numeric code written into the map: IPV4 is 1 and IPV6 is 2.
         */
        IPV4(1), IPV6(2);

        AddressFamilyType(int type) {
            this.type = type;
        }

        private int type;

        public int getType() {
            return this.type;
        }
    }

    /**
     * Only "IPV4", in any case, maps to code 1; every other string, null included, falls to IPV6
     * and code 2.
     */
    public static int getAddressFamilyType(String addressFamily) {
        AddressFamilyType addressFamilyType = "IPV4".equalsIgnoreCase(addressFamily)
            ? AddressFamilyType.IPV4
            : AddressFamilyType.IPV6;
        return addressFamilyType.getType();
    }

    /**
     * EVPL拼接策略
     *
     * @param nodeDto dto
     * @return evpl名称，解析失败时为空串
     */
    public static String getEvplName(VpnNodeDTO nodeDto) {
        // Non-EVPL nodes return the empty string at once, without logging.
        if ("EVPLVPNNode".equalsIgnoreCase(nodeDto.getVpnNodeType())) {
            // Takes the value of the first additional-info entry named l2evpn-evpl, ignoring case;
            // no such entry or a null value gives the empty string.
            String evplInfo = nodeDto.getAdditionalInfo().stream()
                .filter(nvStringDTO -> "l2evpn-evpl".equalsIgnoreCase(nvStringDTO.getName()))
                .findFirst()
                .map(NVStringDTO::getValue)
                .orElse("");
            if (!StringUtils.isEmpty(evplInfo)) {
                try {
                    // The value is read as JSON text and its evpl-id key is extracted; if the
                    // lookup throws, the raw text is logged and the empty string returned.
                    return JsonSearchUtils.getJsonStringByKey(evplInfo, "evpl-id");
                } catch (BaizeResourceException e) {
                    LOGGER.warn("BaizeResourceException! context:{}", JsonUtil.toJson(evplInfo));
                    return "";
                }
            }
            // Reached when the entry is missing or its value is empty; the whole additional-info
            // list is logged and the empty string is returned below.
            LOGGER.warn("the evpl's additioninfo[{}] is not invalid!", JsonUtil.toJson(nodeDto.getAdditionalInfo()));
        }
        return "";
    }

}
