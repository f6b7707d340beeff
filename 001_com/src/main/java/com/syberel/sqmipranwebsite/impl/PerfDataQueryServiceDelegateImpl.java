/*
 * Handles export of performance data and direct performance queries. crtExportTask validates the
 * request, submits it to ExportDataService and, on success, registers a FileInfo with status 0 in
 * ExportMsgContainer under the returned export ID. getExportTaskStatus reads that entry back, and
 * download streams the zip once its status is "1", then removes the entry and deletes the file.
 * doQuery checks group lengths and delegates to PerfFactoryMgr.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.uiframework.fileprocess.FileDownloadUtils;
import com.syberel.app.nbi.transferprotocolclient.ExportUtils;
import com.syberel.app.srv6.export.ExportDataService;
import com.syberel.app.srv6.export.fileassemblermgr.FileTypeAssembler;
import com.syberel.app.srv6.export.msgcontainer.ExportMsgContainer;
import com.syberel.app.srv6.export.validation.ExportReqValidator;
import com.syberel.app.srv6.perf.PerfFactoryMgr;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.sqmipranwebsite.delegate.PerfDataQueryServiceDelegate;
import com.syberel.sqmipranwebsite.model.ExportReq;
import com.syberel.sqmipranwebsite.model.FileInfo;
import com.syberel.sqmipranwebsite.model.FileProperties;
import com.syberel.sqmipranwebsite.model.FileStatus;
import com.syberel.sqmipranwebsite.model.PerfDataOlapV2Req;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.syberel.sqmipranwebsite.model.PostDataFileResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class PerfDataQueryServiceDelegateImpl implements PerfDataQueryServiceDelegate {

	private static final Logger LOGGER = LoggerFactory.getLogger(PerfDataQueryServiceDelegateImpl.class);
	private static final String ERROR_FLAG = "-1";
	private static final String START_FLAG = "0";
	private static final String KEY = "exportId";
	private static final String TASK_OK_FLAG = "success";
	private static final String DATE_PATTERN = "yyyyMMddHHmmss";
	private static final String UNDER_LINE = "_";
	/**
	 * Extensions accepted by checkFileType, compared in lowercase.
	 */
	private static final List<String> WHITE_LIST = new ArrayList<>(Arrays.asList("xls", "xlsx", "csv", "pdf", "zip"));
	/**
	 * Length limits used by checkOlapExportReq and doQuery: groupBy entries may have up to 255
	 * characters, and indicators and properties up to 65535.
	 */
	private static final int MAX_LEN = 255;
	private static final int INDICATOR_MAX_LENGTH = 65535;

	@Autowired
	private PerfFactoryMgr perfFactoryMgr;

	@Autowired
	private ExportDataService exportDataService;

	private static boolean checkFileType(String fileName) {
		if (StringUtils.isEmpty(fileName)) {
			return false;
		}
		// Takes the text after the last dot, or the whole name when there is no dot, since
		// lastIndexOf gives -1 and substring starts at 0. For example, report_x.ZIP gives zip.
		String exentsion = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
		return WHITE_LIST.contains(exentsion);
	}

	@Override
	public void download(HttpContext context, String exportId) throws ServiceException {
		// 文件名校验
		if (StringUtils.isEmpty(exportId)) {
			LOGGER.error("fileName is empty! exportId={}", exportId);
			return;
		}
		FileInfo info = ExportMsgContainer.INSTANCE.get(exportId);
		// Only entries whose export status is "1" are served. Anything else, including an unknown
		// ID, is logged and nothing is written to the response.
		if (info != null && StringUtils.equals(info.getFileStatus().getExportStatus(), "1")) {
			// With .zip appended, the extension check accepts this name, so a rejection comes from
			// the file being absent or being a directory.
			String fileName = info.getFileStatus().getFileName().concat(".zip");
			String filePath = FileTypeAssembler.getExportDir() + File.separator + fileName;
			String normalizefilePath = Normalizer.normalize(filePath, Normalizer.Form.NFKC);
			File file = new File(normalizefilePath);
			if (!checkFileType(fileName) || !file.exists() || file.isDirectory()) {
				throw new SqmException("file name is illegal!{}", fileName);
			}
			try {
				// The raw HttpServletResponse is read by reflection from a field named
				// httpServletResponse declared on the context's runtime class. If the field is not
				// found or cannot be read, the error is only logged and nothing is sent.
				Field field = context.getClass().getDeclaredField("httpServletResponse");
				ReflectionUtils.makeAccessible(field);
				HttpServletResponse response = (HttpServletResponse) field.get(context);
				FileDownloadUtils.downloadFile(context.getHttpServletRequest(), response, file);
			}
			catch (SecurityException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
				LOGGER.error("down error", e);
			}
			// The entry is removed and the file deleted even after a caught reflection error, so
			// the same export ID cannot be downloaded again.
			ExportMsgContainer.INSTANCE.remove(exportId);
			// deleteFile
			ExportUtils.deleteFile(file);
		}else {
			LOGGER.error("info is null or exportTask is not finished! exportId={}", exportId);
		}
	}

	public String getExportTaskStatus(HttpContext context, String exportId) throws ServiceException {
		LOGGER.warn("[Begin]: FileStatus exportId {}", exportId);
		String result;
		FileInfo info = ExportMsgContainer.INSTANCE.get(exportId);
		// An unknown or already downloaded ID yields an empty string rather than JSON.
		if (info == null) {
			result = "";
		}else {
			result = JsonUtil.toJson(info.getFileStatus());
		}
		return result;
	}

	@Override
	public String crtExportTask(HttpContext context, ExportReq req) throws ServiceException {
		PerfDataOlapV2Req olapExportReq = req.getOlapExportReq();
		// checkOlapExportReq returns true when any limit is exceeded, so true means reject.
		if (checkOlapExportReq(olapExportReq)) {
			throw new ServiceException("group too long");
		}
		FileProperties fileProperties = req.getFileProperties();
		String enumReport = fileProperties.getReportName();
		// Only 1 to 255 uppercase ASCII letters are accepted. The value becomes part of a message
		// key and is then replaced by the localised report name, which later forms the file name.
		if(enumReport == null || !enumReport.matches("[A-Z]{1,255}")) {
			throw new ServiceException("reportName is illegal");
		}
		Locale loc = ResourceUtil.getRequestLocale();
        String reportName = ResourceUtil.getMessage("com.huawei.report." + enumReport, loc);
		fileProperties.setReportName(reportName);
		ExportReqValidator.valideNewExportRequest(olapExportReq);
		ExportReqValidator.valideFileInfo(fileProperties);
		// ERROR_FLAG is returned as the bare string -1, not JSON, when the service response is
		// missing, its retInfo is not "success", it has no data, or it lacks an exportId.
		String exportId = ERROR_FLAG;
		// 提交任务异常，则直接生成文件错误状态数据，返回到前端
		PostDataFileResp resp = exportDataService.postDataFile(olapExportReq);
		if(resp == null||!StringUtils.equals(TASK_OK_FLAG, resp.getRetInfo())||MapUtils.isEmpty(resp.getData())
				||StringUtils.isEmpty((CharSequence) resp.getData().get(KEY))){
			return exportId;
		}
		exportId = (String) resp.getData().get(KEY);
		FileStatus status = new FileStatus();
		status.setExportTaskId(exportId);
		// The file name is the report name, the query start time and the creation time, each
		// formatted as yyyyMMddHHmmss and joined by underscores.
		String currentTime = FastDateFormat.getInstance(DATE_PATTERN, Locale.ENGLISH).format(new Date());
		String queryTime = FastDateFormat.getInstance(DATE_PATTERN, Locale.ENGLISH)
				.format(new Date(olapExportReq.getStartTime()));
		status.setFileName(
				fileProperties.getReportName().concat(UNDER_LINE).concat(queryTime).concat(UNDER_LINE).concat(currentTime)); 
		status.setExportStatus(START_FLAG);
		FileInfo fileInfo =  new FileInfo();
		fileInfo.setReqTime(System.currentTimeMillis());
		fileInfo.setFileProperties(fileProperties);
		fileInfo.setFileStatus(status);
		// The entry starts at status 0, and download requires status "1", so it cannot be
		// downloaded until its status changes.
		ExportMsgContainer.INSTANCE.addOrUpdate(fileInfo);
		Map<String, String> map = new HashMap<>();
		map.put("taskId", exportId);
		return JsonUtil.toJson(map);
	}

	private boolean checkOlapExportReq(PerfDataOlapV2Req olapExportReq) {
		if (olapExportReq.getGroupBy().stream().anyMatch(group -> group.length() > MAX_LEN)) {
			return true;
		}
		if (olapExportReq.getIndicators().stream().anyMatch(group -> group.length() > INDICATOR_MAX_LENGTH)) {
			return true;
		}
		return olapExportReq.getProperties().stream().anyMatch(group -> group.length() > INDICATOR_MAX_LENGTH);
	}

	@Override
	public String doQuery(HttpContext context, String mapper, PerfDataWebQryParam perfDataWebQryParam, String factoryName) throws ServiceException {
		// Only groupBy is length-checked here, with the same 255-character limit as exports.
		if (perfDataWebQryParam.getGroupBy().stream().anyMatch(group -> group.length() > MAX_LEN)) {
			throw new ServiceException("group too long");
		}
		return perfFactoryMgr.doQuery(perfDataWebQryParam, mapper,factoryName);
	}
}
