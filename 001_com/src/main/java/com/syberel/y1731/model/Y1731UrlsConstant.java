/*
 * REST paths for the Y1731 OAM and test service, one for each key name in
 * TestCaseConstant.Y1731TestMgrUrls; the class only holds constants.
 */
package com.syberel.y1731.model;

public final class Y1731UrlsConstant {

    /**
     * OAM paths live under y1731/oam, and test-instance paths live under y1731/pwtest.
     */
    public static final String Y1731_GET_OAM = "/rest/svc/sqm_network/v1/y1731/oam/getEthOamByNe";

    public static final String Y1731_ADD_MD = "/rest/svc/sqm_network/v1/y1731/oam/createMD";
    public static final String Y1731_ADD_MA = "/rest/svc/sqm_network/v1/y1731/oam/createMA";

    public static final String Y1731_ADD_MEP = "/rest/svc/sqm_network/v1/y1731/oam/addMEP";
    public static final String Y1731_ADD_RMEP = "/rest/svc/sqm_network/v1/y1731/oam/addRMEP";

    public static final String Y1731_GET_OAM_MEASURE = "/rest/svc/sqm_network/v1/y1731/oam/getAllOAMMeasure";
    public static final String Y1731_ADD_MEASURE = "/rest/svc/sqm_network/v1/y1731/oam/createOAMMeasure";


    public static final String Y1731_ENABLE_MEASURE = "/rest/svc/sqm_network/v1/y1731/oam/measureRecBatchEnable";

    public static final String Y1731_START_OAM_MEASURE = "/rest/svc/sqm_network/v1/y1731/oam/startOAMMeasure";
    public static final String Y1731_DELETE_OAM_MEASURE = "/rest/svc/sqm_network/v1/y1731/oam/delOAMMeasure";

    /**
     * Identical to the Y1731_OPERATE_RESULT path; the two are told apart only by their key names.
     */
    public static final String Y1731_ADD_PERF_INSTANCE = "/rest/svc/sqm_network/v1/y1731/pwtest";

    /**
     * The delete, start and stop paths sit under pwtest, while their keys in TestCaseConstant
     * carry a /{0} suffix for one identifier.
     */
    public static final String Y1731_DELETE = "/rest/svc/sqm_network/v1/y1731/pwtest/delete";

    public static final String Y1731_START = "/rest/svc/sqm_network/v1/y1731/pwtest/start";

    public static final String Y1731_STOP = "/rest/svc/sqm_network/v1/y1731/pwtest/stop";

    //查询指定用例
    public static final String Y1731_OPERATE_RESULT = "/rest/svc/sqm_network/v1/y1731/pwtest";
    

    /**
     * The private constructor blocks instantiation of this constants-only class.
     */
    private Y1731UrlsConstant() {

    }
}
