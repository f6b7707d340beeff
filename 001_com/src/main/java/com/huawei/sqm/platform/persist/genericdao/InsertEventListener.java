package com.huawei.sqm.platform.persist.genericdao;

/**
 * Told by GenericDao before and after each entity it inserts. Every bean of this type in the
 * Spring context is called, in bean order.
 */
public interface InsertEventListener {
    /**
     * Called before the row is written.
     *
     * @param entity entity to insert
     * @param <T> entity type
     * @return the entity to insert
     */
    <T> T preInsert(T entity);

    /**
     * Called after the row is written (the id is set).
     *
     * @param entity inserted entity
     * @param <T> entity type
     * @return the entity
     */
    <T> T postInsert(T entity);
}
