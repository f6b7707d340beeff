/*
 * Loads ten capability JSON files from the class path at startup into a map, then answers which
 * support types a feature has for a given domain, solution, object and app. initIfitFeatureCap
 * runs after construction and fills solution2FeatureCaps through parseIfitFeatureCap.
 * getIfitFeatureSupportType rebuilds the same underscore-joined key to find a cap, and
 * getIfitSupport calls it with fixed arguments. The map is written only during initialization, so
 * lookups rely on it having run first.
 */
package com.syberel.ifit.config.feature;

import com.alibaba.fastjson.JSONObject;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

/**
 * IFIT Feature file conversion
 *
 */

@Component
public class IfitFeatureCapFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitFeatureCapFactory.class);
    /**
     * 特性cap与domainType,solution,type拼接时，标识字符
     *
     */
    private static final String CAP_KEY_SPLIT = "_";

    /**
     * kpi特性名称
     *
     */
    private static final String KPI_FEATURE_NAME = "KPI";

    /**
     * IP节点 IFIT能力文件名
     *
     */
    private static final String IP_IFIT_FEATURE = "/DeviceIfitFeatures.json";

    /**
     * IP节点 VPN能力文件名
     *
     */
    private static final String IP_VPN_FEATURE = "/IPRANDeviceVpnFeatures.json";

    /**
     * IP链路 IFIT能力文件名
     *
     */
    private static final String IP_IFC_IFIT_FEATURE = "/IPRANIfcIfitFeatures.json";

    /**
     * IP链路 VPN能力文件名
     *
     */
    private static final String IP_IFC_VPN_FEATURE = "/IPRANIfcVpnFeatures.json";

    /**
     * PTN节点 IFIT能力文件名
     *
     */
    private static final String PTN_IFIT_FEATURE = "/PTNDeviceIfitFeatures.json";

    /**
     * PTN节点 VPN能力文件名
     *
     */
    private static final String PTN_VPN_FEATURE = "/PTNDeviceVpnFeatures.json";

    /**
     * PTN链路 IFIT能力文件名
     *
     */
    private static final String PTN_IFC_IFIT_FEATURE = "/PTNIfcIfitFeatures.json";

    /**
     * PTN链路 VPN能力文件名
     *
     */
    private static final String PTN_IFC_VPN_FEATURE = "/PTNIfcVpnFeatures.json";

    /**
     * IPRAN kpi能力文件名
     *
     */
    private static final String IPRAN_KPI_FEATURE = "/IPRANKpiFeatures.json";

    /**
     * PTN kpi能力文件名
     *
     */
    private static final String PTN_KPI_FEATURE = "/PTNKpiFeatures.json";

    /**
     * IFIT能力文件目录
     */
    private static final String IFTT_FEATUR_DIR = "/ifit-features";

    /**
     * 存放解析特性后的特性cap列表
     *
     */
    private Map<String, IfitFeatureCap> solution2FeatureCaps = new HashMap<String, IfitFeatureCap>();

    /**
     * Runs once after the bean is built. getURL on the directory resource throws IOException when
     * it cannot be resolved, so startup fails before any file is read.
     */
    @PostConstruct
    public void initIfitFeatureCap() throws IOException {
        Resource resource = new ClassPathResource(IFTT_FEATUR_DIR);
        Assert.notNull(resource, "initIfitFeatureCap resource is null");
        // Each file is read as a class path resource, so the directory may sit inside an
        // archive.
        URL url = resource.getURL();
        Assert.notNull(url, "initIfitFeatureCap resource getURL is null");
        // The ip files are parsed before the ptn files; the first argument becomes the key prefix
        // that callers later pass as domainType.
        parseIfitFeatureCap("ip", IFTT_FEATUR_DIR + IP_IFIT_FEATURE);
        parseIfitFeatureCap("ip", IFTT_FEATUR_DIR + IP_VPN_FEATURE);
        parseIfitFeatureCap("ip", IFTT_FEATUR_DIR + IP_IFC_IFIT_FEATURE);
        parseIfitFeatureCap("ip", IFTT_FEATUR_DIR + IP_IFC_VPN_FEATURE);
        parseIfitFeatureCap("ip", IFTT_FEATUR_DIR + IPRAN_KPI_FEATURE);
        parseIfitFeatureCap("ptn", IFTT_FEATUR_DIR + PTN_IFIT_FEATURE);
        parseIfitFeatureCap("ptn", IFTT_FEATUR_DIR + PTN_VPN_FEATURE);
        parseIfitFeatureCap("ptn", IFTT_FEATUR_DIR + PTN_IFC_IFIT_FEATURE);
        parseIfitFeatureCap("ptn", IFTT_FEATUR_DIR + PTN_IFC_VPN_FEATURE);
        parseIfitFeatureCap("ptn", IFTT_FEATUR_DIR + PTN_KPI_FEATURE);
    }

    /**
     * 通过参数获取能力集
     *
     * @param solution    设备类型
     * @param domainType  域类型
     * @param queryObject 节点或链路
     * @param featureName 要查询的特性
     * @return 特性支持的特性
     */
    public List<String> getIfitFeatureSupportType(String domainType,
                                                  String solution,
                                                  String queryObject,
                                                  String featureName,
                                                  String app) {
        Assert.notNull(domainType, "getIfitFeatureCap domainType is null");
        Assert.notNull(app, "getIfitFeatureCap app is null");
        Assert.notNull(solution, "getIfitFeatureCap solution is null");
        Assert.notNull(queryObject, "getIfitFeatureCap queryObject is null");
        Assert.notNull(featureName, "getIfitFeatureCap featureName is null");
        // The key mirrors the one built in parseIfitFeatureCap, with queryObject standing for the
        // file's type. For example "ip", "MobileCarrier", "Node", app "5GIDN" and feature "KPI"
        // give "ip_MobileCarrier_Node_5GIDN_KPI", which matches a KPI file stored with app
        // "5GIDN_KPI"; any other feature name gives "ip_MobileCarrier_Node_5GIDN". The match on
        // "KPI" is exact and case-sensitive.
        String capKey = featureName.equals(KPI_FEATURE_NAME) ? domainType + CAP_KEY_SPLIT + solution
                + CAP_KEY_SPLIT + queryObject + CAP_KEY_SPLIT + app + CAP_KEY_SPLIT + KPI_FEATURE_NAME :
                domainType + CAP_KEY_SPLIT + solution + CAP_KEY_SPLIT + queryObject + CAP_KEY_SPLIT + app;
        IfitFeatureCap ifitFeatureCap = solution2FeatureCaps.get(capKey);
        Assert.notNull(ifitFeatureCap, "getIfitFeatureCap is null");
        LOGGER.info("ifitFeatureCap: {}", JSONObject.toJSON(ifitFeatureCap));
        // Returns the support list of the first feature whose name equals featureName exactly;
        // later features with the same name are never reached.
        for (IfitFeature ifitFeature : ifitFeatureCap.getFeatures()) {
            if (Objects.equals(ifitFeature.getName(), featureName)) {
                return ifitFeature.getSupportType();
            }
        }
        // A cap with no feature of that name gives an empty immutable list rather than null.
        return Collections.emptyList();
    }

    /**
     * 获取ifit功能支持列表
     *
     * @return ifit功能支持列表
     */
    public List<String[]> getIfitSupport(String domainType) {
        // Always asks for the IFIT feature of the MobileCarrier node cap under app 5GIDN, so only
        // the domain varies.
        List<String> ifitFeatureSupportType = getIfitFeatureSupportType(domainType, "MobileCarrier", "Node", "IFIT", "5GIDN");
        List<String[]> ifitSupport = new ArrayList<String[]>();
        for (String supportType : ifitFeatureSupportType) {
            // Each support type is split on '/', so "a/b" becomes {"a", "b"} and a value without
            // '/' becomes a one-element array.
            ifitSupport.add(supportType.split("/"));
        }
        return ifitSupport;
    }

    /**
     * 解析特性cap配置文件
     *
     * @param domainType 域类型
     * @param filePath   特性文件路径
     */
    private void parseIfitFeatureCap(String domainType, String filePath) {
        // Try-with-resources closes the stream even when reading or parsing fails.
        try (InputStream in = new ClassPathResource(filePath).getInputStream()) {
            String input = IOUtils.toString(in, "UTF-8");
            LOGGER.info("ParseIfitFeatureCap cap = {}", input);
            IfitFeatureCap ifitFeatureCap = JsonUtils.fromJson(input, IfitFeatureCap.class);
            String app = "";
            // The app tag comes from the file name: names containing "KpiFeatures" get 5GIDN_KPI,
            // names containing "IfitFeatures" get 5GIDN, and the remaining VPN files get SRV6.
            if (filePath.contains("KpiFeatures")) {
                app = "5GIDN_KPI";
            } else {
                app = filePath.contains("IfitFeatures") ? "5GIDN" : "SRV6";
            }
            // The key is domainType, solution, type and app joined by '_'; put replaces any cap
            // already stored under the same key, so the later file wins.
            solution2FeatureCaps.put(domainType + CAP_KEY_SPLIT + ifitFeatureCap.getSolution() + CAP_KEY_SPLIT + ifitFeatureCap.getType() + CAP_KEY_SPLIT + app, ifitFeatureCap);
        } catch (IOException | IllegalArgumentException e) {
            // An IOException or IllegalArgumentException is only logged, so that file adds no
            // entry and later lookups for its key find nothing.
            LOGGER.error("Fail to parseIfitFeatureCap exception =", e);
        }
    }
}
