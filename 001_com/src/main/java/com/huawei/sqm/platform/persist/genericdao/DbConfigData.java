/*
 * Gathers rows into three separate lists (creates, modifies, deletes) that callers fill through
 * the add methods and read back in insertion order; nothing here writes or clears them.
 */
package com.huawei.sqm.platform.persist.genericdao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rows one configuration step creates, modifies and deletes, gathered before they are
 * written.
 *
 * @param <T> row type
 */
public class DbConfigData<T> {
    private final List<T> creates = new ArrayList<>();

    private final List<T> modifies = new ArrayList<>();

    private final List<T> deletes = new ArrayList<>();

    /**
     * Duplicates and null rows are kept as given, and nothing checks whether the same row also
     * sits in another list.
     */
    public void addCreate(T data) {
        creates.add(data);
    }

    public void addCreate(Collection<? extends T> datas) {
        creates.addAll(datas);
    }

    public void addModify(T data) {
        modifies.add(data);
    }

    public void addModify(Collection<? extends T> datas) {
        modifies.addAll(datas);
    }

    public void addDelete(T data) {
        deletes.add(data);
    }

    public void addDelete(Collection<? extends T> datas) {
        deletes.addAll(datas);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this holder.
     */
    public List<T> getCreates() {
        return creates;
    }

    public List<T> getModifies() {
        return modifies;
    }

    public List<T> getDeletes() {
        return deletes;
    }
}
