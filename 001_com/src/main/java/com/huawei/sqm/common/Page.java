/*
 * Holds the state of one paged query. The page index and page size drive the row offset, which the
 * constructors and both setters recompute each time. Sort columns, query parameters and resource
 * ids carry the query's conditions. The total count, page count and rows are only stored, as the
 * caller sets them.
 */
package com.huawei.sqm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of a query: its index (from 1) and size, the query's conditions and sort orders, and
 * the rows of the page with the number of all matching rows.
 */
public class Page {
    /**
     * The page size used when none is given.
     */
    private static final int DEFAULT_REC_NUM_PER_PAGE = 10;

    private int curPageIndex = 1;

    private int recNumPerPage = DEFAULT_REC_NUM_PER_PAGE;

    private int pageNum;

    private long recordSum;

    private int offset;

    private String sort;

    private String order;

    private String sort2;

    private String order2;

    private List<String> resIdList;

    private Map<String, String> qryParaMap = new HashMap<>();

    private List<?> curPageViewList = new ArrayList<>();

    public Page() {
        // With the field defaults of index 1 and size 10, the offset starts at 0.
        computeOffset();
    }

    public Page(int curPageIndex, int recNumPerPage) {
        this.curPageIndex = curPageIndex;
        this.recNumPerPage = recNumPerPage;
        computeOffset();
    }

    /**
     * Sets the offset of the page's first row from the page index and size.
     *
     * @return the offset
     */
    public int computeOffset() {
        // The index counts from 1, so page 3 of size 20 gives (3 - 1) * 20 = 40. An index of 0 or
        // below counts as page 1, and a negative size counts as 0, so both give offset 0.
        this.offset = Math.max(curPageIndex - 1, 0) * Math.max(recNumPerPage, 0);
        return offset;
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public void setCurPageIndex(int curPageIndex) {
        this.curPageIndex = curPageIndex;
        computeOffset();
    }

    public int getRecNumPerPage() {
        return recNumPerPage;
    }

    public void setRecNumPerPage(int recNumPerPage) {
        this.recNumPerPage = recNumPerPage;
        computeOffset();
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public long getRecordSum() {
        return recordSum;
    }

    public void setRecordSum(long recordSum) {
        this.recordSum = recordSum;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * This overrides the computed offset only until the index or size is set again, which
     * recomputes it.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSort2() {
        return sort2;
    }

    public void setSort2(String sort2) {
        this.sort2 = sort2;
    }

    public String getOrder2() {
        return order2;
    }

    public void setOrder2(String order2) {
        this.order2 = order2;
    }

    public List<String> getResIdList() {
        return resIdList;
    }

    public void setResIdList(List<String> resIdList) {
        this.resIdList = resIdList;
    }

    public Map<String, String> getQryParaMap() {
        return qryParaMap;
    }

    public void setQryParaMap(Map<String, String> qryParaMap) {
        // A null argument is replaced by an empty map, so the getter never returns null.
        this.qryParaMap = qryParaMap == null ? new HashMap<>() : qryParaMap;
    }

    /**
     * The rows of the page, as the type the caller reads them.
     *
     * @param <T> row type
     * @return rows
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getCurPageViewList() {
        // The cast is unchecked, so a wrong element type fails with ClassCastException only when
        // an element is read as T.
        return (List<T>) curPageViewList;
    }

    public void setCurPageViewList(List<?> curPageViewList) {
        // A null argument is replaced by an empty list, so callers can iterate without a null
        // check.
        this.curPageViewList = curPageViewList == null ? new ArrayList<>() : curPageViewList;
    }

    @Override
    public String toString() {
        // pageNum, offset, sort2, order2, resIdList and the rows are left out of this text.
        return "Page{curPageIndex=" + curPageIndex + ", recNumPerPage=" + recNumPerPage + ", recordSum=" + recordSum
            + ", sort=" + sort + ", order=" + order + ", qryParaMap=" + qryParaMap + "}";
    }
}
