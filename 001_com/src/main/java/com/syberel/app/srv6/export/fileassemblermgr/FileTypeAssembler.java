/*
 * Base for the export assemblers: subclasses turn rows and a header into a file under the
 * directory from getExportDir. translate adjusts cell text before it is written, and zipDataFile
 * packs the written folder and then removes it.
 */
package com.syberel.app.srv6.export.fileassemblermgr;

import com.huawei.baize.base.io.ZipUtils;
import com.syberel.app.nbi.transferprotocolclient.ExportUtils;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileTypeAssembler {
    private static final Logger LOG = LoggerFactory.getLogger(FileTypeAssembler.class);

    private static final int BUFFER_SIZE = 1024 * 10;
    private static final Pattern PATTEN = Pattern.compile("^[^\\u4e00-\\u9fa5\\w]+");

    /**
     * Replaces the last segment of the var path with UtrafficReportWebsite/var/puer_data/report,
     * so /opt/app/var becomes /opt/app/UtrafficReportWebsite/var/puer_data/report. A var path
     * without a separator makes substring throw.
     */
    public static String getExportDir() {
        String varPath = SysEnvironment.getVarPath();
        int lastIndex = varPath.lastIndexOf(File.separator);
        String sharePath = varPath.substring(0, lastIndex);
        return sharePath + File.separator + "UtrafficReportWebsite" + File.separator + "var"
            + File.separator + "puer_data" + File.separator + "report";
    }



    /**
     * After NFKC normalization, a value whose first character is neither a word character nor a
     * CJK ideograph in u4e00 to u9fa5 gets a leading tab: =A1 becomes a tab followed by =A1, while
     * abc comes back as is. null, -- and values starting with [ are returned unchanged.
     */
    public static String translate(String value) {
        if (null == value || "--".equals(value) || value.startsWith("[")) {
            return value;
        }
        String inputValue = Normalizer.normalize(value, Normalizer.Form.NFKC);
        if (!PATTEN.matcher(inputValue).find()) {
            return value;
        }
        return "\t" + value;
    }

    public abstract void insertContent(List<List<String>> data, List<String> header,
            Map<String, String> dbName2FileTitle, String fileName);

    /**
     * The source is deleted only after zipping returns without an IOException; on failure it is
     * kept and the error is rethrown unchecked.
     */
    public void zipDataFile(String srcPath, String zipPath) {
        File source = new File(srcPath);
        try {
            ZipUtils.zipFiles(srcPath, zipPath, false);
            deleteFiles(source);
        } catch (IOException e) {
            LOG.error("IOException, source files kept", e);
            throw new UncheckedIOException(e);
        }

    }

    /**
     * Deletes the direct children of a directory and then the directory itself. For a plain file,
     * listFiles stays null and only the file is deleted.
     */
    private void deleteFiles(File file) {
        if (null == file || !file.exists()) {
            LOG.error("file is null or is not exists!");
            return;
        }
        File[] listFiles = null;
        if (file.isDirectory()) {
            listFiles = file.listFiles();
        }
        for (int i = 0; null != listFiles && i < listFiles.length; i++) {
            ExportUtils.deleteFile(listFiles[i]);
        }
        ExportUtils.deleteFile(file);
    }
}
