/*
 * Rewrites cells of exported report rows in place before they are written out. convertExportData
 * looks up the report's localized name in TBL_NAME_MAP and picks a column plan from the file title
 * count. SAP rows get description, utilization and rate fixes; VPN rows get a status text and rate
 * fixes. Rates are scaled by 1000 into b/s up to Pb/s. A cell holding the text "null" becomes
 * "--". A real null becomes 0.
 */
package com.huawei.cloudsop.sqmipranservice.common;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.syberel.sqmipranwebsite.model.FileInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReportUtils {
    private static final Logger LOG = LoggerFactory.getLogger(ExportReportUtils.class);

    /**
     * Null string.
     */
    private static final String NULL_STR = "null";

    /**
     * Shown in place of a cell whose text is "null".
     */
    private static final String DEFAULT_PROPER_DISPLAY_STR = "--";

    /**
     * Unit order matters: each step to the next unit divides the value by RATE_TRANS_VALUE.
     */
    private static final String[] RATE_UNITS = {" b/s", " Kb/s", " Mb/s", " Gb/s", " Tb/s", " Pb/s"};

    private static final int RATE_TRANS_VALUE = 1000;

    /**
     * The key of the SAP Group report name.
     */
    private static final String TBL_NAME_SAP_KEY = "com.huawei.report.SAP";

    /**
     * The key of the VPN Connection Link report name.
     */
    private static final String TBL_NAME_VPN_KEY = "com.huawei.report.VPN";

    /**
     * Value of SAP report.
     */
    private static final String TBL_NAME_SAP = "SAP";

    /**
     * Value of VPN report.
     */
    private static final String TBL_NAME_VPN = "VPN";


    /**
     * The column size of SAP Group list.
     */
    private static final int TBL_SAP_SIZE = 11;

    /**
     * The column size of VPN list.
     */
    private static final int PTN_VPN_LINK_TBL_SIZE = 9;

    /**
     * Maps the localized report title to its internal code, so lookups match only titles in the
     * locale used when the class loaded.
     */
    private static final Map<String, String> TBL_NAME_MAP = new HashMap<>(2);

    private ExportReportUtils() {
    }

    /**
     * initialize the report name.
     */
    static {
        // Runs once at class load and uses the request locale of that moment for every later
        // export.
        Locale loc = ResourceUtil.getRequestLocale();
        TBL_NAME_MAP.put(ResourceUtil.getMessage(TBL_NAME_SAP_KEY, loc), TBL_NAME_SAP);
        TBL_NAME_MAP.put(ResourceUtil.getMessage(TBL_NAME_VPN_KEY, loc), TBL_NAME_VPN);
    }

    /**
     * Rows are changed in place. Unknown report names are skipped, and so are SAP reports without
     * exactly 11 columns.
     */
    public static void convertExportData(List<List<String>> reportDatas, FileInfo fileinfo) {
        String reportNameKey = fileinfo.getFileProperties().getReportName();
        if (!TBL_NAME_MAP.containsKey(reportNameKey)) {
            return;
        }
        int reportTitleSize = fileinfo.getFileProperties().getFileTitle().size();
        String reportName = TBL_NAME_MAP.get(reportNameKey);
        if (reportName.equals(TBL_NAME_VPN)) {
            // A VPN title list of exactly 9 columns is left as is; any other size is converted.
            if (reportTitleSize == PTN_VPN_LINK_TBL_SIZE) {
                return;
            }
            convertExportDataForVpn(reportDatas);
        } else {
            if (reportName.equals(TBL_NAME_SAP) && reportTitleSize == TBL_SAP_SIZE) {
                convertExportDataForSap(reportDatas);
            }
        }
    }

    private static void convertExportDataForSap(List<List<String>> reportDatas) {
        LOG.warn("[convert SAP List report] : start");
        if (reportDatas == null) {
            LOG.warn("[convert SAP List report] : report is null");
            return;
        }

        // Each row must have at least 11 cells, because indices 3 to 10 are read.
        for (List<String> dataList : reportDatas) {
            setDescriptionForSap(dataList);

            setUtilizationForSap(dataList);

            setRateForSap(dataList);
        }
    }

    private static void convertExportDataForVpn(List<List<String>> reportDatas) {
        LOG.warn("[convert VPN Connection List report] : start");
        if (reportDatas == null) {
            LOG.warn("[convert VPN Connection List report] : report is null");
            return;
        }

        // Each row must have at least 10 cells, because indices 4, 8 and 9 are read.
        for (List<String> dataList : reportDatas) {
            convertServiceStatusForVpn(dataList);

            setRateForVpn(dataList);
        }
    }

    private static void setRateForVpn(List<String> dataList) {
        LOG.warn("[convert VPN Connection List report] : convert rate");
        DecimalFormat df = new DecimalFormat("0.00");
        // Columns 8 and 9 hold rates.
        setCommonRate(8, dataList, df);

        setCommonRate(9, dataList, df);
    }

    private static void setRateForSap(List<String> dataList) {
        LOG.warn("[convert Sap List report] : convert rate");
        DecimalFormat df = new DecimalFormat("0.00");
        // Columns 4, 7 and 8 hold rates; the order of the calls does not matter, since each one
        // touches only its own cell.
        setCommonRate(4, dataList, df);

        setCommonRate(8, dataList, df);

        setCommonRate(7, dataList, df);
    }

    private static void setCommonRate(int reportIndex, List<String> dataList, DecimalFormat df) {
        String dateStr = dataList.get(reportIndex);
        if (NULL_STR.equals(dateStr)) {
            dataList.set(reportIndex, DEFAULT_PROPER_DISPLAY_STR);
        } else {
            // A real null is shown as a zero rate, "0.00 b/s". Text that is not a number makes
            // Double.parseDouble throw NumberFormatException.
            Double doubleResult = dataList.get(reportIndex) == null ? Double.valueOf(0.0) :
                    Double.parseDouble(dataList.get(reportIndex));
            dataList.set(reportIndex, transRateDisplayValue(doubleResult, df));
        }
    }

    private static String transRateDisplayValue(Double rateValue, DecimalFormat df) {
        Double rate = rateValue;
        int unitIndex = 0;
        String unit = RATE_UNITS[unitIndex];
        // The value divides only while it is strictly above 1000, and stops at Pb/s. Example:
        // 1500000 becomes 1500 Kb/s, then 1.5 Mb/s, shown as "1.50 Mb/s"; exactly 1000 stays
        // "1000.00 b/s".
        while (rate > RATE_TRANS_VALUE && unitIndex < (RATE_UNITS.length - 1)) {
            rate = rate / RATE_TRANS_VALUE;
            unit = RATE_UNITS[++unitIndex];
        }
        return df.format(rate) + unit;
    }


    private static void setUtilizationForSap(List<String> dataList) {
        LOG.warn("[convert Sap List report] : convert utilization");
        DecimalFormat df = new DecimalFormat("0.00");
        // Columns 5, 6, 9 and 10 are formatted to two decimals and get no unit.
        setCommonUtilization(5, dataList, df);

        setCommonUtilization(6, dataList, df);

        setCommonUtilization(9, dataList, df);

        setCommonUtilization(10, dataList, df);
    }

    private static void setCommonUtilization(int reportIndex, List<String> dataList, DecimalFormat df) {
        String dataStr = dataList.get(reportIndex);
        if (NULL_STR.equals(dataStr)) {
            dataList.set(reportIndex, DEFAULT_PROPER_DISPLAY_STR);
        } else {
            // A real null becomes "0.00". Example: "12.345" becomes "12.35" under DecimalFormat's
            // default half-even rounding.
            Double doubleResult = dataStr == null ? Double.valueOf(0.0) :
                    Double.parseDouble(dataStr);
            dataList.set(reportIndex, df.format(doubleResult));
        }
    }


    private static void setDescriptionForSap(List<String> dataList) {

        String descriptionStr = dataList.get(3);
        LOG.warn("[convert Sap List report] : convert description");
        // Only a missing description is replaced; any other text is kept as is.
        if (NULL_STR.equals(descriptionStr) || descriptionStr == null) {
            dataList.set(3, DEFAULT_PROPER_DISPLAY_STR);
        }
    }


    private static void convertServiceStatusForVpn(List<String> list) {
        LOG.warn("[convert VPN Connection List report] : convert status");
        Locale loc = ResourceUtil.getRequestLocale();
        String status;
        // Column 4 holds a status code: "1" and "2" get their own messages, and any other value
        // reads as normal. A null cell makes the String switch throw NullPointerException.
        switch (list.get(4)) {
            case "1":
                status = ResourceUtil.getMessage("com.huawei.report.VPN.status.poor", loc);
                break;
            case "2":
                status = ResourceUtil.getMessage("com.huawei.report.VPN.status.interrupted", loc);
                break;
            default:
                status = ResourceUtil.getMessage("com.huawei.report.VPN.status.normal", loc);
                break;
        }
        list.set(4, status);
    }

}
