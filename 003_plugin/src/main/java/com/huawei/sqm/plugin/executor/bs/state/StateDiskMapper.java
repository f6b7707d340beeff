/*
 * Persists a per-partition map of string keys to integers as a UTF-8 JSON file through an
 * HdfsStatus handle obtained for "ifit" with the given Hadoop configuration. Each partition has
 * its own file, derived from the mapper name and the partition id. readIfChange loads and parses
 * that file, and save serializes and writes it. Both time the HDFS call and log the cost at warn
 * level. Both turn checked IOExceptions into IllegalStateException, so a failed read or write
 * surfaces as an unchecked exception to the caller.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsStatus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StateDiskMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(StateDiskMapper.class);

    /**
     * Anonymous subclass captures the full generic type Map<String, Integer>, which erasure would
     * otherwise lose, so Jackson builds a map with Integer values.
     */
    private static final TypeReference<Map<String, Integer>> TYPE_REFERENCE =
            new TypeReference<Map<String, Integer>>() {
            };

    private final HdfsStatus hdfsStatus;

    private final String name;

    StateDiskMapper(String name, Map<String, String> hadoopConf) {
        this.name = name;
        this.hdfsStatus = HdfsStatus.getInstance("ifit", hadoopConf);
    }

    /**
     * Each call goes to readStatusFromHdfs. When it yields an empty Optional, a new mutable
     * HashMap is returned instead of null, so a partition with no saved file starts from an empty
     * state.
     */
    public Map<String, Integer> readIfChange(int partitionId) {
        try {
            long start = System.currentTimeMillis();
            final Map<String, Integer> simplifyState = hdfsStatus.<Map<String, Integer>>
                    readStatusFromHdfs(getStateFileName(partitionId), inputStream -> Utils.fromJson(inputStream,
                    TYPE_REFERENCE)).orElseGet(() -> new HashMap<>());
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("read status cost:{}", System.currentTimeMillis() - start);
            }
            return simplifyState;
        } catch (IOException e) {
            // Converts the checked failure into an unchecked exception whose message names the
            // file that could not be read.
            throw new IllegalStateException(MessageFormat.format("read {0} error", getStateFileName(partitionId)));
        }
    }

    /**
     * The name and the id are joined with no separator, e.g. name "state" and partition 3 give
     * "state3.json".
     */
    private String getStateFileName(int partitionId) {
        return this.name + partitionId + ".json";
    }

    public void save(int partitionId, Map<String, Integer> simplifyState) {
        try {
            long start = System.currentTimeMillis();
            // An error while writing the JSON is rethrown as an IllegalStateException, so save
            // does not return normally.
            hdfsStatus.writeStatusToHdfs(getStateFileName(partitionId), inputStream -> {
                try {
                    // The map is serialized to JSON text and encoded as UTF-8 bytes before being
                    // written to the stream supplied by writeStatusToHdfs.
                    inputStream.write(Utils.toJson(simplifyState).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(MessageFormat.format("save {0} error",
                            getStateFileName(partitionId)), e);
                }
            });
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("save cost:{}", System.currentTimeMillis() - start);
            }
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", getStateFileName(partitionId)));
        }
    }
}
