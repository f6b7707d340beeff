/*
 * Runs a background poller that drives pending exports to completion. Every 5 seconds it takes
 * each export id held in ExportMsgContainer, asks ExportDataService for the job status, and, once
 * the job reports success, reads the result in 20,000-row pages. Each page is converted and
 * written through the FileTypeAssembler chosen by the file type, the export directory is zipped,
 * and the id's status is set to "1". Ids whose request time is more than two hours old are removed
 * from the container.
 */
package com.syberel.app.srv6.export;

import com.huawei.cloudsop.sqmipranservice.common.ExportReportUtils;
import com.huawei.sqm.app.srv6.export.ReportDataResp;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.app.srv6.export.fileassemblermgr.FileTypeAssembler;
import com.syberel.app.srv6.export.fileassemblermgr.FileTypeAssemblerFactory;
import com.syberel.app.srv6.export.msgcontainer.ExportMsgContainer;
import com.syberel.sqmipranwebsite.model.FileInfo;
import com.syberel.sqmipranwebsite.model.GetExportStatusResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(value = false)
public class ExportTaskMgr {
    private static final Logger LOG = LoggerFactory.getLogger(ExportTaskMgr.class);
    // 获取到导出任务后每次解析导出的最大数据量
    private static final int MAX_NUM = 20000;
    /**
     * Two hours in milliseconds, measured from FileInfo's request time.
     */
    private static final int EXPORT_EXPIRED = 2 * 60 * 60 * 1000;
    private final ScheduledExecutorService scheduledExecutorService;
    @Autowired
    private ExportDataService exportDataService;

    @Autowired
    private FileTypeAssemblerFactory assemblerFactory;

    public ExportTaskMgr(){
        // The pool has a single thread, so polling runs never overlap and ids are handled one
        // after another.
        this.scheduledExecutorService = SQMExecutors.newScheduledThreadPool(1, "LeasedlineExportTaskMgr-Thread");
    }

    @PostConstruct
    public void ini(){
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            try {
                Set<String> ids = ExportMsgContainer.INSTANCE.getAllExportId();
                if (CollectionUtils.isNotEmpty(ids)){
                    loopExportTasks(ids);
                }
            } catch (RuntimeException e) {
                LOG.error("Export task poll failed.", e);
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    private void loopExportTasks(Set<String> ids){
        for (String exportId : ids){
            FileInfo fileInfo = ExportMsgContainer.INSTANCE.get(exportId);
            if (fileInfo == null){
                continue;
            }
            GetExportStatusResp resp = exportDataService.getExportStatus(exportId);
            // A missing or empty status, or a negative total, leaves the id untouched until the
            // next poll.
            if (resp == null || CollectionUtils.isEmpty(resp.getData()) || resp.getTotal() < 0){
                continue;
            }
            // Only the first status entry is read, and it must name this same export id.
            Map<String, String> data = (Map) resp.getData().get(0);
            if (exportId.equals(data.get("exportId")) && "success".equalsIgnoreCase(data.get("status"))){
                try {
                    LOG.warn("Begin export data. FileInfo is {}.", JsonUtil.toJson(fileInfo));
                    FileTypeAssembler assembler = assemblerFactory.get(fileInfo.getFileProperties().getFileType().name());
                    qryDataAndGenFile(resp.getTotal(), exportId, fileInfo, assembler);
                    String fileName = fileInfo.getFileStatus().getFileName();
                    String dir = FileTypeAssembler.getExportDir().concat(File.separator).concat(fileName);
                    assembler.zipDataFile(dir, dir.concat(".zip"));
                    ExportMsgContainer.INSTANCE.setStatus(exportId, "1");
                    LOG.warn("End export data.");
                } catch (RuntimeException e) {
                    LOG.error("Export data failed. ExportId is {}.", exportId, e);
                }
            }
            // The expiry check also runs after a successful export, so an id is removed once two
            // hours have passed whatever its state.
            if (System.currentTimeMillis() - fileInfo.getReqTime() > EXPORT_EXPIRED){
                LOG.error("Export Task Expired! FileInfo is {}.", JsonUtil.toJson(fileInfo));
                ExportMsgContainer.INSTANCE.remove(exportId);
            }
        }
    }

    /**
     * Pages through rows 1..total in MAX_NUM chunks. For total 45,000 it reads 1–20,000, then
     * 20,001–40,000, then 40,001–45,000, and stops because 45,000 is not greater than 60,000.
     */
    private void qryDataAndGenFile(int total, String exportId, FileInfo fileInfo, FileTypeAssembler assembler){
        int count = 0;
        do {
            // For total 0 the do-while still runs once, with size 0, asking for rows 1 to 0.
            int size = Math.min(MAX_NUM, total - count * MAX_NUM);
            int index = count * MAX_NUM + 1;
            ReportDataResp resp = exportDataService.getDataFileData(exportId, index, index + size - 1);
            // A failed page is skipped but count still rises, so its "_count" file suffix is
            // simply absent.
            if (resp != null){
                List<List<byte[]>> rspData = resp.getDatas();
                // Cells arrive as byte arrays and are decoded as UTF-8 before conversion and
                // writing.
                List<List<String>> datas = rspData.stream().map(data -> data.stream()
                        .map(item -> new String(item, StandardCharsets.UTF_8)).collect(Collectors.toList())).collect(Collectors.toList());
                ExportReportUtils.convertExportData(datas, fileInfo);
                assembler.insertContent(datas, resp.getHeader(),
                        fileInfo.getFileProperties().getFileTitle(),
                        fileInfo.getFileStatus().getFileName() + "_" + count);
            }
            ++count;
        } while (total > count * MAX_NUM);
    }
}
