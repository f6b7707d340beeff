package com.huawei.sqm.uiframework.fileprocess.resource;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.MsgContainer;
import com.huawei.sqm.uiframework.fileprocess.FileDownloadUtils;
import com.huawei.sqm.uiframework.fileprocess.ImportResponse;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessService;
import com.huawei.sqm.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the REST operations that import and export template workbooks.
 * <p>
 * The template service is found, in this order: for a test type, {@link #getProcessService(String)}
 * (subclasses that keep a service per test type override it); else the service handed over with
 * {@link #setTemplateProcessService(TemplateProcessService)}; else {@link #getProcessService()}
 * (subclasses that hold their service themselves override it).
 * <p>
 * An upload is the request's multipart part "file" (else the request body). A workbook may come
 * in slices: the parameters sliceIndex (from 0) and sliceCount; the slices of one operation uuid
 * are joined in order and the import runs once the last one arrives.
 */
public abstract class TemplateProcessResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateProcessResource.class);

    private static final String FILE_PART = "file";

    private TemplateProcessService templateProcessService;

    /**
     * The service this operation hands over.
     *
     * @param templateProcessService service
     */
    public void setTemplateProcessService(TemplateProcessService templateProcessService) {
        this.templateProcessService = templateProcessService;
    }

    /**
     * The service of this operation.
     *
     * @return service, or null when none was handed over
     */
    public TemplateProcessService getProcessService() {
        return templateProcessService;
    }

    /**
     * The service of a test type.
     *
     * @param testType test type
     * @return service; here the service of this operation
     */
    public TemplateProcessService getProcessService(String testType) {
        return findService(null);
    }

    /**
     * Imports an uploaded workbook (or a slice of it) under a progress uuid.
     *
     * @param testType test type choosing the service (null for the operation's own)
     * @param uuid progress uuid
     * @param context request
     * @return ImportResponse as JSON
     */
    protected String importTemplateBySlice(String testType, String uuid, HttpContext context) {
        HttpServletRequest request = context.getHttpServletRequest();
        MsgContainer.INSTANCE.setThreadLocal(MsgContainer.INSTANCE.getSesseionId(context), uuid);
        ImportResponse response = new ImportResponse();
        response.setUuid(uuid);
        response.setUploadType(request.getParameter("uploadType"));
        File upload = uploadFile(uuid);
        int sliceIndex = intParam(request, "sliceIndex", 0);
        int sliceCount = intParam(request, "sliceCount", 1);
        try {
            appendUpload(request, upload, sliceIndex == 0);
        } catch (IOException | ServletException e) {
            throw new SqmException("Cannot read the uploaded workbook", e);
        }
        if (sliceIndex + 1 < sliceCount) {
            response.setStatus("uploading");
            response.setStatusCode(0);
            return JsonUtil.toJson(response);
        }
        TemplateProcessService service = findService(testType);
        if (service == null) {
            throw new SqmException("No template service for " + testType);
        }
        Locale locale = ResourceUtil.getRequestLocale();
        try {
            service.importTemplate(upload, request.getParameter("templateName"), locale, context);
        } finally {
            if (!upload.delete()) {
                LOGGER.warn("Cannot delete {}", upload);
            }
        }
        MsgContainer.INSTANCE.addMsg(MsgContainer.ProgressInfo.COMPLETE, StringUtils.EMPTY);
        response.setStatus("success");
        response.setStatusCode(0);
        return JsonUtil.toJson(response);
    }

    /**
     * Writes a template workbook and sends it to the client. The template is the parameter
     * "templateName" (else the request's), the service that of "EnumTestType".
     *
     * @param context request
     * @param paraMap export parameters
     * @return path of the file, null when it could not be written
     */
    protected String exportTemplate(HttpContext context, Map<String, Object> paraMap) {
        HttpServletRequest request = context.getHttpServletRequest();
        Object name = paraMap.get("templateName");
        String templateName = name == null ? request.getParameter("templateName") : String.valueOf(name);
        String path = exportTemplate(templateName, request.getParameter("timeStamp"), paraMap);
        if (path != null) {
            downloadFile(context, new File(path));
        }
        return path;
    }

    /**
     * Writes a template workbook. The service is that of the parameter "EnumTestType".
     *
     * @param templateName template name
     * @param timeStamp time stamp of the file name
     * @param paraMap export parameters
     * @return path of the file, null when it could not be written
     */
    protected String exportTemplate(String templateName, String timeStamp, Map<String, Object> paraMap) {
        Object testType = paraMap.get("EnumTestType");
        TemplateProcessService service = findService(testType == null ? null : String.valueOf(testType));
        if (service == null) {
            LOGGER.error("No template service for {}", testType);
            return null;
        }
        try {
            return service.exportTemplate(templateName, timeStamp, paraMap, ResourceUtil.getRequestLocale());
        } catch (SqmException e) {
            LOGGER.error("Export of template {} failed: {}", templateName, e.getMessage());
            return null;
        }
    }

    /**
     * Sends a file to the client.
     *
     * @param context request
     * @param file file
     */
    protected void downloadFile(HttpContext context, File file) {
        FileDownloadUtils.downloadFile(context.getHttpServletRequest(), context.getHttpServletResponse(), file);
    }

    private TemplateProcessService findService(String testType) {
        if (testType != null) {
            TemplateProcessService byType = getProcessService(testType);
            if (byType != null) {
                return byType;
            }
        }
        return templateProcessService != null ? templateProcessService : getProcessService();
    }

    private static File uploadFile(String uuid) {
        String safe = String.valueOf(uuid).replaceAll("[^0-9A-Za-z_-]", "_");
        File dir = new File(System.getProperty("java.io.tmpdir"), "sqm/import");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SqmException("Cannot create " + dir);
        }
        return new File(dir, safe + ".upload");
    }

    private static void appendUpload(HttpServletRequest request, File upload, boolean first)
        throws IOException, ServletException {
        String contentType = request.getContentType();
        InputStream in;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Part part = request.getPart(FILE_PART);
            if (part == null) {
                throw new SqmException("The upload has no part \"" + FILE_PART + "\"");
            }
            in = part.getInputStream();
        } else {
            in = request.getInputStream();
        }
        try (InputStream src = in; OutputStream out = Files.newOutputStream(upload.toPath(),
            StandardOpenOption.CREATE, first ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND)) {
            IOUtils.copy(src, out);
        }
    }

    private static int intParam(HttpServletRequest request, String name, int defaultValue) {
        String v = request.getParameter(name);
        return StringUtils.isNumeric(v) && !v.isEmpty() ? Integer.parseInt(v) : defaultValue;
    }
}
