/*
 * Servlet that takes an Excel whitelist file as the raw POST body. It validates the fileName
 * parameter and writes the body under the import directory. It then reads the first sheet and
 * passes the content to the PtnWhitelistBatchImport bean, whose task id is returned as JSON. The
 * import feature depends on whether the queried domains include "ptn". An IO or service failure
 * sets status 500 and writes a failed operation log. Every path that passes validation then cleans
 * temporary files and closes the writer.
 */
package com.syberel.ifit.config.action;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.ifit.util.ExcelReadUtil;
import com.syberel.ifit.util.PtnWhiteListImportHelper;
import com.syberel.srv.ui.filetransport.FileUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 批量导入Servlet.
 *
 */
public class FileUploadServlet extends HttpServlet {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadServlet.class);

    private static final long serialVersionUID = 9142230918095365777L;

    /**
     * The base name may have 1 to 256 letters, digits or underscores, so dots, slashes and spaces
     * are rejected.
     */
    private static final String FILENAME_PATTERN = "[0-9a-zA-Z_]{1,256}";

    /**
     * 上传Excel
     *
     * @param request 请求
     * @param response 响应
     * @throws ServletException ServletException
     * @throws IOException IOException
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        String verifyNewFileName = request.getParameter("fileName");

        if (StringUtils.isEmpty(verifyNewFileName)) {
            // A missing or empty fileName ends the request with no body and no status change.
            return;
        }

        // Reject unless there is a dot, the part before the last dot matches the pattern, and the
        // name ends in .xlsx or .xls. "rules_01.xlsx" passes. "a.b.xlsx" fails, because "a.b"
        // contains a dot, and "rules.csv" fails on its extension.
        int indexOf = verifyNewFileName.lastIndexOf('.');
        if (indexOf < 0 || !verifyNewFileName.substring(0, indexOf).matches(FILENAME_PATTERN)
            || !verifyNewFileName.endsWith(".xlsx")
            && !verifyNewFileName.endsWith(".xls")) {
            LOGGER.error("filename is illegal!");
            writeBadRequest(response);
            return;
        }

        LOGGER.warn("start upload file, file name is {}!", verifyNewFileName);

        // Because the validated name has no separators, the target path is a direct child of the
        // import path.
        String strFileName = FileUtil.getImportPath() + verifyNewFileName;
        String logDesc = ResourceUtil.getMessage("com.syberel.ifit.config.whitelist.filename", ResourceUtil.getRequestLocale())
                + verifyNewFileName;

        try (OutputStream outputStream = com.utraffic.cbb.common.util.FileUtil.getSafeOutputStream(strFileName, false)
        ) {
            IOUtils.copy(request.getInputStream(), outputStream);
            // The file just written is read back from disk; sheet 0 becomes nested maps keyed by
            // integer indexes.
            Map<Integer, Map<Integer, Object>> content = ExcelReadUtil.getExcelContent(strFileName, 0);

            PtnWhitelistBatchImport bean = SpringUtils.getBean(PtnWhitelistBatchImport.class);
            // The localized file-name text is passed as the log description, so the import's own
            // logging names the uploaded file.
            String taskId = bean.batchImport(content, strFileName, getFeature(), logDesc, request);

            JSONObject res = new JSONObject();
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/json");
            PrintWriter writer = response.getWriter();
            res.put("taskId", taskId);
            writer.write(res.toString());
            writer.flush();
            LOGGER.warn("upload file end!");
        } catch (IOException | ServiceException e) {
            // On these errors the client receives an error status and no task id. The failure is
            // also recorded in the operation log.
            LOGGER.error("Whitelist batch import error!", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // 写入操作日志
            PtnWhiteListImportHelper.writeLog(false, "com.syberel.ifit.config.whitelist.oper.file.upload", logDesc, request);
        } finally {
            // 清理临时文件
            FileUtil.cleanTempFile();
            // This closes the writer after either outcome. The bad-request path returns before the
            // try and closes its own writer.
            response.getWriter().close();
        }
    }

    /**
     * Answers 400 with a plain message body while labelling it application/json.
     */
    private void writeBadRequest(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json");
        PrintWriter writer = response.getWriter();
        writer.write("param is illegal!");
        writer.flush();
        writer.close();
    }

    private String getFeature() {
        List<String> domains = CommonUtil.queryDomain();
        // The default is "ip_ifit", and it becomes "ptn_ifit" when the domain list contains "ptn".
        String feature = "ip_ifit";
        if (domains.contains("ptn")) {
            feature = "ptn_ifit";
        }
        return feature;
    }
}
