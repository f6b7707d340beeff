package com.huawei.sqm.platform.persist.genericdao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * Stores and reads entities on their tables with Spring JDBC. Tables and columns follow
 * {@link EntityMapping}; every value goes to the database as a parameter.
 */
@Component
public class GenericDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericDao.class);

    private final JdbcTemplate jdbc;

    private final Map<String, Long> lastIds = new ConcurrentHashMap<>();

    private List<InsertEventListener> insertEventListeners = Collections.emptyList();

    @Autowired
    public GenericDao(DataSource dataSource) {
        this.jdbc = new JdbcTemplate(dataSource);
    }

    @Autowired(required = false)
    public void setInsertEventListeners(List<InsertEventListener> insertEventListeners) {
        this.insertEventListeners = insertEventListeners == null
            ? Collections.<InsertEventListener>emptyList() : insertEventListeners;
    }

    /**
     * Inserts an entity. An entity with an id property of 0 or null gets the next id of its
     * table first.
     *
     * @param entity entity
     * @param <T> entity type
     * @return the entity, id set
     */
    public <T> T persist(T entity) {
        T toInsert = entity;
        for (InsertEventListener l : insertEventListeners) {
            toInsert = l.preInsert(toInsert);
        }
        EntityMapping mapping = EntityMapping.of(toInsert.getClass());
        assignId(mapping, toInsert);
        StringJoiner cols = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        List<Object> args = new ArrayList<>();
        for (EntityMapping.Property p : mapping.getProperties().values()) {
            cols.add(p.getColumn());
            marks.add("?");
            args.add(p.readStored(toInsert));
        }
        String sql = "INSERT INTO " + mapping.getTableName() + " (" + cols + ") VALUES (" + marks + ")";
        LOGGER.debug("{} {}", sql, args);
        jdbc.update(sql, args.toArray());
        for (InsertEventListener l : insertEventListeners) {
            toInsert = l.postInsert(toInsert);
        }
        return toInsert;
    }

    /**
     * Inserts the entities one by one.
     *
     * @param entities entities
     * @param <T> entity type
     */
    public <T> void persistList(Collection<T> entities) {
        if (entities == null) {
            return;
        }
        for (T e : entities) {
            persist(e);
        }
    }

    /**
     * Writes every stored property of the entity to the row with its id.
     *
     * @param entity entity
     * @param <T> entity type
     * @return rows changed
     */
    public <T> int updateById(T entity) {
        EntityMapping mapping = EntityMapping.of(entity.getClass());
        EntityMapping.Property idProp = requireId(mapping);
        StringJoiner sets = new StringJoiner(", ");
        List<Object> args = new ArrayList<>();
        for (EntityMapping.Property p : mapping.getProperties().values()) {
            if (p != idProp) {
                sets.add(p.getColumn() + " = ?");
                args.add(p.readStored(entity));
            }
        }
        args.add(idProp.readStored(entity));
        String sql = "UPDATE " + mapping.getTableName() + " SET " + sets + " WHERE " + idProp.getColumn() + " = ?";
        LOGGER.debug("{} {}", sql, args);
        return jdbc.update(sql, args.toArray());
    }

    /**
     * Deletes the row with an id.
     *
     * @param entityClass entity class
     * @param id id
     * @param <T> entity type
     * @return rows deleted
     */
    public <T> int remove(Class<T> entityClass, long id) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        String sql = "DELETE FROM " + mapping.getTableName() + " WHERE " + requireId(mapping).getColumn() + " = ?";
        return jdbc.update(sql, id);
    }

    /**
     * Deletes the rows with some ids.
     *
     * @param entityClass entity class
     * @param ids ids
     * @param <T> entity type
     * @return rows deleted
     */
    public <T> int remove(Class<T> entityClass, long[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        List<Long> list = new ArrayList<>(ids.length);
        for (long id : ids) {
            list.add(id);
        }
        EntityMapping mapping = EntityMapping.of(entityClass);
        return removeByCriteria(entityClass, Restrictions.inCriterion(requireId(mapping).getName(), list));
    }

    /**
     * Deletes the rows matching all criteria.
     *
     * @param entityClass entity class
     * @param criteria criteria
     * @param <T> entity type
     * @return rows deleted
     */
    public <T> int removeByCriteria(Class<T> entityClass, Criterion... criteria) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + mapping.getTableName() + where(mapping, criteria, args);
        return jdbc.update(sql, args.toArray());
    }

    /**
     * The entity with an id, or null.
     *
     * @param entityClass entity class
     * @param id id
     * @param <T> entity type
     * @return entity or null
     */
    public <T> T findById(Class<T> entityClass, long id) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        List<T> list = jdbc.query("SELECT * FROM " + mapping.getTableName() + " WHERE "
            + requireId(mapping).getColumn() + " = ?", rowMapper(mapping, entityClass), id);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All entities of a class.
     *
     * @param entityClass entity class
     * @param <T> entity type
     * @return entities
     */
    public <T> List<T> findAll(Class<T> entityClass) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        return jdbc.query("SELECT * FROM " + mapping.getTableName() + orderById(mapping),
            rowMapper(mapping, entityClass));
    }

    /**
     * The number of rows of an entity class matching all criteria.
     *
     * @param entityClass entity class
     * @param criteria criteria
     * @return row count
     */
    public long count(Class<?> entityClass, Criterion... criteria) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        List<Object> args = new ArrayList<>();
        Long n = jdbc.queryForObject("SELECT COUNT(*) FROM " + mapping.getTableName()
            + where(mapping, criteria, args), Long.class, args.toArray());
        return n == null ? 0L : n;
    }

    /**
     * The number of rows of an entity class matching all criteria.
     *
     * @param entityClass entity class
     * @param criteria criteria
     * @return row count
     */
    public long countByCriteria(Class<?> entityClass, Criterion... criteria) {
        return count(entityClass, criteria);
    }

    /**
     * The entities matching all criteria.
     *
     * @param entityClass entity class
     * @param criteria criteria
     * @param <T> entity type
     * @return entities
     */
    public <T> List<T> findByCriteria(Class<T> entityClass, Criterion... criteria) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        List<Object> args = new ArrayList<>();
        String sql = "SELECT * FROM " + mapping.getTableName() + where(mapping, criteria, args) + orderById(mapping);
        LOGGER.debug("{} {}", sql, args);
        return jdbc.query(sql, rowMapper(mapping, entityClass), args.toArray());
    }

    /**
     * The entities matching all criteria.
     *
     * @param entityClass entity class
     * @param criteria criteria
     * @param <T> entity type
     * @return entities
     */
    public <T> List<T> findByCriteria(Class<T> entityClass, List<Criterion> criteria) {
        return findByCriteria(entityClass, criteria == null ? new Criterion[0] : criteria.toArray(new Criterion[0]));
    }

    /**
     * One page of the entities matching all criteria, in the given order.
     *
     * @param entityClass entity class
     * @param firstResult index of the first row (from 0)
     * @param maxResults page size
     * @param orders orders
     * @param criteria criteria
     * @param <T> entity type
     * @return entities
     */
    public <T> List<T> findByCriteria(Class<T> entityClass, int firstResult, int maxResults, Order[] orders,
        Criterion... criteria) {
        EntityMapping mapping = EntityMapping.of(entityClass);
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(mapping.getTableName())
            .append(where(mapping, criteria, args));
        if (orders != null && orders.length > 0) {
            StringJoiner by = new StringJoiner(", ", " ORDER BY ", "");
            for (Order o : orders) {
                by.add(mapping.property(o.getPropertyName()).getColumn() + (o.isAscending() ? " ASC" : " DESC"));
            }
            sql.append(by);
        } else {
            sql.append(orderById(mapping));
        }
        sql.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        args.add(Math.max(firstResult, 0));
        args.add(Math.max(maxResults, 0));
        return jdbc.query(sql.toString(), rowMapper(mapping, entityClass), args.toArray());
    }

    /**
     * One page of the entities matching all criteria, in one order.
     *
     * @param entityClass entity class
     * @param firstResult index of the first row (from 0)
     * @param maxResults page size
     * @param order order
     * @param criteria criteria
     * @param <T> entity type
     * @return entities
     */
    public <T> List<T> findByCriteria(Class<T> entityClass, int firstResult, int maxResults, Order order,
        Criterion... criteria) {
        return findByCriteria(entityClass, firstResult, maxResults, order == null ? null : new Order[] {order},
            criteria);
    }

    private static String orderById(EntityMapping mapping) {
        return mapping.getIdProperty() == null ? "" : " ORDER BY " + mapping.getIdProperty().getColumn();
    }

    private static EntityMapping.Property requireId(EntityMapping mapping) {
        if (mapping.getIdProperty() == null) {
            throw new IllegalArgumentException(mapping.getEntityClass().getName() + " has no id property");
        }
        return mapping.getIdProperty();
    }

    private static String where(EntityMapping mapping, Criterion[] criteria, List<Object> args) {
        if (criteria == null || criteria.length == 0) {
            return "";
        }
        StringJoiner conds = new StringJoiner(" AND ", " WHERE ", "");
        for (Criterion c : criteria) {
            if (c == null) {
                continue;
            }
            EntityMapping.Property p = mapping.property(c.getPropertyName());
            String col = p.getColumn();
            switch (c.getOperator()) {
                case Criterion.IS_NULL:
                    conds.add(col + " IS NULL");
                    break;
                case Criterion.IN:
                    if (c.getValues().isEmpty()) {
                        conds.add("1 = 0");
                    } else {
                        StringJoiner marks = new StringJoiner(", ", col + " IN (", ")");
                        for (Object v : c.getValues()) {
                            marks.add("?");
                            args.add(p.toStored(v));
                        }
                        conds.add(marks.toString());
                    }
                    break;
                case Criterion.LIKE:
                    conds.add(col + " LIKE ? ESCAPE '\\'");
                    args.add("%" + String.valueOf(c.getValue()).replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_") + "%");
                    break;
                case Criterion.NOT_EQUAL:
                    conds.add("(" + col + " <> ? OR " + col + " IS NULL)");
                    args.add(p.toStored(c.getValue()));
                    break;
                default:
                    conds.add(col + " = ?");
                    args.add(p.toStored(c.getValue()));
                    break;
            }
        }
        return conds.length() == " WHERE ".length() ? "" : conds.toString();
    }

    private synchronized void assignId(EntityMapping mapping, Object entity) {
        EntityMapping.Property idProp = mapping.getIdProperty();
        if (idProp == null) {
            return;
        }
        Object id = idProp.get(entity);
        String table = mapping.getTableName();
        if (id instanceof Number && ((Number) id).longValue() != 0L) {
            lastIds.computeIfPresent(table, (k, last) -> Math.max(last, ((Number) id).longValue()));
            return;
        }
        long last = lastIds.computeIfAbsent(table, k -> {
            Long max = jdbc.queryForObject("SELECT MAX(" + idProp.getColumn() + ") FROM " + table, Long.class);
            return max == null ? 0L : max;
        });
        long next = last + 1;
        lastIds.put(table, next);
        idProp.writeStored(entity, next);
    }

    private static <T> RowMapper<T> rowMapper(EntityMapping mapping, Class<T> entityClass) {
        return new RowMapper<T>() {
            private Set<String> columns;

            @Override
            public T mapRow(ResultSet rs, int rowNum) throws SQLException {
                if (columns == null) {
                    columns = new HashSet<>();
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        columns.add(md.getColumnLabel(i).toUpperCase(Locale.ROOT));
                    }
                }
                T entity;
                try {
                    java.lang.reflect.Constructor<T> ctor = entityClass.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    entity = ctor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + entityClass.getName(), e);
                }
                for (EntityMapping.Property p : mapping.getProperties().values()) {
                    if (columns.contains(p.getColumn())) {
                        p.writeStored(entity, rs.getObject(p.getColumn()));
                    }
                }
                return entity;
            }
        };
    }
}
