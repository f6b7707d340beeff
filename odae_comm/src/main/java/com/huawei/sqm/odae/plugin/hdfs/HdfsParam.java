package com.huawei.sqm.odae.plugin.hdfs;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.Getter;

/**
 * What HdfsReader reads: the files of a dataset folder's numbered partition whose names match a
 * pattern, and the function that turns them into a T (from their joined stream, their whole
 * text, or their lines that pass a filter). A slot name makes the reader keep the result for the
 * partition.
 *
 * @param <T> result type
 */
@Getter
public final class HdfsParam<T> {
    private final String folder;

    private final String fileName;

    private final Map<String, String> hadoopConf;

    private final int partitionNumber;

    private final String solt;

    private final Function<InputStream, T> readStreamFun;

    private final Function<String, T> readAllFun;

    private final Predicate<String> filterOneRow;

    private final Function<List<String>, T> readFilteredRowsFun;

    private HdfsParam(Builder<T> builder) {
        this.folder = builder.folder;
        this.fileName = builder.fileName;
        this.hadoopConf = builder.hadoopConf;
        this.partitionNumber = builder.partitionNumber;
        this.solt = builder.solt;
        this.readStreamFun = builder.readStreamFun;
        this.readAllFun = builder.readAllFun;
        this.filterOneRow = builder.filterOneRow;
        this.readFilteredRowsFun = builder.readFilteredRowsFun;
    }

    /**
     * A builder whose result type is set by the read function given to it.
     */
    public static Builder<Object> builder() {
        return new Builder<>();
    }

    /**
     * Builder of HdfsParam.
     *
     * @param <T> result type
     */
    public static final class Builder<T> {
        private String folder;

        private String fileName = ".*";

        private Map<String, String> hadoopConf;

        private int partitionNumber;

        private String solt;

        private Function<InputStream, T> readStreamFun;

        private Function<String, T> readAllFun;

        private Predicate<String> filterOneRow;

        private Function<List<String>, T> readFilteredRowsFun;

        private Builder() {
        }

        public Builder<T> folder(String folder) {
            this.folder = folder;
            return this;
        }

        /**
         * Regular expression the file names must match.
         */
        public Builder<T> fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder<T> hadoopConf(Map<String, String> hadoopConf) {
            this.hadoopConf = hadoopConf;
            return this;
        }

        public Builder<T> partitionNumber(int partitionNumber) {
            this.partitionNumber = partitionNumber;
            return this;
        }

        /**
         * Name of the cache slot that keeps the result for the partition.
         */
        public Builder<T> solt(String solt) {
            this.solt = solt;
            return this;
        }

        public Builder<T> filterOneRow(Predicate<String> filterOneRow) {
            this.filterOneRow = filterOneRow;
            return this;
        }

        /**
         * Reads the matching files as one stream, one file after the other.
         */
        public <R> Builder<R> readStreamFun(Function<InputStream, R> fun) {
            Builder<R> next = copy();
            next.readStreamFun = fun;
            return next;
        }

        /**
         * Reads the whole text of the matching files.
         */
        public <R> Builder<R> readAllFun(Function<String, R> fun) {
            Builder<R> next = copy();
            next.readAllFun = fun;
            return next;
        }

        /**
         * Reads the lines of the matching files that pass filterOneRow.
         */
        public <R> Builder<R> readFilteredRowsFun(Function<List<String>, R> fun) {
            Builder<R> next = copy();
            next.readFilteredRowsFun = fun;
            return next;
        }

        private <R> Builder<R> copy() {
            Builder<R> next = new Builder<>();
            next.folder = folder;
            next.fileName = fileName;
            next.hadoopConf = hadoopConf;
            next.partitionNumber = partitionNumber;
            next.solt = solt;
            next.filterOneRow = filterOneRow;
            return next;
        }

        public HdfsParam<T> build() {
            if (folder == null || (readStreamFun == null && readAllFun == null && readFilteredRowsFun == null)) {
                throw new IllegalStateException("folder and a read function are needed");
            }
            return new HdfsParam<>(this);
        }
    }
}
