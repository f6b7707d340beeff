package com.huawei.sqm.odae.plugin.hdfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Parses CSV rows (RFC 4180 quoting, empty lines skipped) into a container the caller supplies.
 */
public final class ReadCSVFun {
    private ReadCSVFun() {
    }

    /**
     * Hands every row's columns with the container to the parser and returns the container.
     *
     * @param inputStream CSV text, UTF-8; not closed here
     * @param supplier makes the container
     * @param parser adds one row to the container
     * @param <T> container type
     * @return the filled container
     */
    public static <T> T read(InputStream inputStream, Supplier<T> supplier, BiConsumer<T, String[]> parser) {
        T container = supplier.get();
        Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        try {
            CSVParser csv = CSVFormat.DEFAULT.parse(reader);
            for (CSVRecord row : csv) {
                parser.accept(container, row.values());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return container;
    }
}
