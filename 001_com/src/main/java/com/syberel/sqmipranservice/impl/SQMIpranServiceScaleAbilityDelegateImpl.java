/*
 * Computes the flow capacity reported for an IPRAN or PTN deployment. It draws on a classpath
 * baseline properties file, environment variables and a count of analyzer nodes read from a
 * node-list JSON file. Each request first reloads the per-blade ratios and the node index range
 * into instance fields through setBasicPara, and getNodeNum and the capacity formulas read those
 * fields, so that call must come first. IPRAN capacity scales with the counted nodes or falls back
 * to a scene/scale baseline. PTN capacity starts from a baseline, is adjusted for expansion nodes,
 * then is split between 5G and VPN by license counts.
 */
package com.syberel.sqmipranservice.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.srv.ipran.collector.util.ScaleAbilityUtil;
import com.syberel.sqmipranservice.delegate.SQMIpranServiceScaleAbilityDelegate;
import com.syberel.sqmipranservice.model.ScaleAbilityRsp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SQMIpranServiceScaleAbilityDelegateImpl implements SQMIpranServiceScaleAbilityDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQMIpranServiceScaleAbilityDelegateImpl.class);
    
    /**
     * Yaml节点信息关键字段
     */
    private static final String ANALYZER_CALC_STORAGE = "Analyzer_Calc_Storage_";

    /**
     * 节点列表文件路径
     */
    private static final String NODE_LIST_FILE_PATH =
            DefaultEnvUtil.getOssRoot().replace("NCE", "") + "manager/etc/sysconf/nodelists.json";

    private static final String DOT = ".";

    private static final String VPN = "VPN.IPRAN";

    private static final String IDN_IPRAN = "5GIDN.IPRAN";

    private static final String IPRAN = "ipran";

    /**
     * Property keys for the per-blade ratios and for the inclusive node index range, all read by
     * setBasicPara.
     */
    private static final String NODE_PER_BLADE = "NODE_PER_BLADE";

    private static final String FLOW_PER_BLADE = "FLOW_PER_BLADE";

    private static final String FLOW_PER_BLADE_PTN = "FLOW_PER_BLADE_PTN";

    private static final String ANALYZER_CALC_STORAGE_INDEX_START = "ANALYZER_CALC_STORAGE_INDEX_START";

    private static final String ANALYZER_CALC_STORAGE_INDEX_END = "ANALYZER_CALC_STORAGE_INDEX_END";

    /**
     * PTN基础流量阈值
     */
    private static final int BASIC_FLOW_NUM = 1000;
    
    /**
     * 部署规格基线配置文件
     */
    private static final String SCALE_FILE_PATH = "/deploy-spec-baseline.properties";
    
    /**
     * Supplies the two license flow counts that calculateAbility uses to divide PTN capacity.
     */
    @Autowired
    ScaleAbilityUtil scaleAbilityUtil;
    
    /**
     * 每刀片容量
     */
    private int flowPerBlade;

    /**
     * 每刀片节点个数
     */
    private int nodePerBlade;
    
    /**
     * Yaml中ANALYZER_CALC起始节点序号
     */
    private int startIndex;

    /**
     * Yaml中ANALYZER_CALC截止节点序号
     */
    private int endIndex;
    
    /**
     * 每刀片Ptn容量
     */
    private int ptnFlowPerBlade;
    
    /**
     * 按domainType（ipran 或 ptn）计算流量能力
     */
    @Override
    public ScaleAbilityRsp getScaleAbility(HttpContext context, String domainType, String flowType) {
        // Stays 0 for an unknown domainType, and also for IPRAN when nodes are counted but a
        // per-blade ratio is 0.
        long flowNum = 0;
        // Must run before getNodeNum and the ratio math, because it loads startIndex, endIndex and
        // the per-blade values they read.
        setBasicPara();
        if (IPRAN.equals(domainType)) {
            int nodeNum = getNodeNum(startIndex, endIndex);
            if (nodeNum != 0) {
                if (nodePerBlade != 0 && flowPerBlade != 0) {
                    // The long casts keep the product from overflowing int, and the division
                    // truncates: 3 nodes, flowPerBlade 10000 and nodePerBlade 2 give 3*10000/2 =
                    // 15000.
                    flowNum = (long)nodeNum * (long)flowPerBlade / nodePerBlade;
                } else {
                    LOGGER.error("nodePerBlade/flowPerBlade is 0");
                }
            } else {
                // When no matching analyzer node is found, or the node-list file is missing, the
                // scene/scale baseline from the properties file is used instead.
                flowNum = getDeploySpecBaseline();
            }
        } else if ("ptn".equals(domainType)) {
            // Passes 0 in as the default, so a missing PTN baseline key with no expansion nodes
            // yields 0.
            long scaleAbility = getPtnFlowNum(flowNum);
            flowNum = calculateAbility(scaleAbility, flowType);
            LOGGER.warn("ptn system scaleAbility is: {}, flowNum: {}", scaleAbility, flowNum);
        } else {
            LOGGER.error("get flowNum enviroment Impl, domainType is illegl");
        }

        ScaleAbilityRsp scaleAbility = new ScaleAbilityRsp();
        scaleAbility.setFlowNum(flowNum);
        return scaleAbility;
    }

    /**
     * "ALL" returns the capacity unchanged, and so does any unknown flowType, after an error log.
     * "5G" and "VPN" each have a floor. If a type's own license count is at most BASIC_FLOW_NUM,
     * it gets exactly that value. Otherwise, if the other type's count is at most that value, it
     * gets all of scaleAbility. Otherwise it gets its proportional share.
     */
    private long calculateAbility(long scaleAbility, String flowType) {
        if ("ALL".equals(flowType)) {
            return scaleAbility;
        }

        // 按授权比例划分
        int ifitFlowNum = scaleAbilityUtil.getIfitFlowNumByLicense();
        int vpnFlowNum = scaleAbilityUtil.getVpnFlowNumByLicense();

        // multiplyExact and addExact throw ArithmeticException on long overflow. With scaleAbility
        // 10000, ifit 3000 and vpn 1000, ifitScale is 7500 and vpnScale is 2500.
        long ifitScale = Math.multiplyExact(scaleAbility, (long)ifitFlowNum) / Math.addExact((long)ifitFlowNum, (long)vpnFlowNum);
        long vpnScale = Math.multiplyExact(scaleAbility, (long)vpnFlowNum) / Math.addExact((long)ifitFlowNum, (long)vpnFlowNum);

        LOGGER.warn("ptn ifitScale: {}, vpnScale: {}", ifitScale, vpnScale);

        // 根据flowType不同返回不同流量，本类授权流量不超过1000的按照1000计算，另一类不超过1000时取全部能力，否则按比例分
        if ("5G".equals(flowType)) {
            // With those numbers, "5G" returns the full 10000 because vpn 1000 is at most the
            // threshold, and "VPN" returns 1000 because its own count is.
            return ifitFlowNum <= BASIC_FLOW_NUM ? BASIC_FLOW_NUM : (vpnFlowNum <= BASIC_FLOW_NUM ? scaleAbility : ifitScale);
        } else if ("VPN".equals(flowType)) {
            return vpnFlowNum <= BASIC_FLOW_NUM ? BASIC_FLOW_NUM : (ifitFlowNum <= BASIC_FLOW_NUM ? scaleAbility : vpnScale);
        }

        LOGGER.error("flowType is wrong ,should be ALL|VPN|5G!");

        return scaleAbility;
    }

    /**
     * 1.在部署文件里查询PTN的流量；2. 配置加配置扩容的计算,扩展节点数目
     */
    private long getPtnFlowNum(long flowNum) {
        // The argument is the fallback when the file has no "IP.<scale>.5GIDN.PTN" key for the
        // current Analyzer_Scale. If that variable is unset, concatenation puts the text "null" in
        // the key.
        long ptnFlowNum = flowNum;
        Properties properties = new Properties();
        String analyzerScale = "";
        try (InputStream inputStream = SQMIpranServiceScaleAbilityDelegateImpl.class.getResourceAsStream(SCALE_FILE_PATH)) {
            properties.load(inputStream);

            // ptn环境内设置PTN配置文件属性
            analyzerScale = System.getenv("Analyzer_Scale");
            String propertyPtn = "IP" + DOT + analyzerScale + DOT + "5GIDN.PTN";
            LOGGER.warn("get analyzerScale: {}", propertyPtn);

            // 按环境中Analyzer_Scale取值读取PTN流量
            if (properties.getProperty(propertyPtn) != null) {
                ptnFlowNum = Integer.parseInt(properties.getProperty(propertyPtn));
            }
        } catch (IOException e) {
            LOGGER.error("get PTN enviroment Analyzer_Scale or properties failed");
        }

        // ptn配置加配置扩容流量分配
        int nodeNum = getNodeNum(startIndex, endIndex);
        LOGGER.warn("PTN nodeNum of Capacity Expansions is: {}, ptnFolwPerBlade: {}, nodePerBlade: {}",
                nodeNum, ptnFlowPerBlade, nodePerBlade);
        // Expansion applies only when analyzer nodes were counted. At scale "80K" their capacity
        // is added to the baseline; at any other scale it replaces the baseline. For example,
        // baseline 20000, 2 nodes, ptnFlowPerBlade 5000 and nodePerBlade 2 give 25000 at "80K" and
        // 5000 otherwise.
        if (nodeNum != 0 && nodePerBlade != 0) {
            if ("80K".equals(analyzerScale)) {
                ptnFlowNum += (long)nodeNum * (long)ptnFlowPerBlade / nodePerBlade;
            } else {
                ptnFlowNum = (long) nodeNum * (long) ptnFlowPerBlade / nodePerBlade;
            }
        }
        return ptnFlowNum;
    }

    /**
     * 根据原先部署文件内定义的输出，获取扩容配比、起始和截止index
     */
    private void setBasicPara() {
        // Each field pair is assigned only when its keys are present. An absent pair keeps
        // whatever an earlier call left, or the default 0.
        Properties properties = new Properties();
        try (InputStream inputStream = SQMIpranServiceScaleAbilityDelegateImpl.class.getResourceAsStream(SCALE_FILE_PATH)) {
            properties.load(inputStream);

            // 获取nodePerBlade，flowPerBlade
            if (properties.getProperty(NODE_PER_BLADE) != null && properties.getProperty(FLOW_PER_BLADE) != null) {
                nodePerBlade = Integer.parseInt(properties.getProperty(NODE_PER_BLADE));
                flowPerBlade = Integer.parseInt(properties.getProperty(FLOW_PER_BLADE));
                // ptn配置流量也要获取一下
                ptnFlowPerBlade = Integer.parseInt(properties.getProperty(FLOW_PER_BLADE_PTN));
            }

            // 获取Analyzer_Calc_Storage_的index起始值
            if (properties.getProperty(ANALYZER_CALC_STORAGE_INDEX_START) != null
                    && properties.getProperty(ANALYZER_CALC_STORAGE_INDEX_END) != null) {
                startIndex = Integer.parseInt(properties.getProperty(ANALYZER_CALC_STORAGE_INDEX_START));
                endIndex = Integer.parseInt(properties.getProperty(ANALYZER_CALC_STORAGE_INDEX_END));
            }
        } catch (IOException e) {
            LOGGER.error("Failed to get nodePerBlade/flowPerBlade/ptnFlowPerBlade/startIndex/endIndex properties.");
        }
    }

    /**
     * 获取节点数目
     */
    private int getNodeNum(int start, int end) {
        // A missing node-list file counts as zero nodes, which sends IPRAN to the baseline and
        // leaves PTN without expansion.
        File jsonFile = new File(NODE_LIST_FILE_PATH);
        if (!jsonFile.exists()) {
            LOGGER.error("file nodelists.json not exists!");
            return 0;
        }

        // 获取总节点信息，判断"Analyzer_Calc_Storage_**"的序号信息
        NodeListJson nodes = JsonUtil.fromFile(jsonFile, NodeListJson.class);
        int nodeNum = 0;
        if (Objects.isNull(nodes) || Objects.isNull(nodes.nodeList)) {
            LOGGER.error("nodesList prase json to nodes failed!");
        } else {
            for (NodeInfo nodeInfo : nodes.nodeList.values()) {
                // The suffix is cut at the prefix's length, so the count relies on host names
                // starting with the prefix. "Analyzer_Calc_Storage_3" yields 3, which counts when
                // start <= 3 <= end; a non-numeric suffix makes parseInt throw
                // NumberFormatException.
                if (nodeInfo.nodeHostName != null && nodeInfo.nodeHostName.contains(ANALYZER_CALC_STORAGE)) {
                    String indexStr = nodeInfo.nodeHostName.substring(ANALYZER_CALC_STORAGE.length());
                    int index = Integer.parseInt(indexStr);
                    if (index >= start && index <= end) {
                        nodeNum++;
                    }
                }
            }
        }
        return nodeNum;
    }

    /**
     * 获取部署文件特定配置的流量
     */
    private long getDeploySpecBaseline() {
        // Builds the keys "<scene>.<scale>.VPN.IPRAN" and "<scene>.<scale>.5GIDN.IPRAN" from the
        // environment and returns the larger of their values. A missing key counts as 0, so with
        // neither key present, or on an IOException, the result is 0.
        Properties properties = new Properties();
        long flowNum = 0;
        try (InputStream inputStream = SQMIpranServiceScaleAbilityDelegateImpl.class.getResourceAsStream(SCALE_FILE_PATH)) {
            properties.load(inputStream);

            // 环境中获取Analyzer_Scene和Analyzer_Scale取值
            String analyzerScene = System.getenv("Analyzer_Scene");
            String analyzerScale = System.getenv("Analyzer_Scale");
            String propertyVpn = analyzerScene + DOT + analyzerScale + DOT + VPN;
            String propertyIdn = analyzerScene + DOT + analyzerScale + DOT + IDN_IPRAN;
            int flowNumForVpn = 0;
            int flowNumForIDN = 0;
            if (properties.getProperty(propertyVpn) != null) {
                flowNumForVpn = Integer.parseInt(properties.getProperty(propertyVpn));
            }
            if (properties.getProperty(propertyIdn) != null) {
                flowNumForIDN = Integer.parseInt(properties.getProperty(propertyIdn));
            }
            flowNum = Math.max(flowNumForVpn, flowNumForIDN);
        } catch (IOException e) {
            LOGGER.error("get VPN/5GIDN.IPRAN properties failed");
        }
        return flowNum;
    }

    /**
     *  json字符串转对象
     */
    @Data
    private static class NodeListJson {
        /**
         * 节点定义信息列表
         */
        private Map<String, NodeInfo> nodeList;
    }

    /**
     * 节点信息JSON数据
     */
    @Data
    private static class NodeInfo {
        /**
         * 关键字段"hostname"表示节点对应的Hostname
         */
        @JsonProperty("hostname")
        private String nodeHostName;
    }
}
