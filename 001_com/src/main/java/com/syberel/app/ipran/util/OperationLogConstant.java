/*
 * Holds string keys in one place, split by the existing comments into module names and operation
 * names; every member is a public static final String. The class is final and its constructor
 * private, so it serves only as a holder of constants. RNC and NODEB carry the same values as the
 * private RNC and NODEB constants in IpranImportUtils, so changing only one set makes them differ.
 */
package com.syberel.app.ipran.util;

public final class OperationLogConstant {
    // moduleName
    public static final String IPRANTESTMANAGE = "network.ipRanTestManage";

    public static final String IPRANVIDEOPARAM = "network.ipRanVideoParam";

    public static final String IPRANTESTTEMPLATE = "ipran.ipranTest.template";

    // 新增网络拓扑
    public static final String ADDRNC = "ipran.addRnc";

    // 修改网络拓扑
    public static final String UPDATEPROTOCOL = "ipran.updateProtocol";

    // 修改模板
    public static final String UPDATETEMLATE = "ipran.updateTemplate";

    public static final String UPDATERNC = "ipran.updateRnc";

    public static final String SAVE = "ipran.save";

    public static final String UPDATE = "ipran.update";

    public static final String RNC = "ipran.RNC";

    public static final String NODEB = "ipran.nodeB";

    public static final String RNCIF = "ipran.rncIf";

    public static final String ADDNODEB = "ipran.addNodeb";

    public static final String UPDATENODEB = "ipran.updateNodeb";

    public static final String ADDRNCIF = "ipran.addRncIf";

    public static final String UPDATERNCIF = "ipran.updateRncIf";

    public static final String DELETE = "ipran.deleteIpRanTest";

    // moudle VIP
    public static final String VIP_NODEB = "ipran.VIPNodeB";

    public static final String ADD_VIP_NODEB = "ipran.addVIPNodeB";

    public static final String PRIORIT_IPFPM = "ipran.ippm.priority";

    public static final String START_MONITOR = "ipran.startMonitor";

    public static final String STOP_MONITOR = "ipran.stopMonitor";

    public static final String DELETE_VIP_NODEB = "ipran.deleteVipNodeb";

    public static final String STOP_MONITOR_DETAIL = "ipran.stopmonitor.detail";

    public static final String START_MONITOR_DETAIL = "ipran.startmonitor.detail";

    public static final String DELETE_VIP_NODEB_DETAIL = "ipran.deletevipnodeb.detail";

    public static final String ADD_VIP_NODEB_DETAIL = "ipran.addvipnodeb.detail";

    public static final String POOR_QUALITY = "ipran.poorquality";

    /**
     * No instances; all members are static constants.
     */
    private OperationLogConstant() {
    }

}
