package com.syberel.ifit.iterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 分页工具类
 */
public class ListPageIterator<T> implements Iterator<List<T>> {
    private final List<T> list;
    private final int pageSize;
    private int page;

    /**
     * 构造方法
     *
     * @param list     查询列表
     * @param pageSize 页面大小
     */
    public ListPageIterator(List<T> list, int pageSize) {
        if (list == null) {
            this.list = Collections.emptyList();
        } else {
            // Pages are subList views of this read-only copy, so callers cannot change the source
            // list through them, and removing from the source does not shift later pages.
            this.list = Collections.unmodifiableList(new ArrayList<>(list));
        }

        this.page = 0;
        // A negative size means one page that holds the whole list. Callers must pass a non-zero
        // size, because zero reaches the division in hasNext.
        this.pageSize = pageSize < 0 ? Integer.MAX_VALUE : pageSize;
    }

    @Override
    public boolean hasNext() {
        // The first test keeps page * pageSize within int range. For example, size 10 with 25
        // items gives pages 0, 1 and 2, of 10, 10 and 5 items.
        return this.page < Integer.MAX_VALUE / this.pageSize && this.page * pageSize < this.list.size();
    }

    @Override
    public List<T> next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            // The cap keeps nextPage * pageSize from overflowing. With a size of Integer.MAX_VALUE
            // the cap is 1.
            int nextPage = Integer.min(this.page + 1, Integer.MAX_VALUE / this.pageSize);
            int end = Integer.min(nextPage * this.pageSize, this.list.size());
            List<T> nextList = this.list.subList(this.page * this.pageSize, end);
            this.page++;
            return nextList;
        }
    }

    /**
     * 提供当前遍历的列表查询参数信息
     *
     * @return 当前遍历的列表查询参数信息
     */
    public String state() {
        // This gives the 1-based, inclusive bounds of the page that next() returns next. For
        // example, page 1 with size 10 gives startIndex 11 and endIndex 20.
        long startIndex = (long) this.page * pageSize + 1;
        long endIndex = Long.min((this.page + 1L) * pageSize, this.list.size());
        return "startIndex: " + startIndex + ", endIndex: " + endIndex;
    }
}
