/*
 * Keeps one process-wide copy of parsed CSV topology, header names and row arrays, in static lists
 * shared by every caller; the getters hand out those live lists.
 */
package com.syberel.app.topo.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * <b>功能描述:</b> 解析csv格式的拓扑的list容器
 *
 */
@Data
public final class CsvFormatTopoInfo {

    /**
     * csv文件的行头list
     */
    private static final List<String> HEADERS = new ArrayList<>(1);

    /**
     * csv读取的内容，每一行为一个元素
     */
    private static final List<Object[]> DATA_LIST = new ArrayList<>(1);

    private CsvFormatTopoInfo() {}

    /**
     * Clears before adding, so each call replaces the previous contents instead of appending.
     */
    public static void update(List<String> headers, List<Object[]> dataList) {
        HEADERS.clear();
        DATA_LIST.clear();
        HEADERS.addAll(headers);
        DATA_LIST.addAll(dataList);
    }

    public static List<String> getHeaders() {
        return HEADERS;
    }

    public static List<Object[]> getDataList() {
        return DATA_LIST;
    }

    public static void clear(){
        HEADERS.clear();
        DATA_LIST.clear();
    }
}
