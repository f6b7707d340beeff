package com.syberel.sqmipranservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.host.ServiceRunner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the service as the host runner does (RunningService) and checks the beans the code asks for and one route.
 */
class ServiceStartTest {
    /**
     * Beans the code injects by name, looks up, or that only the XML creates.
     */
    private static final String[] BEANS = {
        "dataSource", "mapperMgr", "historyDataDao", "inventoryDataDao", "collectorService", "syncToODAE",
        "configFactory", "oamConfigServiceImpl", "oamMeasureServiceImpl", "nodebTopoTemplateProcessService",
        "ipranTemplateProcessService", "twampSrcDstTemplateProcessServiceImpl", "testTemplateProcessServiceMap",
        "srcDstTemplateProcessServiceMap", "testMgrFactory", "twampTestMgr", "icmpJitterTestMgr", "traceTestMgr",
        "testDeployer", "superTestDeployMgr", "pollingIpTwampMgr", "configDeployMgr", "eventmonitorMgr",
        "inventoryAdaptor", "ipranInventoryAdaptor", "alarmClear", "neCollectorMgr", "testMgrService",
        "appTestMgrService", "testMgrServiceDelegateImpl", "eventmonitorTestServiceDelegateImpl",
        "twampReflectorMgrFactory", "rtpService", "ipranOperateService", "ipranOperateServiceImpl", "pollLearnedDev",
        "DCTwampMgrFactory", "simplestTestcaseProcessorFactory", "monitorInsCreateDeployerBean",
        "monitorInsDeleteDeployerBean", "monitorInsStartDeployerBean", "monitorInsStopDeployerBean",
        "resAssemblerFactory", "perfFactoryMgr", "downLoadReqMgr", "transmissionClientService",
        "nodebDataFromCsvAggregator", "nodebTopoService", "messagePuller", "hvpnPathCalculator", "pathCaculatorMap",
        "indicatorFetcher", "linkIndicatorFetcher", "radioLinkFinder", "igpLinkFinder", "l2LinkFinder",
        "resFinderMap", "systemClock", "/rest/svc/sqm_ipran/v1/whitelist/upload",
        "/rest/svc/sqm_ipran/v1/whitelist/download", "serviceInfoDao", "ifitNodeIdDao", "nodeCfgStateDao",
        "nodeStepCfgStateDao", "taskDao", "nodebFlowMonitorDao", "nodebFlowMonitorIfcDao", "srv6VpnMonitorDao",
        "allVpnMonitorDao", "vpnMonitorListInfoDao", "vllMonitorInfoDao", "vllMonitorFlowIfcDao", "esqmWhiteListDao",
        "esqmWhiteListDeviceInfoDao", "esqmWhiteListIPPrefixDao", "whiteListDeviceInfoDao",
        "whitelistRuleDeviceRelationDao"
    };

    private static ServiceRunner service;

    @BeforeAll
    static void start() throws Exception {
        service = RunningService.get();
    }

    @Test
    void contextHoldsTheBeansTheCodeAsksFor() {
        ApplicationContext context = service.getContext();
        List<String> missing = new ArrayList<>();
        for (String name : BEANS) {
            if (!context.containsBean(name)) {
                missing.add(name);
            }
        }
        assertTrue(missing.isEmpty(), "beans missing: " + missing);
    }

    @Test
    void routeAnswersOverHttp() throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + service.getPort()
            + "/rest/svc/sqm_ipran/v1/service/getServiceInfo")).GET().build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("SQMIpranService"), response.body());
    }
}
