package com.huawei.sqm.odae.plugin.hdfs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileContext;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Options;
import org.apache.hadoop.fs.Path;

/**
 * Keeps a plugin's state in files of the dataset store, one folder per application name under
 * STATUS_ROOT. A file is written beside its place and then moved there, so a reader sees the old
 * or the new state, never a part.
 */
public final class HdfsStatus {
    public static final String STATUS_ROOT = "/srv/bigdata/status";

    private static final String TMP_POSTFIX = ".tmp";

    private final Path dir;

    private final Map<String, String> hadoopConf;

    private HdfsStatus(String name, Map<String, String> hadoopConf) {
        this.dir = new Path(STATUS_ROOT, name);
        this.hadoopConf = hadoopConf == null ? new HashMap<>() : new HashMap<>(hadoopConf);
    }

    public static HdfsStatus getInstance(String name, Map<String, String> hadoopConf) {
        return new HdfsStatus(name, hadoopConf);
    }

    private FileSystem fileSystem() throws IOException {
        return dir.getFileSystem(HdfsUtils.getConf(hadoopConf));
    }

    /**
     * The function's result on the file's content, empty when the file does not exist.
     */
    public <T> Optional<T> readStatusFromHdfs(String fileName, Function<InputStream, T> readFun) throws IOException {
        FileSystem fs = fileSystem();
        Path file = new Path(dir, fileName);
        if (!fs.exists(file)) {
            return Optional.empty();
        }
        try (FSDataInputStream in = fs.open(file)) {
            return Optional.ofNullable(readFun.apply(in));
        }
    }

    /**
     * Replaces the file with what the function writes.
     */
    public void writeStatusToHdfs(String fileName, Consumer<OutputStream> writeFun) throws IOException {
        FileSystem fs = fileSystem();
        Path file = new Path(dir, fileName);
        Path tmp = new Path(dir, fileName + TMP_POSTFIX);
        try (FSDataOutputStream out = fs.create(tmp, true)) {
            writeFun.accept(new FilterOutputStream(out) {
                @Override
                public void write(byte[] bytes, int off, int len) throws IOException {
                    out.write(bytes, off, len);
                }

                @Override
                public void close() throws IOException {
                    // the stream is closed after the function, once
                    flush();
                }
            });
        }
        FileContext.getFileContext(fs.getUri(), fs.getConf()).rename(tmp, file, Options.Rename.OVERWRITE);
    }
}
