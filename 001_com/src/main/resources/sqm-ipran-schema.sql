-- The service's H2 schema (MySQL mode). Run at every start: every statement is idempotent.
-- Entity tables follow GenericDao's rule (EntityMapping): table = class simple name, one column per
-- stored field, named as the field (identifiers match in any case); enums as ordinals unless stored
-- by name, dates as TIMESTAMP.

CREATE TABLE IF NOT EXISTS TwampTest (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    nickName VARCHAR,
    testType INT,
    senderType VARCHAR,
    testStatus INT,
    srcDeviceType INT,
    srcDeviceId VARCHAR,
    srcDeviceName VARCHAR,
    srcDeviceIFName VARCHAR,
    sourceAddress VARCHAR,
    sourceAddressType VARCHAR,
    targetName VARCHAR,
    targetAddress VARCHAR,
    targetAddressType VARCHAR,
    vrfName VARCHAR,
    ownerId VARCHAR,
    cycTpGroup INT,
    cycTpName VARCHAR,
    area1 VARCHAR,
    area2 VARCHAR,
    area3 VARCHAR,
    createTime BIGINT,
    detail VARCHAR,
    detailArgs VARCHAR,
    targetDeviceId VARCHAR,
    targetDeviceType INT,
    linkServiceID VARCHAR,
    dataAcquisitionProtocol INT,
    telemetryStatus VARCHAR,
    ifIndex INT,
    reflectorId BIGINT,
    reflectorStatus VARCHAR,
    srcTestId BIGINT,
    srcTestStatus INT,
    domainSrcTestUuid VARCHAR,
    srcDeviceUuid VARCHAR,
    srcDeviceOwnerId VARCHAR,
    targetDeviceUuid VARCHAR,
    targetDeviceOwnerId VARCHAR,
    simplestNorthTestcaseId VARCHAR,
    statusSwitchTime BIGINT,
    testFlag VARCHAR
);

CREATE TABLE IF NOT EXISTS TwampTestExt (
    id BIGINT PRIMARY KEY,
    frequency INT,
    -- read by TestMapper.getIEMTestId (the inventory sync of the test manager)
    ownerId VARCHAR,
    resultProcessorUrls VARCHAR,
    twampName VARCHAR,
    twampPeriod INT,
    timeMode INT,
    srcUdpPort INT,
    sessionId INT,
    reflectorPort INT,
    ptnReflectorId INT,
    dsField INT,
    dataSize INT,
    dataFill VARCHAR,
    timeout INT,
    packetCount INT,
    sendInterval INT,
    duration INT,
    negotiate BOOLEAN,
    continueTest BOOLEAN,
    loopCheck BOOLEAN,
    clientSDLFlag BOOLEAN,
    neReportDelay INT,
    telemetryAcquisitionCycle INT,
    telemetryInstanceId VARCHAR,
    thresholdTemplateId VARCHAR,
    l3VpnServiceID VARCHAR,
    l3VpnServiceName VARCHAR,
    pwe3ServiceName VARCHAR,
    vpnType VARCHAR,
    targetVpn VARCHAR,
    targetDeviceIfName VARCHAR,
    srcDevIfId VARCHAR,
    srcDevIfUuid VARCHAR,
    sinkDevIfId VARCHAR,
    sinkDevIfUuid VARCHAR,
    ownerApp VARCHAR,
    ownerDomain VARCHAR,
    ceVlan INT,
    peVlan INT,
    ifIndex INT
);

CREATE TABLE IF NOT EXISTS IcmpJitterTest (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    nickName VARCHAR,
    testType INT,
    senderType VARCHAR,
    testStatus INT,
    srcDeviceType INT,
    srcDeviceId VARCHAR,
    srcDeviceName VARCHAR,
    srcDeviceIFName VARCHAR,
    sourceAddress VARCHAR,
    sourceAddressType VARCHAR,
    targetName VARCHAR,
    targetAddress VARCHAR,
    targetAddressType VARCHAR,
    vrfName VARCHAR,
    ownerId VARCHAR,
    cycTpGroup INT,
    cycTpName VARCHAR,
    area1 VARCHAR,
    area2 VARCHAR,
    area3 VARCHAR,
    createTime BIGINT,
    detail VARCHAR,
    detailArgs VARCHAR,
    targetDeviceId VARCHAR,
    targetDeviceType INT,
    statusSwitchTime BIGINT
);

CREATE TABLE IF NOT EXISTS IcmpJitterTestExt (
    id BIGINT PRIMARY KEY,
    frequency INT,
    -- read by TestMapper.getIEMTestId (the inventory sync of the test manager)
    ownerId VARCHAR,
    resultProcessorUrls VARCHAR,
    icmpJitterMode INT,
    packetNum INT,
    sendInterval INT,
    timeout INT,
    dataSize INT,
    dataFill VARCHAR,
    dsField INT,
    dnsServerAddress VARCHAR,
    thresholdTemplateId VARCHAR
);

CREATE TABLE IF NOT EXISTS TraceTest (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    nickName VARCHAR,
    testType INT,
    senderType VARCHAR,
    testStatus INT,
    srcDeviceType INT,
    srcDeviceId VARCHAR,
    srcDeviceName VARCHAR,
    srcDeviceIFName VARCHAR,
    sourceAddress VARCHAR,
    sourceAddressType VARCHAR,
    targetName VARCHAR,
    targetAddress VARCHAR,
    targetAddressType VARCHAR,
    vrfName VARCHAR,
    ownerId VARCHAR,
    cycTpGroup INT,
    cycTpName VARCHAR,
    area1 VARCHAR,
    area2 VARCHAR,
    area3 VARCHAR,
    createTime BIGINT,
    detail VARCHAR,
    detailArgs VARCHAR,
    targetDeviceId VARCHAR,
    targetDeviceType INT,
    dnsServerAddress VARCHAR,
    statusSwitchTime BIGINT,
    destUrl VARCHAR
);

CREATE TABLE IF NOT EXISTS TraceTestExt (
    id BIGINT PRIMARY KEY,
    frequency INT,
    resultProcessorUrls VARCHAR,
    traceMode INT,
    timeout INT,
    maxFailures INT,
    packetCount INT,
    maxTtl INT,
    dataSize INT,
    dataFill VARCHAR
);

CREATE TABLE IF NOT EXISTS TwampTestReflector (
    id BIGINT PRIMARY KEY,
    targetDeviceType VARCHAR,
    localId VARCHAR,
    localName VARCHAR,
    localIp VARCHAR,
    localIpType VARCHAR,
    localPort INT,
    remoteIp VARCHAR,
    remotePort INT,
    vpn VARCHAR,
    infName VARCHAR,
    ifIndex INT,
    responderId INT,
    antiLoop INT,
    serviceName VARCHAR,
    twampInstanceId VARCHAR,
    deployStatus VARCHAR,
    ownerId VARCHAR,
    simplestNorthTestcaseId VARCHAR,
    detail VARCHAR,
    detailArgs VARCHAR,
    controlSessionTime INT,
    testSessionTime INT
);

CREATE TABLE IF NOT EXISTS EventMonitor (
    viewID BIGINT PRIMARY KEY,
    viewName VARCHAR,
    flowViewID BIGINT,
    starttime BIGINT,
    endtime BIGINT,
    sceneType INT,
    nodeID VARCHAR,
    nonAlarmResCount INT
);

CREATE TABLE IF NOT EXISTS EventmonitorTest (
    id BIGINT PRIMARY KEY,
    eventId BIGINT,
    eventName VARCHAR,
    testType INT,
    testId BIGINT,
    startTime VARCHAR,
    endTime VARCHAR,
    delay DOUBLE,
    jitter DOUBLE,
    packetLossRatio DOUBLE,
    mos DOUBLE,
    rValue DOUBLE
);

CREATE TABLE IF NOT EXISTS NodeB (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    siteID VARCHAR,
    ipAddr VARCHAR,
    controIpAddr VARCHAR,
    manageIpAddr VARCHAR,
    csgIp VARCHAR,
    csgIfName VARCHAR,
    rsg1Ip VARCHAR,
    rsg1IfName VARCHAR,
    rsg2Ip VARCHAR,
    rsg2IfName VARCHAR,
    twampServerPort INT,
    negotiate BOOLEAN,
    selfLearnFlag INT,
    monitorStatus VARCHAR
);

CREATE TABLE IF NOT EXISTS Rnc (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    type VARCHAR
);

CREATE TABLE IF NOT EXISTS RncInterface (
    id BIGINT PRIMARY KEY,
    name VARCHAR,
    rncId BIGINT,
    ipAddr VARCHAR,
    ipAddrMask INT,
    ifType VARCHAR,
    neu200ProbeId VARCHAR,
    neu200ProbeName VARCHAR,
    neu200ProbeIFName VARCHAR
);

CREATE TABLE IF NOT EXISTS TransferServerInfo (
    id BIGINT PRIMARY KEY,
    transferProtocol VARCHAR,
    transferIPAddress VARCHAR,
    port INT,
    userName VARCHAR,
    passWord VARCHAR,
    accountType VARCHAR,
    homeDir VARCHAR,
    workDir VARCHAR
);

CREATE TABLE IF NOT EXISTS EvpnY1731Test (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serviceName VARCHAR,
    leasedLineAlias VARCHAR,
    ownerApp VARCHAR,
    ownerDomain VARCHAR,
    vpnName VARCHAR,
    vpnUuid VARCHAR,
    vpnType VARCHAR,
    mdName VARCHAR,
    maName VARCHAR,
    srcDevOwnerId VARCHAR,
    sinkDevOwnerId VARCHAR,
    srcTestId VARCHAR,
    domainSrcTestUuid VARCHAR,
    srcEviName VARCHAR,
    srcDevUuid VARCHAR,
    srcDevName VARCHAR,
    srcIfUuid VARCHAR,
    srcIndis VARCHAR,
    srcDevIfName VARCHAR,
    srcVlanId VARCHAR,
    sinkDevUuid VARCHAR,
    sinkDevName VARCHAR,
    sinkIfUuid VARCHAR,
    sinkDevIfName VARCHAR,
    sinkVlanId VARCHAR,
    sinkEviName VARCHAR,
    sinkIndis VARCHAR,
    configTime BIGINT,
    testStatus VARCHAR,
    perfInstanceStatus VARCHAR,
    configDetails VARCHAR,
    iTestId BIGINT,
    testIdFile BOOLEAN,
    resName VARCHAR,
    resUuid VARCHAR,
    lJResType VARCHAR,
    resIndicators VARCHAR,
    emsResType VARCHAR,
    emsIndicators VARCHAR,
    priority8021 INT,
    errorMsg VARCHAR,
    sinkMepId INT,
    sinkRmepId INT,
    srcMepId INT,
    srcRmepId INT,
    sendPkgInterval VARCHAR,
    period INT,
    srcVcId INT,
    sinkVcId INT,
    businessType VARCHAR,
    ownerId VARCHAR,
    simplestNorthTestcaseId VARCHAR,
    networkType VARCHAR
);

CREATE TABLE IF NOT EXISTS VpnTest (
    vpnName VARCHAR,
    vpnType VARCHAR,
    srcDeviceName VARCHAR,
    targetDeviceName VARCHAR,
    configureTime VARCHAR,
    monitorStatus VARCHAR,
    monitorProtocal VARCHAR,
    protocalId VARCHAR
);

CREATE TABLE IF NOT EXISTS TopoLink (
    id VARCHAR,
    showName VARCHAR,
    topoid VARCHAR,
    invid VARCHAR,
    linkType VARCHAR,
    fromNeId VARCHAR,
    fromNeName VARCHAR,
    fromInterfaceId VARCHAR,
    fromInterfaceName VARCHAR,
    toNeId VARCHAR,
    toNeName VARCHAR,
    toInterfaceId VARCHAR,
    toInterfaceName VARCHAR,
    pathId INT
);

CREATE TABLE IF NOT EXISTS TopoNe (
    id VARCHAR,
    showName VARCHAR,
    topoid VARCHAR,
    invid VARCHAR,
    ordinal INT,
    productType VARCHAR,
    inPortId VARCHAR,
    inPortName VARCHAR,
    outPortId VARCHAR,
    outPortName VARCHAR,
    pathId INT
);

CREATE TABLE IF NOT EXISTS ConfigTask (
    id VARCHAR PRIMARY KEY,
    taskType VARCHAR,
    status VARCHAR,
    idListStr VARCHAR
);


CREATE TABLE IF NOT EXISTS TestIdHolder (
    testType VARCHAR,
    testId BIGINT
);

CREATE TABLE IF NOT EXISTS NodebRncRelation (
    nodebId BIGINT,
    rncInfId BIGINT
);


-- iFIT configuration (com.syberel.ifit.config.dao.mapper). Tables TBL_*, columns named as the
-- fields of the stored objects (filters and orders name them in any case); the PTN whitelist
-- group and rule tables use the snake_case columns their query actions name.

CREATE TABLE IF NOT EXISTS TBL_ESQM_WHITELIST (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR,
    description VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_ESQM_WHITELIST_IPPREFIX (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    whiteListName VARCHAR,
    ipaddress VARCHAR,
    mask INT,
    description VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_ESQM_WHITELIST_DEVICEINFO (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    whiteListName VARCHAR,
    nodeId VARCHAR,
    nodeNativeId VARCHAR,
    nodeName VARCHAR,
    createTime VARCHAR,
    status VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_IFIT_MAX_NODEID (
    maxNodeId INT
);
INSERT INTO TBL_IFIT_MAX_NODEID (maxNodeId) SELECT 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBL_IFIT_MAX_NODEID);

CREATE TABLE IF NOT EXISTS TBL_IFIT_RECYCLE_NODEID (
    nodeId INT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS TBL_IFIT_NE_NODEID (
    neuuid VARCHAR PRIMARY KEY,
    nodeid INT
);

CREATE TABLE IF NOT EXISTS TBL_IFIT_SHARE_FLOWID (
    flowId INT PRIMARY KEY,
    interfaceUuid VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_IFIT_STRATEGY_CONFIG (
    name VARCHAR PRIMARY KEY,
    strategy VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_NODE_CFG_STATE (
    nodeId VARCHAR,
    cfgType VARCHAR,
    nodeNativeId VARCHAR,
    nodeRssUuid VARCHAR,
    deviceName VARCHAR,
    deviceType VARCHAR,
    deviceIp VARCHAR,
    vpnName VARCHAR,
    regionId VARCHAR,
    regionName VARCHAR,
    domainType VARCHAR,
    solution VARCHAR,
    updateTime BIGINT,
    deployState VARCHAR,
    detailedDeployState VARCHAR DEFAULT '',
    area2 VARCHAR,
    esqmEnabled BOOLEAN,
    ifitEnabled BOOLEAN,
    ifitNodeId INT,
    PRIMARY KEY (nodeId, cfgType)
);

CREATE TABLE IF NOT EXISTS TBL_NODEID_PLAN (
    segmentStart INT,
    segmentEnd INT,
    createTime VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_NODE_STEP_CFG_STATE (
    nodeId VARCHAR,
    nodeNativeId VARCHAR,
    nodeRssUuid VARCHAR,
    stepCfgType VARCHAR,
    updateTime BIGINT,
    deployState VARCHAR,
    deployStateMsg VARCHAR,
    sequenceNum INT,
    collecorTaskId VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_NODEB_FLOW_MONITOR (
    nodeId VARCHAR,
    vpnName VARCHAR,
    description VARCHAR,
    deviceName VARCHAR,
    flowLearningModel VARCHAR,
    ifcMonitoredNum INT,
    ifcTotalNum INT,
    nodeRssUuid VARCHAR,
    status VARCHAR,
    createTime BIGINT,
    domainType VARCHAR,
    nodeNativeId VARCHAR,
    solution VARCHAR,
    deviceIp VARCHAR,
    deviceType VARCHAR,
    area2 VARCHAR,
    regionId VARCHAR,
    regionName VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_NODEB_FLOW_MONITOR_IFC (
    ifcId VARCHAR,
    nodeId VARCHAR,
    vpnName VARCHAR,
    description VARCHAR,
    ifcName VARCHAR,
    ifcNativeName VARCHAR,
    ifcRssUuid VARCHAR,
    status VARCHAR,
    whiteListName VARCHAR,
    createTime BIGINT,
    testId VARCHAR,
    whiteListGroupId VARCHAR
);

-- SRv6 VPN monitor instances; the northbound test-case look-up reads ID and STATUS of this table.
CREATE TABLE IF NOT EXISTS TBL_IFIT_MONITOR (
    id VARCHAR PRIMARY KEY,
    instanceName VARCHAR,
    nickName VARCHAR,
    vpnId VARCHAR,
    vpnName VARCHAR,
    vpnType VARCHAR,
    vrf VARCHAR,
    evplId INT,
    protocol VARCHAR,
    domainType VARCHAR,
    solution VARCHAR,
    status VARCHAR,
    failureReason VARCHAR,
    description VARCHAR,
    srcNodeId VARCHAR,
    srcNodeRssUuid VARCHAR,
    srcDeviceName VARCHAR,
    srcDeviceIp VARCHAR,
    srcDeviceType VARCHAR,
    srcInterfaceId VARCHAR,
    srcInterfaceIndex VARCHAR,
    srcInterfaceName VARCHAR,
    srcInterfaceRssUuid VARCHAR,
    deliveryInterfaceName VARCHAR,
    dstNodeId VARCHAR,
    dstNodeRssUuid VARCHAR,
    dstDeviceName VARCHAR,
    dstDeviceIp VARCHAR,
    dstDeviceType VARCHAR,
    dstLocator VARCHAR,
    peerLocatorAddr VARCHAR,
    locatorMaskLen VARCHAR,
    createTime BIGINT,
    originMeasureMode VARCHAR,
    currentMeasureMode VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_STATIC_FLOW_BASIC_INFO (
    flowId VARCHAR PRIMARY KEY,
    direction VARCHAR,
    dscp INT,
    dstIp VARCHAR,
    dstIpMask INT,
    dstPort INT,
    flowMode INT,
    ipAddrFamily VARCHAR,
    protocol INT,
    srcIp VARCHAR,
    srcIpMask INT,
    srcPort INT,
    vlan INT
);

CREATE TABLE IF NOT EXISTS TBL_STATIC_FLOW_MONITOR (
    instanceId VARCHAR,
    nodeId VARCHAR,
    flowId VARCHAR,
    deviceIp VARCHAR,
    isDelayPerPacket BOOLEAN,
    measureInterval VARCHAR,
    measureMode VARCHAR,
    nodeName VARCHAR,
    nodeRssUuid VARCHAR,
    vrfId VARCHAR,
    createTime BIGINT,
    deployDetail VARCHAR,
    deployStatus VARCHAR,
    updateTime BIGINT,
    vrfName VARCHAR,
    nodeRole VARCHAR,
    area2 VARCHAR,
    deviceProductVersion VARCHAR,
    deviceType VARCHAR,
    nodeNativeId VARCHAR,
    regionId VARCHAR,
    regionName VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_STATIC_FLOW_MONITOR_IFC (
    instanceId VARCHAR,
    nodeId VARCHAR,
    ifcId VARCHAR,
    ifcName VARCHAR,
    ifcRssUuid VARCHAR,
    deployDetail VARCHAR,
    deployStatus VARCHAR,
    devFlowId INT,
    anlyFlowId VARCHAR,
    createTime BIGINT,
    currentMeasureInterval VARCHAR,
    currentMeasureMode VARCHAR,
    updateTime BIGINT,
    deviceIp VARCHAR,
    nodeName VARCHAR,
    vrfId VARCHAR,
    ifcDesc VARCHAR,
    ifcNativeUuid VARCHAR,
    vrfName VARCHAR,
    autoMonitorOpeType VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_VLL_MONITOR (
    serviceId VARCHAR PRIMARY KEY,
    serviceName VARCHAR,
    mcServiceId VARCHAR,
    delayPerPkt INT,
    description VARCHAR,
    direction VARCHAR,
    instType INT,
    "interval" VARCHAR,
    manualMode VARCHAR,
    refAEndLTP1 VARCHAR,
    refAEndLTP1Name VARCHAR,
    refAEndLTP2 VARCHAR,
    refAEndLTP2Name VARCHAR,
    refAEndNE1 VARCHAR,
    refAEndNE2 VARCHAR,
    refZEndLTP1 VARCHAR,
    refZEndLTP1Name VARCHAR,
    refZEndLTP2 VARCHAR,
    refZEndLTP2Name VARCHAR,
    refZEndNE1 VARCHAR,
    refZEndNE2 VARCHAR,
    status VARCHAR,
    failureReason VARCHAR,
    createTime VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_VLL_MONITOR_FLOW_IFC (
    serviceId VARCHAR,
    nodeId VARCHAR,
    ifcId VARCHAR,
    measureMode VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_GROUP (
    group_id VARCHAR PRIMARY KEY,
    group_name VARCHAR,
    group_desc VARCHAR,
    feature VARCHAR,
    group_rule_num INT DEFAULT 0,
    group_status INT,
    create_time BIGINT,
    update_time BIGINT
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_RULE (
    rule_id VARCHAR PRIMARY KEY,
    rule_name VARCHAR,
    group_id VARCHAR,
    feature VARCHAR,
    ip_type VARCHAR,
    s_ip VARCHAR,
    s_mask INT,
    d_ip VARCHAR,
    d_mask INT,
    protocal INT,
    s_port INT,
    d_port INT,
    create_time BIGINT,
    update_time BIGINT
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_GROUP_INS (
    group_id VARCHAR,
    node_id VARCHAR,
    node_rss_id VARCHAR,
    ifc_id BIGINT,
    ifc_rss_id VARCHAR,
    ifc_name VARCHAR,
    ifc_native_name VARCHAR,
    status INT,
    create_time BIGINT,
    update_time BIGINT
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_IMPORT_TASK (
    import_task_id VARCHAR PRIMARY KEY,
    task_type VARCHAR,
    create_time BIGINT,
    finish_time BIGINT
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_IMPORT_TASK_ITEM (
    row_id VARCHAR,
    import_task_id VARCHAR,
    config_status VARCHAR,
    failed_reason VARCHAR
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_DEVICE (
    id VARCHAR,
    deviceId VARCHAR,
    deviceUuid VARCHAR,
    deviceName VARCHAR,
    deviceType VARCHAR,
    deviceIp VARCHAR,
    groupId VARCHAR,
    groupName VARCHAR,
    feature VARCHAR,
    status VARCHAR,
    errMsg VARCHAR,
    createTime BIGINT,
    PRIMARY KEY (deviceId, groupId, feature)
);

CREATE TABLE IF NOT EXISTS TBL_WHITELIST_RULE_DEVICE_RELATION (
    id VARCHAR,
    ruleId VARCHAR,
    deviceId VARCHAR,
    whiteListGroupId VARCHAR,
    feature VARCHAR,
    status VARCHAR,
    updateTime BIGINT,
    PRIMARY KEY (deviceId, whiteListGroupId, ruleId)
);

-- Inventory data of the network (NEs, interfaces, services, links, NodeBs, ... by resource spec name), read by the
-- inventorydata named queries: one row per property of a resource (uuid) of a spec; a resource's uuid is its key.
CREATE TABLE IF NOT EXISTS TBL_INV_RESOURCE (
    resSpecName VARCHAR,
    uuid VARCHAR,
    prop VARCHAR,
    val VARCHAR,
    PRIMARY KEY (resSpecName, uuid, prop)
);

-- Performance history read by the historydata named queries: one row per indicator value of a resource
-- (resId, for test results the test id) of a resource type at a collect time (epoch milliseconds) and
-- period (seconds, 0 for raw results).
CREATE TABLE IF NOT EXISTS TBL_PERF_DATA (
    resType VARCHAR,
    period INT,
    resId VARCHAR,
    collectTime BIGINT,
    indicator VARCHAR,
    indicatorValue DOUBLE,
    PRIMARY KEY (resType, period, resId, collectTime, indicator)
);

-- Properties of the resources of the performance history (for example "1213" test id, "1232" VPN name,
-- "1102" area), answered as inventory.<prop> and used as filters.
CREATE TABLE IF NOT EXISTS TBL_PERF_RESOURCE (
    resType VARCHAR,
    resId VARCHAR,
    prop VARCHAR,
    val VARCHAR,
    PRIMARY KEY (resType, resId, prop)
);

-- Header of a NodeB's stored press topology (its hops in TopoNe, its links in TopoLink).
CREATE TABLE IF NOT EXISTS TopoInfo (
    id VARCHAR,
    isSyned BOOLEAN,
    synTime BIGINT,
    status INT,
    directAtn BOOLEAN
);
