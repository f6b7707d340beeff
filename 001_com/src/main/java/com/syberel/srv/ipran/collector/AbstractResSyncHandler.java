/*
 * Exports one inventory resource type to HFS as a zipped CSV for a sync task. sync runs the steps
 * in order: it recreates a per-type local CSV directory, pages through the subclass's
 * queryTotalCount and queryInventory results, converts each page with the injected converter and
 * appends the rows to one CSV, zips that directory to a path under the HFS root, then uploads it.
 * Each step raises the shared InvSyncTask progress, which SyncStatusNotification reads from
 * another thread. On every exit the finally block sets the error code and then progress 100.
 */
package com.syberel.srv.ipran.collector;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.hfs.api.HFSUtil;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.srv.ipran.collector.converter.AbstractSqmModel2DmConverter;
import com.syberel.srv.ipran.util.CsvWriter;
import com.syberel.srv.ipran.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 抽象资源同步处理器
 *
 */
public abstract class AbstractResSyncHandler<T> implements ResSyncHandler {

    /**
     * Shared with subclasses, which log their mapper SQL through it.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractResSyncHandler.class);

    /**
     * 每页最大条数
     */
    protected static final int MAX_NUM_PER_PAGE = 10000;

    /**
     * Resolved once at class load; each resource type gets its own subdirectory under it, as built
     * by getSyncResCsvFileDir.
     */
    private static final String SYNC_ROOT_DIR =
            DefaultEnvUtil.getAppShareDir() + File.separator + "sync";

    private final EnumInvResType invResType;

    private final AbstractSqmModel2DmConverter<T> modelConverter;

    /**
     * Field-injected, so it is still null inside the constructor; subclasses reach it only through
     * getMyBatisDao in their query methods.
     */
    @Autowired
    private MyBatisDao myBatisDao;

    public AbstractResSyncHandler(EnumInvResType invResType,
            AbstractSqmModel2DmConverter<T> modelConverter) {
        this.invResType = invResType;
        this.modelConverter = modelConverter;
    }

    @Override
    public void sync(InvSyncTask syncTask) {
        boolean success = false;
        try {
            syncTask.setProgress(InvSyncTask.PROGRESS_START_SYNC);

            // 创建存放csv文件的目录
            String syncResCsvFileDir = getSyncResCsvFileDir();
            rmAndMkDir(syncResCsvFileDir, syncTask);

            // 存放资源数据的csv文件到目录中
            if (!generateResDataCsvs(syncResCsvFileDir, syncTask)) {
                // No rows means there is nothing to zip or upload; the task still ends as success
                // with progress 100 through the finally block.
                success = true;
                return;
            }

            //将目录中的csv文件压缩为zip文件
            String hfsRelativePath = syncTask.getReq().getHfsPath();
            String syncResZipFilePath = getSyncResZipFilePath(hfsRelativePath);
            // Runs before zipping, so a request path such as "../x.zip", which normalizes to a
            // place outside the HFS root, fails the task before any file is written there.
            checkInHfsRoot(syncResZipFilePath);
            zipCsvFiles(syncResCsvFileDir, syncResZipFilePath, syncTask);

            // 上传zip文件到hfs服务器
            uploadHfs(hfsRelativePath, syncTask);

            success = true;
        } catch (IOException | ServiceException e) {
            LOGGER.error("sync ex.", e);
        } finally {
            // Success is written first and replaced by failure when success was not reached, so
            // the code is final before progress 100 is set below.
            syncTask.setErrcode(InvSyncTask.ERRCODE_SUCCESS);
            if (!success) {
                syncTask.setErrcode(InvSyncTask.ERRCODE_FAIL);
            }
            // Progress 100 is what lets SyncStatusNotification drop the task from its queue, so it
            // is set after the final error code.
            syncTask.setProgress(InvSyncTask.PROGRESS_FINISH);
        }
    }

    /**
     * Deletes any leftover directory so that CSVs from an earlier run of the same type are not
     * zipped with the new one; the mkdirs result is only logged.
     */
    private void rmAndMkDir(String syncResCsvFileDir, InvSyncTask syncTask) {
        File file = new File(syncResCsvFileDir);
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }
        boolean isSuccess = file.mkdirs();
        LOGGER.warn("create csv dir result:{}, isExist={}", isSuccess, file.exists());
        syncTask.setProgress(InvSyncTask.PROGRESS_FINISH_PREPARE_CSV_DIR);
    }

    private String getHfsRootDir() {
        String hfsRoot = HFSUtil.getHFSRoot();
        LOGGER.warn("hfsRoot={}", hfsRoot);
        return hfsRoot;
    }

    /**
     * Both paths are made absolute and normalized before they are compared, so ".." segments are
     * resolved; the target must lie strictly below the root, and the root itself is rejected.
     */
    private void checkInHfsRoot(String filePath) throws IOException {
        Path root = Paths.get(getHfsRootDir()).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        if (!target.startsWith(root) || target.equals(root)) {
            throw new IOException("hfs path is not under hfs root.");
        }
    }

    /**
     * The syncToServer result is only logged, so progress moves to 90 whatever it returns.
     */
    private void uploadHfs(String relativeHfsFilePath, InvSyncTask syncTask) {
        int result = HFSUtil.syncToServer(relativeHfsFilePath, true);
        LOGGER.warn("syncToServer result={}", result);
        syncTask.setProgress(InvSyncTask.PROGRESS_FINISH_UPLOAD_FILE);
    }

    /**
     * Returns false only when the count is zero or less; otherwise it writes every page into one
     * CSV and returns true, and the writer is closed even if a query or a conversion throws.
     */
    private boolean generateResDataCsvs(String syncResCsvFileDir, InvSyncTask syncTask)
            throws IOException, ServiceException {
        int totalCount = queryTotalCount();
        LOGGER.warn("total count={}", totalCount);

        if (totalCount <= 0) {
            LOGGER.warn("query res data size 0.");
            return false;
        }

        final int genCsvEndProgress = InvSyncTask.PROGRESS_FINISH_CONVERT_FILE;
        // Spreads the range from the current progress up to 60 over the expected page count: with
        // progress at 10 and 25000 rows, times is 25000 / 10000 + 1 = 3, and each page adds (60 -
        // 10) / 3 = 16, giving 26, 42 and 58.
        int eachProgress = syncTask.getEachTimeProgress(genCsvEndProgress,
                totalCount / MAX_NUM_PER_PAGE + 1);

        CsvWriter csvWriter = null;
        try {
            csvWriter = createCsvWriter(syncResCsvFileDir);
            int curPageIndex = 1;
            List<T> srcDatas;
            do {
                // Page indexes start at 1 and advance once per loop.
                srcDatas = queryInventory(new Page(curPageIndex++, MAX_NUM_PER_PAGE));
                LOGGER.warn("sync src size={}", srcDatas.size());

                List<Map<String, Object>> dstKeyValueMaps = modelConverter.convert(srcDatas);
                LOGGER.warn("sync dst size={}", dstKeyValueMaps.size());

                for (Map<String, Object> dstKeyValueMap : dstKeyValueMaps) {
                    csvWriter.addRow(dstKeyValueMap);
                }

                // Clamped at 60, so extra pages, when the count was low, never push progress past
                // the conversion milestone.
                syncTask.addProgressIfLessThanMax(eachProgress, genCsvEndProgress);
            } while (srcDatas.size() >= MAX_NUM_PER_PAGE);
            return true;
        } finally {
            if (csvWriter != null) {
                csvWriter.close();
            }
        }
    }

    private void zipCsvFiles(String syncResCsfFileDir, String zipFilePath, InvSyncTask syncTask)
            throws IOException {
        // The whole CSV directory is zipped into the file under the HFS root; a false result
        // becomes an IOException so that sync marks the task failed.
        boolean result = ZipUtil.zip(zipFilePath, syncResCsfFileDir);
        LOGGER.warn("zip file result={}", result);
        if (!result) {
            throw new IOException("zip csv files failed.");
        }
        syncTask.setProgress(InvSyncTask.PROGRESS_FINISH_ZIP_FILE);
    }

    /**
     * The CSV file is named after the resource type, and its headers come from the converter's
     * property names so that the row maps added later line up with them.
     */
    private CsvWriter createCsvWriter(String syncResDir) throws AnlyServiceException {
        String resTypeName = supportInvResType().getResType().getResType();
        CsvWriter csvWriter = new CsvWriter(new File(syncResDir), resTypeName);
        csvWriter.setHeaders(modelConverter.getPropertyNames());
        return csvWriter;
    }

    String getSyncResCsvFileDir() {
        return SYNC_ROOT_DIR + File.separator + supportInvResType().getResType().getResType();
    }

    /**
     * Joins the request's relative path to the HFS root; uploadHfs later passes that same relative
     * path to HFSUtil.syncToServer.
     */
    String getSyncResZipFilePath(String hfsRelativePath) {
        return getHfsRootDir() + File.separator + hfsRelativePath;
    }

    /**
     * 查询资源数量
     *
     * @return 资源数量
     */
    protected abstract int queryTotalCount();

    /**
     * 分页查询资源库存数据
     *
     * @param page 页信息
     * @return 资源库存数据
     */
    protected abstract List<T> queryInventory(Page page);

    @Override
    public EnumInvResType supportInvResType() {
        return invResType;
    }

    MyBatisDao getMyBatisDao() {
        return myBatisDao;
    }

}
