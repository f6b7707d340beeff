/*
 * Servlet that exports whitelist rules as an xlsx download. GET and POST both check the optional
 * comma-separated groupIds and set no-cache and download headers. They then read the rules for
 * those groups and the deployed feature domains from PtnWhiteListDao, fill them into a
 * per-language template from the classpath and stream the workbook. Localized texts come from a
 * JSON map loaded once for the system language and are used for the file name and for two coded
 * cell values.
 */
package com.syberel.srv.ui.filetransport;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.util.CommonUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

public class WhitelistDownload extends HttpServlet {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhitelistDownload.class);


    private static final long serialVersionUID = 3608750861084589077L;
    /**
     * NUM_0 selects the first sheet, NUM_1 the template row whose height is copied, and NUM_2 the
     * first data row.
     */
    private static final int NUM_0 = 0;
    private static final int NUM_2 = 2;
    private static final int NUM_1 = 1;
    /**
     * Digits and commas only; the pattern must match the whole string, so an empty value fails.
     */
    private static final String IDS_PATTERN = "[0-9,]+";

    /**
     * Column order of the sheet; each name, uppercased, is the key read from a rule row.
     */
    private static final String [] FIELDS =
            {"groupName", "groupDesc", "ruleName","ipType","srcIp","srcMask","dstIp","dstMask","protocalType","protocal","srcPort","dstPort"};

    /**
     * Shared by all requests and never null after class load, because a read failure leaves an
     * empty map.
     */
    private static Map<String, String> i18nMap;

    /**
     * Fixed when the class loads, so later locale changes do not switch the template or the texts.
     */
    private static final String LANGUAGE = SysEnvironment.getLocale().getLanguage();

    static {
        try {
            // Reads i18n/download/<language>/whitelist.json as a String-to-String map; if the file
            // for the language is missing, the catch leaves an empty map.
            File file = ResourceUtils.getFile("classpath:" + "i18n" + File.separator + "download" + File.separator
                    + LANGUAGE + File.separator + "whitelist.json");
            String str = FileUtils.readFileToString(file, "utf-8");
            i18nMap = (Map<String, String>) JsonUtil.fromJson(str, "{0}<{1},{2}>",
                    new Class[] {Map.class, String.class, String.class});
        } catch (IOException e) {
            LOGGER.error("initInvQueryParam is error!");
            i18nMap = new HashMap<String, String>();
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String groupIds = req.getParameter("groupIds");
        LOGGER.warn("start download whiteList. groupid is: {}", groupIds);
        // An absent parameter passes a null group list to the DAO, while any present value outside
        // the pattern, including an empty one, gets a 400.
        if (groupIds != null && !groupIds.matches(IDS_PATTERN)) {
            writeBadRequest(resp);
            return;
        }
        List<String> groupIdList = null;
        if (StringUtils.isNotBlank(groupIds)) {
            // For example, "3,17" becomes ["3","17"], and an inner empty piece such as the one in
            // "3,,17" is kept.
            groupIdList = Arrays.asList(groupIds.split(","));
        }
        // Clears any buffered output and headers before the download headers are set.
        resp.reset();
        // The name is the localized whiteList text plus the current time in milliseconds; it is
        // URL-encoded below and given an .xlsx extension.
        String fileName = MapUtils.getString(i18nMap, "whiteList") + "_" + System.currentTimeMillis();

        resp.setHeader("X-Frame-Options", "SAMEORIGIN");
        resp.setHeader("X-XSS-Protection", "1; mode=block");
        resp.setHeader("X-Download-Options", "noopen");
        resp.setHeader("Cache-Control", "no-cache,no-store,must-revalidate,private");
        resp.setHeader("Pragma", "no-cache");
        resp.setHeader("X-Content-Type-Options", "nosniff");
        resp.setHeader("Strict-Transport-Security", "max-age=31536000; includeSubdomains");
        resp.setContentType("application/octet-stream;charset=utf-8");
        resp.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xlsx");

        PtnWhiteListDao ptnWhiteListDao = SpringUtils.getBean(PtnWhiteListDao.class);
        List<Map<String, Object>> ruleByGroup = ptnWhiteListDao.getRuleByGroup(groupIdList, getFeatures());
        XSSFWorkbook workbook = getXSSFWorkbook();
        generateExportFile(workbook, ruleByGroup);

        writeResp(resp, workbook);

    }

    private void writeBadRequest(HttpServletResponse resp) throws IOException {
        // Sets status 400 and writes a fixed message, then closes the writer, so doGet returns
        // right after.
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        resp.setCharacterEncoding("utf-8");
        resp.setContentType("application/json");
        PrintWriter writer = resp.getWriter();
        writer.write("params is illegal!");
        writer.flush();
        writer.close();
    }

    private XSSFWorkbook getXSSFWorkbook() {
        // Opens i18n/download/<language>/Whitelist_template.xlsx; if it cannot be read, a new
        // workbook with no sheets is returned instead.
        try (FileInputStream in = FileUtils.openInputStream(
                ResourceUtils.getFile("classpath:" + "i18n" + File.separator + "download" + File.separator + LANGUAGE + File.separator + "Whitelist_template.xlsx"))){

            return new XSSFWorkbook(in);
        } catch (IOException e) {
            LOGGER.error("load excel template error: ", e);
            return new XSSFWorkbook();
        }

    }

    private List<String> getFeatures() {
        // Maps deployed domains to feature names: ptn adds ptn_ifit and ip adds ip_ifit, so both
        // domains give two features and neither gives an empty list.
        List<String> domains = CommonUtil.queryDomain();
        List<String> featureList = new ArrayList<>();
        if (domains.contains("ptn")) {
            featureList.add("ptn_ifit");
        }
        if (domains.contains("ip")) {
            featureList.add("ip_ifit");
        }
        return featureList;
    }


    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doGet(req, resp);
    }

    private void writeResp(HttpServletResponse resp, XSSFWorkbook wb) {
        // The output stream is closed by try-with-resources, and the workbook is closed in finally
        // whether or not the write failed; write errors are only logged.
        try (ServletOutputStream out = resp.getOutputStream()) {
            wb.write(out);
            out.flush();
        } catch (IOException e) {
            LOGGER.error("write resp error:", e);
        } finally {
            try {
                wb.close();
            } catch (IOException e) {
                LOGGER.error("wb close error:", e);
            }
        }
        LOGGER.warn("download whiteList end.");
    }

    private void generateExportFile(XSSFWorkbook workbook, List<Map<String, Object>> ruleByGroup) {
        // Null or empty rules leave the template as loaded, so the download is just the template.
        if (CollectionUtil.isEmpty(ruleByGroup)) {
            return;
        }
        writeData(workbook.getSheetAt(NUM_0), ruleByGroup);
    }

    private void writeData(XSSFSheet sheet, List<Map<String, Object>> ruleByGroup) {
        // Row 1 of the template sets the height of every new data row, and rule i goes to row i +
        // 2, so the first rule lands on the third row and replaces any template row there.
        XSSFRow row1 = sheet.getRow(NUM_1);
        for (int i = 0; i < ruleByGroup.size(); i++) {
            XSSFRow row = sheet.createRow(i + NUM_2);
            row.setHeight(row1.getHeight());
            for (int j = 0; j < FIELDS.length; j++) {
                // Keys are uppercased in the English locale, so srcIp is read as SRCIP under any
                // system locale.
                Object cellValue = ruleByGroup.get(i).get(FIELDS[j].toUpperCase(Locale.ENGLISH));
                String value = null;
                if (cellValue != null) {
                    value = String.valueOf(cellValue);
                }
                // The stored values noAttention and customize are shown as their localized texts.
                if (StringUtils.equals(value, "noAttention")) {
                    value = i18nMap.get("noAttention");
                }
                if (StringUtils.equals(value, "customize")) {
                    value = i18nMap.get("customize");
                }

                XSSFCell cell;
                if (StringUtils.isNumeric(value)) {
                    cell = row.createCell(j, CellType.NUMERIC);
                    cell.setCellValue(new BigDecimal(value).doubleValue());
                } else {
                    cell = row.createCell(j, CellType.STRING);
                    cell.setCellValue(new XSSFRichTextString(value));
                }
                setCellStyle(cell);
            }
        }
    }

    private void setCellStyle(XSSFCell cell) {
        // Centers the text and draws thin borders on all four sides by changing the style object
        // the cell returns.
        cell.getCellStyle().setVerticalAlignment(VerticalAlignment.CENTER);
        cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
        cell.getCellStyle().setBorderBottom(BorderStyle.THIN);
        cell.getCellStyle().setBorderLeft(BorderStyle.THIN);
        cell.getCellStyle().setBorderTop(BorderStyle.THIN);
        cell.getCellStyle().setBorderRight(BorderStyle.THIN);
    }
}
