package com.huawei.sqm.odae.plugin.hdfs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the files of a dataset folder's numbered partition (folder/partitionNumber) whose names
 * match the pattern, through Hadoop's FileSystem, and hands them to the caller's function. With
 * a slot name the result is kept in that slot of the folder in this process until another partition
 * number is asked for through the same slot (callers give the same slot name to different folders).
 */
public enum HdfsReader {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(HdfsReader.class);

    private static final byte[] NEW_LINE = {'\n'};

    private final Map<String, Slot> slots = new ConcurrentHashMap<>();

    private final Map<String, OnDemandSlot> onDemandSlots = new ConcurrentHashMap<>();

    /**
     * The function's result, empty when the partition holds no matching file.
     */
    @SuppressWarnings("unchecked")
    public <T> HdfsResult<T> read(HdfsParam<T> param) throws IOException {
        if (param.getSolt() == null) {
            return new HdfsResult<>(readFiles(param).orElse(null));
        }
        Slot slot = slots.computeIfAbsent(param.getFolder() + "#" + param.getSolt(), key -> new Slot());
        synchronized (slot) {
            if (!slot.loaded || slot.partitionNumber != param.getPartitionNumber()) {
                slot.value = readFiles(param).orElse(null);
                slot.loaded = true;
                slot.partitionNumber = param.getPartitionNumber();
            }
            return new HdfsResult<>((T) slot.value);
        }
    }

    /**
     * The entries of the given keys. The function is expected to keep only those keys; with a
     * slot name the entries read are kept, and the files are read again only for keys not asked
     * for before in the same partition.
     */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> readOnDemand(HdfsParam<? extends Map<K, V>> param, Set<K> keys) throws IOException {
        if (param.getSolt() == null) {
            return readFiles(param).map(map -> (Map<K, V>) map).orElseGet(HashMap::new);
        }
        OnDemandSlot slot = onDemandSlots.computeIfAbsent(param.getFolder() + "#" + param.getSolt(),
                key -> new OnDemandSlot());
        synchronized (slot) {
            if (slot.partitionNumber != param.getPartitionNumber()) {
                slot.partitionNumber = param.getPartitionNumber();
                slot.values.clear();
                slot.asked.clear();
            }
            if (!slot.asked.containsAll(keys)) {
                readFiles(param).ifPresent(slot.values::putAll);
                slot.asked.addAll(keys);
            }
            Map<K, V> rst = new HashMap<>();
            for (K key : keys) {
                if (slot.values.containsKey(key)) {
                    rst.put(key, (V) slot.values.get(key));
                }
            }
            return rst;
        }
    }

    private <T> Optional<T> readFiles(HdfsParam<T> param) throws IOException {
        Path dir = new Path(param.getFolder(), String.valueOf(param.getPartitionNumber()));
        FileSystem fs = dir.getFileSystem(HdfsUtils.getConf(param.getHadoopConf()));
        if (!fs.exists(dir)) {
            LOGGER.warn("{} does not exist", dir);
            return Optional.empty();
        }
        Pattern pattern = Pattern.compile(param.getFileName());
        List<Path> files = new ArrayList<>();
        for (FileStatus status : fs.listStatus(dir)) {
            if (status.isFile() && pattern.matcher(status.getPath().getName()).matches()) {
                files.add(status.getPath());
            }
        }
        if (files.isEmpty()) {
            LOGGER.warn("no file {} in {}", param.getFileName(), dir);
            return Optional.empty();
        }
        Collections.sort(files);
        try (InputStream in = open(fs, files)) {
            if (param.getReadStreamFun() != null) {
                return Optional.ofNullable(param.getReadStreamFun().apply(in));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (param.getReadAllFun() != null) {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[8192];
                int len;
                while ((len = reader.read(buffer)) >= 0) {
                    text.append(buffer, 0, len);
                }
                return Optional.ofNullable(param.getReadAllFun().apply(text.toString()));
            }
            Predicate<String> filter = param.getFilterOneRow() == null ? line -> true : param.getFilterOneRow();
            List<String> rows = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                if (filter.test(line)) {
                    rows.add(line);
                }
            }
            return Optional.ofNullable(param.getReadFilteredRowsFun().apply(rows));
        }
    }

    /**
     * The files one after the other, a line break between two files.
     */
    private static InputStream open(FileSystem fs, List<Path> files) throws IOException {
        List<InputStream> streams = new ArrayList<>();
        try {
            for (Path file : files) {
                if (!streams.isEmpty()) {
                    streams.add(new ByteArrayInputStream(NEW_LINE));
                }
                streams.add(fs.open(file));
            }
        } catch (IOException e) {
            for (InputStream stream : streams) {
                stream.close();
            }
            throw e;
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    private static final class Slot {
        private boolean loaded;

        private int partitionNumber;

        private Object value;
    }

    private static final class OnDemandSlot {
        private int partitionNumber = -1;

        private final Map<Object, Object> values = new HashMap<>();

        private final Set<Object> asked = new HashSet<>();
    }
}
