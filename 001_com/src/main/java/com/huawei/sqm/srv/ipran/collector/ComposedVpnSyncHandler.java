/*
 * Runs leased-line inventory sync only in the super scene, after an external export job has
 * produced files. sync starts the export job, then polls its progress on an asynchronous thread
 * every five seconds and maps it onto task progress 1 to 5. It then downloads each exported file
 * from HFS, unzips it and runs the inherited sync. The export response sits in a static field
 * shared by every subclass, so taskId and fileUrls always come from the latest export call.
 * Failures set errcode 1002 with progress 100, and a non-super scene gets 1001.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.huawei.baize.base.io.ZipUtils;
import com.huawei.baize.base.regex.RegexMatchUtils;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.hfs.api.HFSFile;
import com.huawei.nce.hfs.api.HFSUtil;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.FileProgressOut;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.TaskInfoOut;
import com.huawei.sqm.srv.ipran.collector.util.ComposedVpnUtil;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.ifit.util.JudgeSceneUtil;
import com.syberel.sqmipranservice.model.TaskInfo;
import com.syberel.srv.ipran.collector.AbstractResSyncHandler;
import com.syberel.srv.ipran.collector.EnumInvResType;
import com.syberel.srv.ipran.collector.InvSyncTask;
import com.syberel.srv.ipran.collector.converter.AbstractSqmModel2DmConverter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.util.FileSystemUtils;

public abstract class ComposedVpnSyncHandler<T> extends AbstractResSyncHandler<T> {
    private static final Logger LOGGER = OssLogFactory.getLogger(ComposedVpnSyncHandler.class);

    /**
     * Alternatives for numeric progress: an optional digit 1-9 followed by one digit covers "0" to
     * "99", and the second alternative covers "100".
     */
    private static final String REGEX = "([1-9]?\\d|100)";

    private static final String TASK_ID = "taskId";

    /**
     * Limit of failed attempts, used both for posting the export request and for polling its
     * progress.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Seconds slept before each progress poll.
     */
    private static final int PERIOD = 5;

    private static final int PERCENT = 100;

    /**
     * Written by generateFile, then read by isFileTaskSuccess for taskId and by syncFromHfs for
     * fileUrls. Being static, it is one value for all handler instances.
     */
    private static SuperFileRestOut fileRestOut = new SuperFileRestOut();

    /**
     * Holds the uuid of the most recent task passed to generateSuperFile.
     */
    private static String lastTask;

    ComposedVpnSyncHandler(EnumInvResType invResType, AbstractSqmModel2DmConverter<T> modelConverter) {
        super(invResType, modelConverter);
    }

    @Override
    public void sync(InvSyncTask syncTask) {
        // 纳管的是ip once
        if (!JudgeSceneUtil.isSuper()) {
            LOGGER.warn("IP Scene don't need collect super source.");
            syncTask.setErrcode("1001");
            syncTask.setProgress(PERCENT);
            return;
        }
        syncTask.setProgress(1);
        generateSuperFile(syncTask, this);
    }

    /**
     * Hook for subclasses to reset their converter's index state.
     */
    protected abstract void resetIndex();

    /**
     * Runs the inherited sync only after the cache is cleared, so the conversion does not reuse
     * cached tenant data from an earlier run.
     */
    protected void originalSync(InvSyncTask syncTask) {
        // 清除租户的缓存
        ComposedVpnUtil.clearCache();
        super.sync(syncTask);
    }

    /**
     * Posts the export request until it succeeds or fails RETRY_COUNT times; the third failure
     * rethrows, so attempts 1 and 2 loop. A BaizeResourceException only comes from logging the
     * response. By then fileRestOut is already assigned, so the loop just stops.
     */
    private void generateFile(String vpnName) throws ServiceException {
        int retryCount = 0;
        while (true) {
            try {
                FilterPolicy filterPolicy = new FilterPolicy();
                // vpnName is null when called from generateSuperFile, so the filter carries no
                // business type name.
                filterPolicy.setBusinessTypeName(vpnName);
                SuperFileInput superFileInput = new SuperFileInput();
                superFileInput.setFilterPolicy(filterPolicy);
                LOGGER.warn("start to post to {}...", LeasedLineConsts.SUPER_FILE_URL);
                fileRestOut = RestSender.postParamWithBody(LeasedLineConsts.SUPER_FILE_URL, superFileInput,
                        SuperFileRestOut.class);
                LOGGER.warn("super file url response: {}", JsonParseUtils.toJsonString(fileRestOut));
                break;
            } catch (AnlyServiceException ex) {
                retryCount++;
                LOGGER.error("[WARN]: post to super to generate file failed. retryCount: {}.", retryCount);
                if (retryCount >= RETRY_COUNT) {
                    throw ex;
                }
            } catch (ServiceException ex) {
                retryCount++;
                LOGGER.error("parse response body failed. retryCount: {}.", retryCount, ex);
                if (retryCount >= RETRY_COUNT) {
                    throw ex;
                }
            } catch (BaizeResourceException ex) {
                LOGGER.error("JsonParseUtils toJsonString error: {}", fileRestOut, ex);
                break;
            }
        }
    }

    /**
     * Generate super file.
     *
     * @param syncTask        sync task
     * @param resSyncHandler  resource sync handler
     */
    public void generateSuperFile(InvSyncTask syncTask, ComposedVpnSyncHandler<?> resSyncHandler) {
        if (!Objects.equals(syncTask.getTaskUuid(), lastTask)) {
            setLastTask(syncTask.getTaskUuid());
        }
        // get() blocks the calling thread until export and polling finish, so sync returns only
        // after the whole flow.
        CompletableFuture<Boolean> vpnTask = genCompletableFuture(null, syncTask);
        try {
            // BooleanUtils.isTrue treats null as false, so a null result takes the failure branch.
            if (BooleanUtils.isTrue(vpnTask.get())) {
                LOGGER.warn("Super generate file completed.");
                // 租户的任务进度给5%
                syncTask.setProgress(5);
                // super generates file, download it from the hfs server
                syncFromHfs();
                // super file synced, then invokes original synchronization method.
                resSyncHandler.originalSync(syncTask);
            } else {
                syncTask.setErrcode("1002");
                syncTask.setProgress(PERCENT);
                LOGGER.error("super generate lease-line-file fails.");
            }
        } catch (InterruptedException | ExecutionException | ServiceException ex) {
            // 异步调用的时候要打印异步线程的堆栈，否则日志中完全不知道异常的发生点
            LOGGER.error("UNKNOWN EXCEPTION occurs.", ex);
            syncTask.setErrcode("1002");
            syncTask.setProgress(PERCENT);
        }
    }

    /**
     * Generate completableFuture.
     *
     * @param vpnName vpnName
     * @param syncTask sync Task
     * @return  completableFuture
     */
    public CompletableFuture<Boolean> genCompletableFuture(String vpnName, InvSyncTask syncTask) {
        // A ServiceException from generateFile yields false without polling. Otherwise the result
        // is whatever the polling decides.
        return CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    // 下发租户文件的任务
                    generateFile(vpnName);
                } catch (ServiceException e) {
                    return false;
                }
                return isFileTaskSuccess(syncTask);
            }
        });
    }

    /**
     * Judge the status of fileTask.
     *
     * @param syncTask sync Task
     * @return true: success. false: fail
     */
    private boolean isFileTaskSuccess(InvSyncTask syncTask) {
        // if querying the task progress fails, query again. If the number of retry times reaches RETRY_COUNT, the task fails
        int retryCount = 0;

        // The outer loop exists only to restart polling after a ServiceException. retryCount is
        // never reset by a successful poll, so the third failure over the whole polling ends it.
        while (true) {
            try {
                do {
                    TimeUnit.SECONDS.sleep(PERIOD);
                    Properties taskId = new Properties();
                    taskId.put(TASK_ID, fileRestOut.getTaskId());
                    Map<String, Properties> input = new HashMap<>();
                    input.put("input", taskId);
                    FileProgressOut out = RestSender.postParamWithBody(LeasedLineConsts.SUPER_FILE_URL_RESULT, input,
                            FileProgressOut.class);
                    LOGGER.warn("super response: {}.", JsonUtil.toJson(out));
                    // A null response, output or task info is turned into a ServiceException, so
                    // it counts as a failed poll and is retried.
                    TaskInfo superFileTaskInfo = Optional.ofNullable(out).map(FileProgressOut::getOutput)
                            .map(TaskInfoOut::getTaskInfo).orElseThrow(ServiceException::new);
                    String progress = superFileTaskInfo.getProgress();
                    if (RegexMatchUtils.matches(REGEX, progress)) {
                        // map the super progress (0-100) onto the task progress 1-5
                        int taskProgress = 1 + 4 * Integer.parseInt(progress) / PERCENT;
                        syncTask.setProgress(taskProgress);
                        LOGGER.warn("Super generate file progress {}", progress);
                    } else {
                        // Any non-numeric progress ends polling without retry. "Completed" in any
                        // case means success; any other text returns false, and generateSuperFile
                        // then sets errcode 1002.
                        if ("Completed".equalsIgnoreCase(progress)) {
                            return true;
                        }
                        return false;
                    }
                } while (true);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that sleep cleared, so code further up can still see
                // it.
                Thread.currentThread().interrupt();
                syncTask.setErrcode("1002");
                syncTask.setProgress(PERCENT);
                LOGGER.warn("[WARN]: polling super progress was interrupted.");
                return false;
            } catch (ServiceException ex) {
                retryCount++;
                LOGGER.warn("[WARN]: post to super to get progress failed. retryCount: {}.", retryCount);
                if (retryCount >= RETRY_COUNT) {
                    syncTask.setErrcode("1002");
                    syncTask.setProgress(PERCENT);
                    LOGGER.warn("[WARN]: post to super to get progress stops with error.");
                    return false;
                }
            }
        }
    }

    /**
     * Downloads every URL from the last export response in order. The first HFS failure throws and
     * leaves the later URLs unsynced.
     */
    private static void syncFromHfs() throws ServiceException {
        for (String url : fileRestOut.getFileUrls()) {
            long startTime = System.currentTimeMillis();
            LOGGER.warn("begin to poll from hfs server, url: {}.", url);

            // solving conflict. need to delete before createing.
            File file = new File("/opt/backup/hfs" + url);
            if (file.exists()) {
                // use spring-utils to delete, in case that there are files or folders.
                FileSystemUtils.deleteRecursively(file);
            }
            int ret = HFSUtil.syncFromServer(url, true);
            // Only return codes 0 and -12 are accepted as a finished download.
            if (ret != 0 && ret != -12) {
                LOGGER.error("poll from hfs server failed: {}, errCode: {}", url, ret);
                throw new ServiceException("super return unknown data.");
            }
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("poll from hfs ends, result code: {}, cost {} ms", ret, System.currentTimeMillis() - startTime);
            }
            // Each downloaded URL is unzipped right after its own download, before the next URL
            // starts.
            unzipTaskZips(url);
        }
    }

    /**
     * Unzips every file in the HFS directory for url into the app temp dir under url plus the file
     * name without its extension. For example, "a.zip" goes to "<tmp>/<url>/a". An IOException is
     * only logged, skips the remaining files and does not stop syncFromHfs.
     */
    private static void unzipTaskZips(String url) {
        HFSFile hfsFile = new HFSFile(url);
        try {
            String zipFileDir = hfsFile.getCanonicalPath();
            File file = FileUtils.getFile(zipFileDir);
            if (file == null || !file.exists()) {
                LOGGER.error("zipFileDir not exists: {}", zipFileDir);
                return;
            }
            File fileDir = new File(zipFileDir);
            File[] zipFiles = fileDir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and then
            // nothing is unzipped.
            if (zipFiles != null) {
                for (File zipFile : zipFiles) {
                    String fileNameWithoutExt = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));
                    ZipUtils.unzip(zipFile.getCanonicalPath(), DefaultEnvUtil.getAppTmpDir() +
                            File.separatorChar + url + File.separatorChar + fileNameWithoutExt, false);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Unzip file from HFS errors.");
        }
    }

    /**
     * Static accessors for the shared export response and last task uuid.
     */
    public static SuperFileRestOut getFileRestOut() {
        return fileRestOut;
    }

    public static void setFileRestOut(
        SuperFileRestOut fileRestOut) {
        ComposedVpnSyncHandler.fileRestOut = fileRestOut;
    }

    public static String getLastTask() {
        return lastTask;
    }

    public static void setLastTask(String lastTask) {
        ComposedVpnSyncHandler.lastTask = lastTask;
    }

    /**
     * Response of the export post: taskId drives progress polling and fileUrls drive the HFS
     * downloads.
     */
    public static class SuperFileRestOut {
        private List<String> fileUrls;

        private String taskId;

        public List<String> getFileUrls() {
            return fileUrls;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setFileUrls(List<String> fileUrls) {
            this.fileUrls = fileUrls;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * Filter sent with the export request; only businessTypeName is set in this class.
     */
    public static class FilterPolicy {
        private String objectType;

        private String businessTypeName;

        private String exportTemplateName;

        public String getObjectType() {
            return objectType;
        }

        public String getBusinessTypeName() {
            return businessTypeName;
        }

        public String getExportTemplateName() {
            return exportTemplateName;
        }

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        public void setBusinessTypeName(String businessTypeName) {
            this.businessTypeName = businessTypeName;
        }

        public void setExportTemplateName(String exportTemplateName) {
            this.exportTemplateName = exportTemplateName;
        }
    }

    /**
     * Request body of the export post; only filterPolicy is filled here.
     */
    static class SuperFileInput {

        private FilterPolicy filterPolicy;

        private String fileServerInfo;

        private String fileInfoPolicy;

        public FilterPolicy getFilterPolicy() {
            return filterPolicy;
        }

        public String getFileServerInfo() {
            return fileServerInfo;
        }

        public String getFileInfoPolicy() {
            return fileInfoPolicy;
        }

        public void setFilterPolicy(
                FilterPolicy filterPolicy) {
            this.filterPolicy = filterPolicy;
        }

        public void setFileServerInfo(String fileServerInfo) {
            this.fileServerInfo = fileServerInfo;
        }

        public void setFileInfoPolicy(String fileInfoPolicy) {
            this.fileInfoPolicy = fileInfoPolicy;
        }
    }
}
