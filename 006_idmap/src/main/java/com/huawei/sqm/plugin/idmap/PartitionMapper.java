/*
 * Spark mapPartitions function that swaps native ids for longjing ids in each record of a
 * partition. Its chained setters are filled on the driver, and the object is then shipped to the
 * executors. call wraps each partition in a CustomIterator, whose constructor loads the ne and
 * interface lookup maps and, if configured, the set of super-monitored ids. Records are mapped
 * lazily, one per next. A super-monitored value, a missing or unknown native id, or a target
 * column that already holds the mapped id each rejects the record. A rejected record becomes null
 * when filtering is on and is left unchanged otherwise.
 */
package com.huawei.sqm.plugin.idmap;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the ne and interface ids of the records of a partition with their longjing ids.
 *
 */
public class PartitionMapper implements FlatMapFunction<Iterator<StructuredRecord>, StructuredRecord> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PartitionMapper.class);
    private static final long serialVersionUID = 2644290304909983262L;
    private Map<String, String> hadoopConf;
    /**
     * Numbers for the two inventory folders, set by IdMapPlugin for each batch before the mapper
     * is applied.
     */
    private int nePartitionNumber;
    private int ifPartitionNumber;
    private ColMap neColMap;
    private ColMap ifColMap;
    private boolean filterIfNotMatch;
    /**
     * Stays 0 when no super-monitor folder was set, which disables the monitored-id check.
     */
    private int superMonitorPartitionNumber;
    private String superMonitorFolder;

    @Override
    public Iterator<StructuredRecord> call(Iterator<StructuredRecord> iterator) throws Exception {

        // A new iterator, and with it a new load of every lookup map, is created for each
        // partition of each batch.
        return new CustomIterator(iterator);
    }

    /**
     * Each setter returns this so IdMapPlugin can chain them.
     */
    public PartitionMapper setHadoopConf(Map<String, String> hadoopConf) {
        this.hadoopConf = hadoopConf;
        return this;
    }

    public PartitionMapper setNePartitionNumber(int nePartitionNumber) {
        this.nePartitionNumber = nePartitionNumber;
        return this;
    }

    public PartitionMapper setIfPartitionNumber(int ifPartitionNumber) {
        this.ifPartitionNumber = ifPartitionNumber;
        return this;
    }

    public PartitionMapper setNeColMap(ColMap neColMap) {
        this.neColMap = neColMap;
        return this;
    }

    public PartitionMapper setIfColMap(ColMap ifColMap) {
        this.ifColMap = ifColMap;
        return this;
    }

    public PartitionMapper setFilterIfNotMatch(boolean filterIfNotMatch) {
        this.filterIfNotMatch = filterIfNotMatch;
        return this;
    }

    public PartitionMapper setSuperMonitorPartitionNumber(int superMonitorPartitionNumber) {
        this.superMonitorPartitionNumber = superMonitorPartitionNumber;
        return this;
    }

    public PartitionMapper setSuperMonitorFolder(String superMonitorFolder) {
        this.superMonitorFolder = superMonitorFolder;
        return this;
    }

    /**
     * Lazily maps each record; unmatched records become null when filterIfNotMatch is set.
     *
     */
    private class CustomIterator implements Iterator<StructuredRecord> {
        private final Iterator<StructuredRecord> iterator;
        private final Map<String, String> neNativeLJIdMap;
        private final Map<String, String> ifNativeLJIdMap;
        /**
         * Values of any field whose name contains "1902" are compared against this set.
         */
        private final Set<String> nativeIds;

        CustomIterator(Iterator<StructuredRecord> iterator) throws IOException {
            this.iterator = iterator;
            neNativeLJIdMap = NeCache.getNativeLJIdMap(hadoopConf, nePartitionNumber);
            ifNativeLJIdMap = IfCache.getNativeLJIdMap(hadoopConf, ifPartitionNumber);
            // A partition number of 0 means no super-monitor folder, so the empty set skips
            // reading and never matches.
            nativeIds = superMonitorPartitionNumber == 0 ? Collections.emptySet() :
                    SuperMonitorInsCache.getNativeIds(hadoopConf, superMonitorFolder,
                            superMonitorPartitionNumber);
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public StructuredRecord next() {
            StructuredRecord record = iterator.next();
            SchemaField[] schemaFields = record.getSchema();
            // rst collects the field values, and every replacement goes into this map only; the
            // input record is only read.
            Map<String, Object> rst = Maps.newHashMapWithExpectedSize(schemaFields.length);
            for (SchemaField field : schemaFields) {
                String name = field.getName();
                Object value = record.get(name);
                rst.put(name, value);
                // The check runs while copying, so the first matching field ends the record early;
                // for example, a field whose name contains "1902" and whose value is in nativeIds
                // rejects the record.
                if (name.contains("1902") && nativeIds.contains(value)) {
                    LOGGER.warn("{} {} is monitor by super", name, value);
                    return nullIfNotMatch(record);
                }
            }
            // Ne replacement runs before interface replacement; if the interface step fails, the
            // ne ids already put into rst are discarded with it.
            if (!relapceNeId(record, rst)) {
                return nullIfNotMatch(record);
            }
            if (!replaceIfId(record, rst)) {
                return nullIfNotMatch(record);
            }
            // Builds a new record on the original schema from rst, so only the ljIdCols values
            // differ from the input.
            return StructuredRecord.create(schemaFields, rst);
        }

        private boolean replaceIfId(StructuredRecord record, Map<String, Object> rst) {
            if (ifColMap != null) {
                // A non-String value in the native-id column makes this cast throw
                // ClassCastException.
                String ifNativeId = (String) record.get(ifColMap.getNativeIdCol());
                if (StringUtils.isEmpty(ifNativeId)) {
                    LOGGER.warn("can not find if native id,native id:{},record:{}",
                            ifColMap.getNativeIdCol(), record);
                    return false;
                }
                String ifLJId = ifNativeLJIdMap.get(ifNativeId);
                if (StringUtils.isEmpty(ifLJId)) {
                    LOGGER.warn("can not find if longjing id,nativeId:{}", ifNativeId);
                    return false;
                }
                // Values are compared as strings via getValue; if any target column already equals
                // the mapped id, the record counts as already mapped and is rejected.
                boolean ifLjIdSame = ifColMap.getLjIdCols().stream().anyMatch(
                        col -> StringUtils.equals(getValue(record, col), ifLJId));
                if (ifLjIdSame) {
                    LOGGER.warn("ifLjIdSame longjingid {},nativeId:{}",
                            ifLJId, ifNativeId);
                    return false;
                }
                // Every target column listed in ljIdCols receives the same longjing id.
                ifColMap.getLjIdCols().forEach(col -> rst.put(col, ifLJId));
            }
            return true;
        }

        /**
         * Mirrors replaceIfId for ne ids, using neColMap and the ne lookup map; with no neColMap
         * it accepts every record.
         */
        private boolean relapceNeId(StructuredRecord record, Map<String, Object> rst) {
            if (neColMap != null) {
                String neNativeId = (String) record.get(neColMap.getNativeIdCol());
                if (StringUtils.isEmpty(neNativeId)) {
                    LOGGER.warn("can not find ne native id,native id:{},record:{}",
                            neColMap.getNativeIdCol(), record);
                    return false;
                }
                String neLJId = neNativeLJIdMap.get(neNativeId);
                if (StringUtils.isEmpty(neLJId)) {
                    LOGGER.warn("can not find ne longjing id,nativeId:{}", neNativeId);
                    return false;
                }
                boolean neLjIdSame = neColMap.getLjIdCols().stream().anyMatch(
                        col -> StringUtils.equals(getValue(record, col), neLJId));
                if (neLjIdSame) {
                    LOGGER.warn("neLjIdSame longjingid {},nativeId:{}",
                            neLJId, neNativeId);
                    return false;
                }
                neColMap.getLjIdCols().forEach(col -> rst.put(col, neLJId));
            }
            return true;
        }

        private StructuredRecord nullIfNotMatch(StructuredRecord record){
            // A rejection yields null when filtering is on, for IdMapPlugin to remove; otherwise
            // the unmodified input record passes through.
            return filterIfNotMatch ? null : record;
        }

        private String getValue(StructuredRecord record, String col) {
            Object obj = record.get(col);
            // String.valueOf turns a null field into the text "null", so a missing column matches
            // only an id equal to "null".
            return String.valueOf(obj);
        }

    }
}
