/*
 * Builds one merged CSV export per test type for a time window. generateCSVFile walks the given
 * types. For each type it fetches the test ids over REST, makes an owner-only temp directory, and
 * has exportData split the ids into up to five slices that run as ExportTask jobs, each writing
 * its own part file into that directory. mergeCsvFiles then copies the parts behind a BOM and a
 * localized header into a .tmp file and deletes the parts and the directory. renameFile moves the
 * .tmp file to its final name. A type with no ids, a failed directory creation or no part files is
 * skipped and produces no output.
 */
package com.syberel.app.nbi.transferprotocolclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.vo.ExportResultVo;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.SQMTypeReference;
import com.syberel.cbb.common.api.RestSender;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download file data management class
 */
public class DownLoadReqMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(DownLoadReqMgr.class);

    private static final String ENCODING = "UTF-8";

    /**
     * The enum constant name of the test type is appended as the last path segment.
     */
    private static final String QUERY_ALL_TESTIDS_URL = "/rest/svc/sqm_network/v1/testmgr/testids/";

    /**
     * CRLF endings match the ones ExportTask writes into the part files.
     */
    private static final String NEWLINE = "\r\n";

    /**
     * Fixes both the pool size and the number of id slices in exportData.
     */
    private static final int EXPORT_THREAD_NUM = 5;

    private final ExecutorService executor = SQMExecutors.newFixedThreadPool(1, "[APP][NBI]DownLoadReqMgr thread pool");

    /**
     * Shuts down the class-level pool when the container destroys this object; the per-call export
     * pools are shut down in exportData instead.
     */
    @PreDestroy
    public void preDestroy() {
        executor.shutdown();
    }

    /**
     * Sends a GET with no query parameters; on ServiceException it logs and returns an empty list,
     * which makes generateCSVFile skip the type.
     */
    private List<Long> queryAllTestIds(String testType) {
        Map<String, Object> param = Collections.emptyMap();
        try {
            SQMTypeReference<List<Long>> type = new SQMTypeReference<>();
            return RestSender.get(QUERY_ALL_TESTIDS_URL + testType, param, type);
        } catch (ServiceException e) {
            LOGGER.error("queryAllTestIds failed, testType: {}", testType);
            return Collections.emptyList();
        }
    }

    /**
     * Creates exactly one directory, without parents, with rwx for the owner only; any
     * IOException, including an already existing directory, yields false.
     */
    private boolean createDirectory(File dir) {
        Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwx------");
        FileAttribute<Set<PosixFilePermission>> attrs = PosixFilePermissions.asFileAttribute(perms);
        try {
            Files.createDirectory(dir.toPath(), attrs);
            return true;
        } catch (IOException e) {
            try {
                LOGGER.error("createDirectory error, dir = {}", dir.getCanonicalPath());
            } catch (IOException e1) {
                LOGGER.error("getCanonicalPath error");
            }
            return false;
        }    
    }
    
    /**
     * Slices are contiguous: with 23 ids, baseLength is 4 and addLength is 3, giving [0,4), [4,8),
     * [8,12), [12,16) and [16,23), where the last slice takes the remainder. With 3 ids,
     * baseLength is 0, so the first four slices are empty and only [0,3) is submitted.
     */
    private long exportData(ExportResultVo exportRstVo, List<Long> testIds) {
        ExecutorService pool = SQMExecutors.newFixedThreadPool(EXPORT_THREAD_NUM, "[APP][NBI]export task pool");
        List<Future<Long>> exportTaskFuture = new ArrayList<>(EXPORT_THREAD_NUM);
        int baseLength = testIds.size() / EXPORT_THREAD_NUM;
        int addLength = testIds.size() % EXPORT_THREAD_NUM;
        for (int i = 0; i < EXPORT_THREAD_NUM; i++) {
            int startIndex = i * baseLength;
            int endIndex = startIndex + baseLength;
            if (i == EXPORT_THREAD_NUM - 1) {
                endIndex += addLength;
            }
            if (endIndex > startIndex) { // 是否为空判断
                ExportTask exportTask = new ExportTask(exportRstVo, testIds, startIndex, endIndex);
                Future<Long> future = pool.submit(exportTask);
                exportTaskFuture.add(future);
            }
        }

        // Sums the row counts returned by the tasks in submit order; a task that throws or is
        // interrupted is logged and adds nothing.
        long total = 0;
        for (Future<Long> future : exportTaskFuture) {
            try {
                total += future.get();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.error("exportTaskFuture error");
            }
        }
        // The pool is shut down only after every future has been waited on, so all part files are
        // complete before merging starts.
        pool.shutdown();
        return total;
    }
    
    /**
     * Processes the types one after another; startTime and endTime are passed unchanged to every
     * task through the ExportResultVo.
     */
    public void generateCSVFile(long startTime, long endTime, Set<EnumTestType> testTypeSet) {
        Iterator<EnumTestType> iter = testTypeSet.iterator();
        while (iter.hasNext()) {
            long beginTime = System.currentTimeMillis();

            EnumTestType testType = iter.next();
            ExportResultVo exportRstVo = generateExportResultVo(startTime, endTime, testType);

            // The ids are looked up by the enum name(), while the ExportResultVo and the file
            // names use getName().
            List<Long> testIds = queryAllTestIds(testType.name());
            if (CollectionUtils.isEmpty(testIds)) {
                continue;
            }

            String tmpExportDirPath = ExportUtils.getTmpExportDirPath(exportRstVo);
            File tmpExportDir = new File(tmpExportDirPath);
            // An existing directory with the same type and begin time is reused as it is,
            // including any part files already inside it.
            if (!tmpExportDir.exists()) {
                if (!createDirectory(tmpExportDir)) {
                    continue;
                }
            }

            long total = exportData(exportRstVo, testIds);
            LOGGER.warn("export {} data total: {}, startTime: {}, endTime: {}",
                    exportRstVo.getTestType(), total, startTime, endTime);

            // Only files ending in .csv are merged. listFiles returns null on an I/O error, and
            // ArrayUtils.isEmpty treats null as empty.
            File[] csvFiles = tmpExportDir.listFiles((dir, name) -> name.endsWith(".csv"));
            if (ArrayUtils.isEmpty(csvFiles)) {
                // File.delete removes a directory only if it is empty, so leftover non-CSV files
                // keep it in place.
                if (tmpExportDir.exists()) {
                    boolean success = tmpExportDir.delete();
                    LOGGER.warn("tmpExportDir {} is empty, delete {}", tmpExportDir, success);
                }

                continue;
            }

            // The cost is taken before the merge, so it covers the query and the part writing
            // only.
            long cost = System.currentTimeMillis() - beginTime;
            mergeCsvFiles(exportRstVo, csvFiles);
            LOGGER.warn("export {} data, total: {}, cost: {}ms, startTime: {}, endTime: {}",
                    testType, total, cost, startTime, endTime);
        }
    }

    /**
     * The header text comes from the resource bundle entry for the test type. The writer appends
     * to the .tmp file, and the leading BOM marks the content as UTF-8.
     */
    private void mergeCsvFiles(ExportResultVo exportRstVo, File[] csvFiles) {
        String testType = exportRstVo.getTestType();
        String titleMsgKey = "com.syberel.app.nbi.download.title." + testType;
        String title = ResourceUtil.getMessage(titleMsgKey);
        // The temp name carries the current time; renameFile computes the final name again later,
        // so its timestamp can differ from the .tmp one.
        String tmpCsvFileName = ExportUtils.getTmpExportFilePath(testType, exportRstVo.getTimezoneOffset());
        File tmpCsvFile = new File(tmpCsvFileName);
        try (BufferedWriter writer = new BufferedWriter(new FileWriterWithEncoding(tmpCsvFile, ENCODING, true))) {
            writer.write("\ufeff");
            writer.write(title);
            writer.write(NEWLINE);
            for (File csvFile : csvFiles) {
                // Copies the lines of each part; the copy stops at end of file or at the first
                // empty line, because StringUtils.isEmpty covers both null and "".
                try (BufferedReader reader = Files.newBufferedReader(Paths.get(csvFile.getCanonicalPath()),
                        Charset.forName(ENCODING))) {
                    String line = reader.readLine();
                    while (!StringUtils.isEmpty(line)) {
                        writer.write(line);
                        writer.write(NEWLINE);
                        line = reader.readLine();
                    }
                } catch (IOException e) {
                    LOGGER.error("merge csv failed");
                } finally {
                    // Each part is deleted right after it is read, even when reading failed.
                    if (csvFile.exists()) {
                        boolean success = csvFile.delete();
                        LOGGER.warn("delete csvFile {} {}", csvFile, success);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("write title failed");
        } finally {
            // Deletes any parts the loop did not reach, for example when opening the .tmp writer
            // failed.
            for (File csvFile : csvFiles) {
                if (csvFile.exists()) {
                    boolean success = csvFile.delete();
                    LOGGER.warn("delete csvFile {} {}", csvFile, success);
                }
            }

            // The directory path is rebuilt from the type and begin time, which matches the path
            // used in generateCSVFile; the delete succeeds only once the directory is empty.
            String tmpExportDirPath = ExportUtils.getTmpExportDirPath(exportRstVo);
            File tmpExportDir = new File(tmpExportDirPath);
            if (tmpExportDir.exists()) {
                boolean success = tmpExportDir.delete();
                LOGGER.warn("delete tmpExportDir {} {}", tmpExportDir, success);
            }
        }

        // Runs after the writer is closed, so the .tmp file is complete when it is moved.
        renameFile(exportRstVo, testType, tmpCsvFile);
    }

    /**
     * Moves the .tmp file to a newly timestamped final path and overwrites any file already there;
     * nothing happens if the .tmp file is missing.
     */
    private void renameFile(ExportResultVo exportRstVo, String testType, File tmpCsvFile) {
        String exportFilePath = ExportUtils.getExportFilePath(testType, exportRstVo.getTimezoneOffset());
        File csvFile = new File(exportFilePath);
        if (tmpCsvFile.exists()) {
            try {
                Files.move(tmpCsvFile.toPath(), csvFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.error("tmpCsvFile move failed");
            }
        }
    }

    private ExportResultVo generateExportResultVo(long startTime, long endTime, EnumTestType testType) {
        ExportResultVo vo = new ExportResultVo();
        vo.setTestType(testType.getName());
        // The ids are not carried in the ExportResultVo; each ExportTask receives the list and its
        // slice bounds directly.
        vo.setTestIds(null);
        vo.setBeginTime(startTime);
        vo.setEndTime(endTime);
        vo.setTimezoneOffset(-28800000); // export file names carry UTC+8 time
        return vo;
    }
}
