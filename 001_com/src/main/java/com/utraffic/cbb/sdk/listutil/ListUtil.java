package com.utraffic.cbb.sdk.listutil;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class ListUtil {
    private static final ListUtil INSTANCE = new ListUtil();

    private ListUtil() {
    }

    public static ListUtil getInstance() {
        return INSTANCE;
    }

    /**
     * splits a list into pages
     *
     * @param list list
     * @param pageSize size of a page (the last page may be smaller)
     * @param <T> element type
     * @return pages in order, empty for an empty list
     */
    public <T> List<List<T>> splitList(List<T> list, int pageSize) {
        List<List<T>> pages = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return pages;
        }
        int size = Math.max(pageSize, 1);
        for (int from = 0; from < list.size(); from += size) {
            pages.add(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
        return pages;
    }
}
