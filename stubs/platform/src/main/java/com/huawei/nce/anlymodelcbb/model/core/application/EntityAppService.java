/*
 * Stand-in for the analytics model service's entity store (com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService):
 * keeps, in this process, the entities (Node, Interface, Vrf, VllService, ...) that save is given, with their
 * configurations, by resource type and id, and finds them again: by ids, by a tinyf filter expression with config
 * and related-config filters, or as inventory rows. Entities are copied in and out, so a change counts only once
 * it is saved. A save whose type names capabilities (objectCapIds) changes only those configurations of an entity
 * already stored and keeps its other ones. All instances share one store (a Spring bean by component scan).
 * A resource type's entities are first those of the network (NetworkStore, filled from the file of sqm.network.file):
 * the records of the collection of that name (e.g. "Node", "Interface", "Vrf", "VllService", "Service"), read as the
 * model class of that name (fields by name, without regard to case; other fields are free properties), the first
 * time the type is asked for.
 */
package com.huawei.nce.anlymodelcbb.model.core.application;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.host.services.NetworkStore;
import com.huawei.cloudsop.invidgenerator.sdk.IDGenerator;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigProFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityFilterExpression;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityInvFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumExpressionOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumFilterOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodellib.support.query.EnumOrderType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class EntityAppService {
    /** The kind of result of entity queries. */
    public static final String RESULT_TYPE_ENTITY = "entity";

    /** The kind of result of inventory queries. */
    public static final String RESULT_TYPE_INVENTORY = "inventory";

    private static final Map<String, Map<String, Measurable>> STORE = new ConcurrentHashMap<>();

    private static final ObjectMapper NETWORK = JsonMapper.builder()
        .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES).build();

    /** An entity of a resource type the model has no class for here (e.g. Service): its properties only. */
    private static final class Entity extends Measurable {
        private static final long serialVersionUID = 1L;

        @Override
        protected Map<CapId, Supplier<? extends Config>> configMakers() {
            return Collections.emptyMap();
        }
    }

    private static String resourceType(EntityTypeDto type, Measurable entity) {
        if (type != null && type.getResourceType() != null && !type.getResourceType().isEmpty()) {
            return type.getResourceType();
        }
        if (type != null && type.getObjectClazz() != null) {
            return type.getObjectClazz().getSimpleName();
        }
        return entity == null ? null : entity.getClass().getSimpleName();
    }

    private static Map<String, Measurable> table(String resourceType) {
        return STORE.computeIfAbsent(resourceType, EntityAppService::fromNetwork);
    }

    private static Map<String, Measurable> fromNetwork(String resourceType) {
        Class<? extends Measurable> clazz = Entity.class;
        try {
            clazz = Class.forName(Measurable.class.getPackageName() + "." + resourceType).asSubclass(Measurable.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            // no model class of that name: plain entities
        }
        Map<String, Measurable> table = new ConcurrentHashMap<>();
        for (ObjectNode record : NetworkStore.get().all(resourceType)) {
            Measurable entity = NETWORK.convertValue(record, clazz);
            if (entity.getId() == null || entity.getId().isEmpty()) {
                entity.setId(IDGenerator.getInstance().createID());
            }
            table.put(entity.getId(), entity);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Measurable> T copy(T entity) throws AnlyServiceException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(entity);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new AnlyServiceException("cannot copy entity " + entity.getId(), e);
        }
    }

    /**
     * Stores entities (new ones get an id).
     *
     * @param entities the entities
     * @param type their type; with objectCapIds only those configurations of stored entities change
     * @throws AnlyServiceException when an entity is not of the type's class
     */
    public void save(List<? extends Measurable> entities, EntityTypeDto type) throws AnlyServiceException {
        if (entities == null) {
            return;
        }
        for (Measurable entity : entities) {
            if (entity == null) {
                continue;
            }
            if (type != null && type.getObjectClazz() != null && !type.getObjectClazz().isInstance(entity)) {
                throw new AnlyServiceException(entity.getClass().getSimpleName() + " is not a "
                    + type.getObjectClazz().getSimpleName());
            }
            if (entity.getId() == null || entity.getId().isEmpty()) {
                entity.setId(IDGenerator.getInstance().createID());
            }
            Map<String, Measurable> table = table(resourceType(type, entity));
            Measurable stored = table.get(entity.getId());
            List<CapId> capIds = type == null ? null : type.getObjectCapIds();
            Measurable saved;
            if (stored != null && capIds != null && !capIds.isEmpty()) {
                saved = copy(stored);
                for (CapId capId : capIds) {
                    Config old = saved.getConfig(capId);
                    if (old != null) {
                        saved.delConfig(old);
                    }
                    Config given = entity.getConfig(capId);
                    if (given != null) {
                        Measurable holder = copy(entity);
                        Config moved = holder.getConfig(capId);
                        moved.setMeasurable(saved);
                        saved.getConfigs().put(capId, moved);
                    }
                }
            } else {
                saved = copy(entity);
            }
            table.put(saved.getId(), saved);
        }
    }

    /**
     * The stored entities of ids (ids not stored are left out), in the order asked.
     *
     * @param ids the ids
     * @param type the type
     * @param <T> the entity class
     * @return copies of the entities
     * @throws AnlyServiceException when an entity cannot be copied
     */
    @SuppressWarnings("unchecked")
    public <T extends Measurable> List<T> findByIds(List<String> ids, EntityTypeDto type) throws AnlyServiceException {
        List<T> out = new ArrayList<>();
        if (ids == null) {
            return out;
        }
        Map<String, Measurable> table = table(resourceType(type, null));
        for (String id : ids) {
            Measurable entity = id == null ? null : table.get(id);
            if (entity != null && (type == null || type.getObjectClazz() == null
                || type.getObjectClazz().isInstance(entity))) {
                out.add((T) copy(entity));
            }
        }
        return out;
    }

    /**
     * The stored entities of a type that match a condition, sorted and paged.
     *
     * @param condition the filter expression, config filters, related-config filter, orders and page
     * @param type the type
     * @param <T> the entity class
     * @return the page of entities and the number of all matches
     * @throws AnlyServiceException when the filter expression cannot be read
     */
    @SuppressWarnings("unchecked")
    public <T extends Measurable> EntityDataDto<T> findByTinyfQueryCondition(EntityTinyfQueryCondition condition,
        EntityTypeDto type) throws AnlyServiceException {
        EntityTinyfQueryCondition cond = condition == null ? new EntityTinyfQueryCondition() : condition;
        TinyfExpression.Node filter = TinyfExpression.parse(cond.getTinyfFilter());
        Predicate<Measurable> configs = configFilter(cond.getConfigFilters());
        Predicate<Measurable> related = relationFilter(cond.getRelationConfigFilter());
        List<Measurable> matches = new ArrayList<>();
        for (Measurable entity : table(resourceType(type, null)).values()) {
            if ((type == null || type.getObjectClazz() == null || type.getObjectClazz().isInstance(entity))
                && filter.test(name -> EntityProperties.get(entity, name)) && configs.test(entity)
                && related.test(entity)) {
                matches.add(entity);
            }
        }
        sort(matches, cond.getOrders(), EntityProperties::get);
        List<T> page = new ArrayList<>();
        for (Measurable entity : page(matches, cond.getPageable())) {
            page.add((T) copy(entity));
        }
        return new EntityDataDto<>(page, (long) matches.size(), RESULT_TYPE_ENTITY);
    }

    /**
     * The stored entities of a resource type as inventory rows that match a filter, sorted, paged and cut to the
     * properties asked for (keyed by the names asked).
     *
     * @param condition the filter, properties, orders and page
     * @param type the resource type
     * @return the page of rows and the number of all matches
     * @throws AnlyServiceException when an operator is not supported
     */
    public InvDataDto findInvByQueryCondition(InvQueryCondition condition, InvTypeDto type)
        throws AnlyServiceException {
        InvQueryCondition cond = condition == null ? new InvQueryCondition() : condition;
        String resourceType = type == null ? null
            : (type.getResourceType() != null ? type.getResourceType() : type.getQueryObject());
        if (resourceType == null) {
            throw new AnlyServiceException("inventory query without resource type");
        }
        List<Measurable> matches = new ArrayList<>();
        for (Measurable entity : table(resourceType).values()) {
            if (invFilter(cond.getEntityInvFilter(), entity)) {
                matches.add(entity);
            }
        }
        sort(matches, cond.getOrders(), EntityProperties::get);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Measurable entity : page(matches, cond.getPageable())) {
            List<String> names = cond.getQueryPropertyNames();
            if (names == null || names.isEmpty()) {
                items.add(EntityProperties.row(entity));
            } else {
                Map<String, Object> item = new LinkedHashMap<>();
                for (String name : names) {
                    item.put(name, EntityProperties.get(entity, name));
                }
                items.add(item);
            }
        }
        return new InvDataDto(items, (long) matches.size(), RESULT_TYPE_INVENTORY);
    }

    /** Drops every stored entity (for tests); the network's are read again. */
    public void clear() {
        STORE.clear();
    }

    private static Predicate<Measurable> configFilter(List<EntityConfigFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return entity -> true;
        }
        return entity -> {
            for (EntityConfigFilter filter : filters) {
                if (filter == null) {
                    continue;
                }
                Config config = findConfig(entity, filter.getConfigName());
                boolean configured = config != null && matchesAll(config, filter.getPropertyFilters());
                if (filter.getConfigured() != null && configured != filter.getConfigured()) {
                    return false;
                }
            }
            return true;
        };
    }

    private static Predicate<Measurable> relationFilter(EntityRelationConfigFilter filter) {
        if (filter == null || filter.getRelationKey() == null) {
            return entity -> true;
        }
        return entity -> {
            Object relatedId = EntityProperties.get(entity, filter.getRelationKey());
            Measurable related = relatedId == null ? null
                : table(filter.getMeasurableType()).get(String.valueOf(relatedId));
            boolean configured = related != null && findConfig(related, filter.getConfigName()) != null;
            return filter.getConfigured() == null || configured == filter.getConfigured();
        };
    }

    private static Config findConfig(Measurable entity, String configName) {
        for (Config config : entity.getConfigs().values()) {
            if (EntityProperties.isConfig(config, configName)) {
                return config;
            }
        }
        return null;
    }

    private static boolean matchesAll(Config config, List<EntityConfigProFilter> filters) {
        if (filters == null) {
            return true;
        }
        for (EntityConfigProFilter filter : filters) {
            if (filter != null && !test(EntityProperties.get(config, filter.getName()), filter.getValue(),
                filter.getOp())) {
                return false;
            }
        }
        return true;
    }

    private static boolean invFilter(EntityInvFilter filter, Measurable entity) {
        if (filter == null || filter.getExpressions() == null || filter.getExpressions().isEmpty()) {
            return true;
        }
        boolean or = filter.getFilterOp() == EnumFilterOp.OR;
        for (EntityFilterExpression expression : filter.getExpressions()) {
            boolean hit = expression == null || test(EntityProperties.get(entity, expression.getPropertyName()),
                expression.getValue(), expression.getOp());
            if (or && hit) {
                return true;
            }
            if (!or && !hit) {
                return false;
            }
        }
        return !or;
    }

    private static boolean test(Object value, Object wanted, EnumExpressionOp op) {
        EnumExpressionOp operator = op == null ? EnumExpressionOp.EQUAL : op;
        switch (operator) {
            case EQUAL:
                return TinyfExpression.compare(value, wanted) == 0;
            case NEQUAL:
                return TinyfExpression.compare(value, wanted) != 0;
            case IN:
                return values(wanted).stream().anyMatch(v -> TinyfExpression.compare(value, v) == 0);
            case NOTIN:
                return values(wanted).stream().noneMatch(v -> TinyfExpression.compare(value, v) == 0);
            case LIKE:
                return value != null && wanted != null && TinyfExpression.likePattern(
                    String.valueOf(wanted).contains("%") ? String.valueOf(wanted) : "%" + wanted + "%")
                    .matcher(String.valueOf(value)).matches();
            case IS:
                return wanted == null ? value == null : TinyfExpression.compare(value, wanted) == 0;
            case ISNOT:
                return wanted == null ? value != null : TinyfExpression.compare(value, wanted) != 0;
            case GT:
                return value != null && wanted != null && TinyfExpression.compare(value, wanted) > 0;
            case GE:
                return value != null && wanted != null && TinyfExpression.compare(value, wanted) >= 0;
            case LT:
                return value != null && wanted != null && TinyfExpression.compare(value, wanted) < 0;
            case LE:
                return value != null && wanted != null && TinyfExpression.compare(value, wanted) <= 0;
            default:
                return false;
        }
    }

    private static List<Object> values(Object wanted) {
        if (wanted instanceof Collection) {
            return new ArrayList<>((Collection<?>) wanted);
        }
        if (wanted == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(wanted);
    }

    private static <E> void sort(List<E> rows, List<Order> orders,
        java.util.function.BiFunction<E, String, Object> property) {
        if (orders == null || orders.isEmpty()) {
            rows.sort(Comparator.comparing(row -> String.valueOf(property.apply(row, "id"))));
            return;
        }
        Comparator<E> comparator = null;
        for (Order order : orders) {
            if (order == null || order.getPropertyName() == null) {
                continue;
            }
            Comparator<E> one = (a, b) -> TinyfExpression.compare(property.apply(a, order.getPropertyName()),
                property.apply(b, order.getPropertyName()));
            if (order.getOrderType() == EnumOrderType.DESC) {
                one = one.reversed();
            }
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        if (comparator != null) {
            rows.sort(comparator);
        }
    }

    private static <E> List<E> page(List<E> rows, Pageable pageable) {
        if (pageable == null || pageable.getSize() <= 0) {
            return rows;
        }
        long from = (long) Math.max(pageable.getIndex(), 1) - 1;
        from *= pageable.getSize();
        if (from >= rows.size()) {
            return Collections.emptyList();
        }
        return rows.stream().skip(from).limit(pageable.getSize()).collect(Collectors.toList());
    }
}
