/*
 * Spring service that stores the northbound transfer-server settings through a REST endpoint and
 * moves exported result files. save validates the input, keeps or encrypts the password, posts the
 * record and writes an operation log. get returns the stored record without its password and work
 * directory. uploadFile reads the same record and pushes matching result CSVs from the export
 * directory over FTP or SFTP, deleting each uploaded file. downloadFile asks DownLoadReqMgr to
 * generate CSVs for the previous 15-minute window, and cleanExpiredFiles prunes old output in the
 * same export directory.
 */
package com.syberel.app.nbi.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.util.SqmSecurityUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.syberel.app.nbi.inf.ITransmissionClientService;
import com.syberel.app.nbi.transferprotocolclient.DownLoadReqMgr;
import com.syberel.app.nbi.transferprotocolclient.ExportUtils;
import com.syberel.app.nbi.transferprotocolclient.FTPProtocolClient;
import com.syberel.app.nbi.transferprotocolclient.SFTPProtocolClient;
import com.syberel.app.nbi.vo.ReportExportInfoVO;
import com.syberel.app.nbi.vo.TransferServerInfo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * TransmissionClientService
 *
 */
@Service("transmissionClientService")
public class TransmissionClientService implements ITransmissionClientService {

    /**
     * Window length in minutes used by calcLastQuarter to align and step back the time range.
     */
    public static final int PERIOD_MINUTES = 15;
    private static final Logger LOGGER = LoggerFactory
        .getLogger(TransmissionClientService.class);
    /**
     * 86,400,000 ms; result files older than this are deleted by cleanExpiredFiles.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
    private static final String COMMENT_PREFIX = "//";
    /**
     * 7,200,000 ms (two hours); temporary export directories older than this are removed.
     */
    private static final long TIMEOUT = 120 * 60 * 1000;

    /**
     * config file path
     */
    private String jsonConfigFileDir;

    @Lazy
    @Autowired
    private DownLoadReqMgr downLoadReqMgr;

    @Autowired
    private GenericDao dao;

    @Override
    public void save(TransferServerInfo transferServerInfo, HttpContext context) {

        LOGGER.warn("[APP][NBI][warn]start save TransferServerInfo.");
        //校验字段
        TransferServerInfoValidator.validate(transferServerInfo);

        // An existing record is required; when the REST query fails or returns null the save stops
        // without posting or writing an operation log.
        TransferServerInfo serverInfoDB = this.queryTransferServerInfo();
        if (serverInfoDB == null) {
            LOGGER.error("[APP][NBI][error]Query TransferServerInfo from db is null.");
            return;
        }

        //密码未修改，则使用数据库旧值
        if (StringUtils.isEmpty(transferServerInfo.getPassWord())) {
            // The stored value is copied as is, so it stays in the encrypted form that the upload
            // methods decrypt.
            transferServerInfo.setPassWord(serverInfoDB.getPassWord());
        } else {
            transferServerInfo.setPassWord(SqmSecurityUtils.encryptWithNoException(transferServerInfo.getPassWord()));
        }

        // The request locale selects the localized account type here and the operation-log texts
        // below.
        Locale loc = ResourceUtil.getRequestLocale();
        transferServerInfo.setAccountType(ResourceUtil.getMessage("com.syberel.app.nbi.north", loc));


        // The work directory is always overwritten with the server's own export directory,
        // whatever the caller sent.
        transferServerInfo.setWorkDir(this.getOwnExportDir());

        // Only a ServiceException clears the flag; the operation log is written in both outcomes.
        boolean operFlag = true;
        try {
            //save transferServerInfo through the rest service
            RestSender.postParamWithBody("/rest/svc/sqm_ipran/v1/nbi/testrsttrans", transferServerInfo);
        } catch (ServiceException e) {
            operFlag = false;
            LOGGER.error("save testrsttrans error");
        }

        // operName and detailMsg are read from the same message key.
        String operName = ResourceUtil.getMessage("com.syberel.app.nbi.save", loc);
        String sourceName = ResourceUtil.getMessage("com.syberel.app.nbi", loc);
        String detailMsg = ResourceUtil.getMessage("com.syberel.app.nbi.save", loc);

        OperLogUtils.writeLog(context, operFlag, operName, sourceName, detailMsg);

        LOGGER.warn("[APP][NBI][warn]end save TransferServerInfo.");
    }

    @Override
    public String get(HttpContext context) {
        //query through the rest service
        TransferServerInfo serverInfo = this.queryTransferServerInfo();

        // Returns null when the query fails; otherwise it clears workDir and the encrypted
        // password before serializing.
        if (serverInfo == null) {
            LOGGER.error("[APP][NBI][error]Query TransferServerInfo from db is null.");
            return null;
        }

        serverInfo.setWorkDir(null);
        serverInfo.setPassWord(null);
        return JsonUtil.toJson(serverInfo);

    }

    /**
     * Shared by save, get and uploadFile; any ServiceException is logged and turned into null.
     */
    private TransferServerInfo queryTransferServerInfo() {
        try {
            return RestSender.get("/rest/svc/sqm_ipran/v1/nbi/testrsttrans", null, TransferServerInfo.class);
        } catch (ServiceException e) {
            //查询失败
            LOGGER.error("queryTransferServerInfo error", e);
            return null;
        }
    }

    public void uploadFile() {
        LOGGER.warn("[APP][NBI][warn]start upload file, currTime is {}.", System.currentTimeMillis());

        TransferServerInfo transferServerInfo = this.queryTransferServerInfo();
        if (transferServerInfo == null) {
            LOGGER.error("[APP][NBI][error]TransferServerInfo from db is null when uploadFile.");
            return;
        }

        //设置了FTP则通过ftp传输，如果设置了SFTP则进行sftp传输
        switch (transferServerInfo.getTransferProtocol()) {
            case FTP:
                this.uploadFileThroughFTP(transferServerInfo);
                break;
            case SFTP:
                this.uploadFileThroughSFTP(transferServerInfo);
                break;
            default:
                LOGGER.error("[APP][NBI][error]TransferProtocol is neither FTP nor SFTP when uploadFile.");
        }

        LOGGER.warn("[APP][NBI][warn]end upload file, currTime is {}.", System.currentTimeMillis());
    }

    /**
     * Connects before checking the export directory, so a session is opened even when nothing
     * matches. The finally block closes it on every path, including early returns.
     */
    private void uploadFileThroughSFTP(TransferServerInfo transferServerInfo) {
        LOGGER.warn("[APP][NBI][warn]start upload file through SFTP, currTime is {}.", System.currentTimeMillis());
        //使用远程服务器IP ,端口号 ,用户名 ,密码建立连接
        SFTPProtocolClient sftpProtocolClient = new SFTPProtocolClient();
        ChannelSftp sftp = null;
        try {
            sftp = sftpProtocolClient
                    .connect(transferServerInfo.getTransferIPAddress(),
                            transferServerInfo.getPort(),
                            transferServerInfo.getUserName(),
                            SqmSecurityUtils.decryptWithNoException(transferServerInfo.getPassWord()));
            File fileDir = new File(this.getOwnExportDir());
            if (!fileDir.isDirectory()) {
                LOGGER.error("[APP][NBI][error]fileDir is not directory when upload file through SFTP.");
                return;
            }
            // The name must be word characters, then "Results_", exactly 14 digits, a dot, zero to
            // three digits and ".csv", ignoring case.
            File[] fileArr = fileDir.listFiles((dir, name) ->
                    name.matches("(?i)[\\w]+Results_\\d{14}\\.\\d{0,3}\\.csv$"));
            if (fileArr == null || fileArr.length == 0) {
                LOGGER.error("[APP][NBI][error]fileArr is empty when upload file through SFTP.");
                return;
            }

            // 创建文件目录，如果目录已存在则抛出异常忽略即可
            try {
                // A failed mkdir is only logged, since an existing directory also raises
                // SftpException; a failed cd ends the upload.
                sftp.mkdir(transferServerInfo.getHomeDir());
            } catch (SftpException sftpException) {
                LOGGER.error("[APP][NBI][error]create directory failed");
            }
            // 进入服务器指定的文件夹
            try {
                sftp.cd(transferServerInfo.getHomeDir());
            } catch (SftpException sftpException) {
                LOGGER.error("[APP][NBI][error]cd directory failed");
                return;
            }

            for (File file : fileArr) {
                LOGGER.warn("[APP][NBI][warn]upload file name is {}.", file.getName());
                // The local path joins the export directory string and the file name directly,
                // without adding a separator.
                boolean uploadRstFlag = sftpProtocolClient.
                        upload(transferServerInfo.getHomeDir(),
                                this.getOwnExportDir() + file.getName(), sftp);
                //文件上传完成后删除文件
                if (uploadRstFlag) {
                    // Only successfully uploaded files are deleted, so failed ones are listed
                    // again on the next run until cleanExpiredFiles removes them after a day.
                    LOGGER.warn("[APP][NBI][warn]delete file result is {}.", file.delete());
                }
            }

        } catch (JSchException e) {
            LOGGER.error("[APP][NBI][error]JSchException", e);
        } finally {
            //关闭连接
            sftpProtocolClient.close(sftp);
        }
        LOGGER.warn("[APP][NBI][warn]end upload file through SFTP, currTime is {}.", System.currentTimeMillis());
    }

    /**
     * Unlike the SFTP path, the export directory is checked before any connection is made.
     */
    private void uploadFileThroughFTP(TransferServerInfo transferServerInfo) {

        LOGGER.warn("[APP][NBI][warn]start upload file through FTP, currTime is {}.", System.currentTimeMillis());
        File fileDir = new File(this.getOwnExportDir());
        if (!fileDir.isDirectory()) {
            LOGGER.error("[APP][NBI][error]fileDir is not directory.");
            return;
        }

        FTPProtocolClient ftpClient = new FTPProtocolClient(transferServerInfo.getTransferIPAddress(),
            transferServerInfo.getPort(),
            transferServerInfo.getUserName(),
            SqmSecurityUtils.decryptWithNoException(transferServerInfo.getPassWord()));

        // When open fails, no files are listed and control goes straight to close below.
        if (ftpClient.open()) {
            File[] fileArr = fileDir.listFiles((dir, name) ->
                name.matches("(?i)[\\w]+Results_\\d{14}\\.\\d{0,3}\\.csv$"));
            if (fileArr == null || fileArr.length == 0) {
                LOGGER.error("[APP][NBI][error]fileArr is empty.");
                ftpClient.close();
                return;
            }

            // The result of mkDir is not checked; uploads are attempted into homeDir regardless.
            ftpClient.mkDir(transferServerInfo.getHomeDir());

            for (File file : fileArr) {
                try {
                    // An IOException from getCanonicalPath skips only that file, and the loop
                    // continues with the rest.
                    boolean uploadRstFlag = ftpClient.upload(file.getCanonicalPath(), file.getName(),
                            transferServerInfo.getHomeDir());
                    if (uploadRstFlag) {
                        LOGGER.warn("[APP][NBI][warn]file Name is {}. Delete file result is {}. ",
                                file.getName(), file.delete());
                    } else {
                        LOGGER.error("[APP][NBI][error]file Name is {}.", file.getName());
                    }
                } catch (IOException e) {
                    LOGGER.error("[APP][NBI][error]file.getCanonicalPath() exception.");
                }
            }
        }

        ftpClient.close();
        LOGGER.warn("[APP][NBI][warn]end upload file through FTP, currTime is {}.", System.currentTimeMillis());
    }


    public void downloadFile() {

        List<TransferServerInfo> list = this.dao.findAll(TransferServerInfo.class);

        //如果没有填写ftp服务器信息则跳过
        if (CollectionUtils.isEmpty(list) || list.get(0) == null ||
                "127.0.0.1".equals(list.get(0).getTransferIPAddress())) {
            LOGGER.error("[NBI]downloadFile, no transferServerInfo, skip");
            return;
        }
        //本次时间段
        Long[] beginAndEndTimeArr = this.calcLastQuarter();
        //读取配置的测试类型
        String jsonStr = this.readJsonConfigFile();

        // A missing, unreadable or empty config yields an empty set, which ends the run before any
        // CSV is generated.
        Set<EnumTestType> testTypeSet = this.convertJsonStrToObj(jsonStr);

        if (CollectionUtils.isEmpty(testTypeSet)) {
            LOGGER.error("[APP][NBI][error]readJsonConfigFile testTypeSet is empty when downloadFile.");
            return;
        }

        //生成csv
        downLoadReqMgr.generateCSVFile(beginAndEndTimeArr[0], beginAndEndTimeArr[1], testTypeSet);
    }


    /**
     * 计算上一个15分钟的起止时间
     *
     * @return [起时间,终止时间]（用毫秒long表示）
     */
    private Long[] calcLastQuarter() {
        // Floors the current time to a 15-minute boundary in the default time zone. For example,
        // at 10:37:42 the floor is 10:30:00.000, so end = 10:29:59.999 and start = 10:15:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int minutePartToModify = (calendar.get(Calendar.MINUTE) / PERIOD_MINUTES) * PERIOD_MINUTES;
        calendar.set(Calendar.MINUTE, minutePartToModify);
        // Subtracting 1 ms makes the end inclusive and keeps it out of the next window, which
        // starts at the boundary.
        long endTime = calendar.getTimeInMillis() - 1;

        calendar.add(Calendar.MINUTE, -PERIOD_MINUTES);
        long startTime = calendar.getTimeInMillis();
        return new Long[]{startTime, endTime};
    }

    /**
     * 读取指定目录下的config文件
     *
     * @return json字符串
     */
    private String readJsonConfigFile() {
        // A null jsonConfigFileDir makes the File constructor throw NullPointerException.
        File file = new File(jsonConfigFileDir);
        //文件内容
        StringBuilder json = new StringBuilder();
        try {
            // If reading fails, nothing is appended and an empty string is returned after the
            // error log.
            List<String> lines = FileUtils.readLines(file, "UTF-8");
            for (String line : lines) {
                // Only lines whose first characters are "//" are dropped; indented comments are
                // kept. The remaining lines are joined without newlines.
                if (line.startsWith(COMMENT_PREFIX)) {
                    continue;
                }
                json.append(line);
            }
        } catch (IOException e) {
            LOGGER.error("[APP][NBI][error]readJsonConfigFile Fail, IOException");
        }
        LOGGER.warn("[APP][NBI][warn]readJsonConfigFile Success. Return Content is {}.", json.toString());
        return json.toString();
    }

    private Set<EnumTestType> convertJsonStrToObj(String json) {
        // The HashSet collapses duplicate test types listed in the config array.
        Set<EnumTestType> testTypeSet = new HashSet<>();

        ReportExportInfoVO reportExportInfoVO = JsonUtil.fromJson(json, ReportExportInfoVO.class);
        if (reportExportInfoVO != null && reportExportInfoVO.getTestTypeArray() != null &&
                reportExportInfoVO.getTestTypeArray().length > 0) {
            for (EnumTestType testType : reportExportInfoVO.getTestTypeArray())
                testTypeSet.add(testType);

        }
        LOGGER.warn("[APP][NBI][warn]convertJsonStrToObj Success. Return Content is {}.",
                JsonUtil.toJson(testTypeSet));
        return testTypeSet;
    }

    /**
     * @return the jsonConfigFileDir
     */
    public String getJsonConfigFileDir() {
        return jsonConfigFileDir;
    }


    /**
     * @param jsonConfigFileDir the jsonConfigFileDir to set
     */
    public void setJsonConfigFileDir(String jsonConfigFileDir) {
        this.jsonConfigFileDir = jsonConfigFileDir;
    }

    public DownLoadReqMgr getDownLoadReqMgr() {
        return downLoadReqMgr;
    }

    public void setDownLoadReqMgr(DownLoadReqMgr downLoadReqMgr) {
        this.downLoadReqMgr = downLoadReqMgr;
    }

    /**
     * listFiles is used only to visit each entry. The filter always returns false and the array is
     * discarded, and a missing directory makes listFiles return null without effect.
     */
    public void cleanExpiredFiles() {
        LOGGER.warn("[NBI]start clean expired files");
        File dir = new File(this.getOwnExportDir());
        dir.listFiles(file -> {
            //删除产生时间超过一天的csv/zip文件(xxxResults_YYYYMMDDHHMMSS.0.csv/.zip)
            if (file.isFile() && file.getName().matches("(?i)[\\w]+Results_\\d{14}\\.\\d{0,3}\\.(csv|zip)$") &&
                    System.currentTimeMillis() - file.lastModified() > ONE_DAY_MILLIS) {
                boolean success = file.delete();
                LOGGER.warn("[APP][NBI][warn]delete expired file({}) {})", file.getName(), success);
            }

            // This is logged once for every entry in the directory, files included.
            LOGGER.warn("[NBI]start clean expired tmp csv files");
            //删除超时的临时目录xxx_YYYYMMDDHHMMSS及其中的临时csv文件
            if(file.isDirectory()){
                LOGGER.warn("[NBI]{}, {}", file.getName(), file.lastModified());
            }
            // Temporary directories named word characters, underscore and 14 digits are emptied
            // and removed once they are older than two hours.
            if (file.isDirectory() && file.getName().matches("(?i)[\\w]+_\\d{14}$") &&
                    System.currentTimeMillis() - file.lastModified() > TIMEOUT) {
                // Only files matching name_digits_digits.csv are deleted; other entries remain.
                file.listFiles(tmpCsvFile -> {
                    if (tmpCsvFile.exists() && tmpCsvFile.getName().matches("(?i)[\\w]+_\\d+_\\d+\\.csv$")) {
                        boolean tmpDeleted = tmpCsvFile.delete();
                        LOGGER.warn("[NBI]delete expired tmpCsvFile({}) {})", tmpCsvFile.getName(), tmpDeleted);
                    }
                    return false;
                });
                // File.delete fails on a non-empty directory, so a directory that still holds
                // other entries is left in place, with false logged.
                boolean success = file.delete();
                LOGGER.warn("[NBI]delete expired tmpCsvFile dir({}) {})", file.getName(), success);
            }

            return false;
        });

    }

    /**
     * Single source of the export directory for the upload, save and cleanup paths.
     */
    private String getOwnExportDir() {
        return ExportUtils.getExportDir();
    }
}
