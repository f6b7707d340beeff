package com.huawei.sqm.platform.proxy.dao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.sqm.platform.proxy.dao.binding.Param;
import com.huawei.sqm.util.SpringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs named queries of one data source (history or inventory data) as MyBatis statements and
 * answers them as JSON text, the form the data services answered in.
 * <p>
 * A query name "ns/id" runs statement "ns.id"; a name without namespace runs it in the DAO's
 * namespace ({@link #getNamespace()}). A mapper interface got from {@link #getMapper(Class)}
 * runs the statement "interface-full-name.method-name"; a method returning String answers the
 * same JSON as {@link #query(String, Map)}, other return types get the rows (a List) or the
 * single row as MyBatis maps them. The session is the Spring context's SqlSessionFactory bean.
 */
public abstract class ProxyDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyDao.class);

    /**
     * JSON writer of the answers.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();

    private volatile SqlSessionTemplate sqlSession;

    /**
     * The namespace of queries named without one.
     *
     * @return namespace
     */
    protected abstract String getNamespace();

    /**
     * The JSON answer of a statement's rows.
     *
     * @param statementId statement run
     * @param params its parameters
     * @param rows its rows
     * @return answer object written as JSON
     */
    protected abstract Object toResponse(String statementId, Object params, List<Map<String, Object>> rows);

    /**
     * Runs a named query.
     *
     * @param name query name
     * @param params parameters
     * @return JSON answer
     */
    public String query(String name, Map<String, Object> params) {
        String statementId = statementId(name);
        return runForJson(statementId, params);
    }

    /**
     * A mapper whose methods run the statements of its namespace.
     *
     * @param mapperClass mapper interface
     * @param <T> mapper type
     * @return mapper
     */
    @SuppressWarnings("unchecked")
    public <T> T getMapper(Class<T> mapperClass) {
        return (T) Proxy.newProxyInstance(mapperClass.getClassLoader(), new Class<?>[] {mapperClass},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                String statementId = mapperClass.getName() + "." + method.getName();
                Object params = toParams(method, args);
                Class<?> returnType = method.getReturnType();
                if (returnType == String.class) {
                    return runForJson(statementId, params);
                }
                List<Object> rows = session().selectList(statementId, params);
                if (Collection.class.isAssignableFrom(returnType)) {
                    return rows;
                }
                if (returnType == void.class) {
                    return null;
                }
                return rows.isEmpty() ? null : rows.get(0);
            });
    }

    /**
     * The full statement id of a query name.
     *
     * @param name query name
     * @return statement id
     */
    protected String statementId(String name) {
        String id = name.replace('/', '.');
        return id.contains(".") ? id : getNamespace() + "." + id;
    }

    /**
     * The session the statements run in.
     *
     * @return session
     */
    protected SqlSessionTemplate session() {
        SqlSessionTemplate s = sqlSession;
        if (s == null) {
            synchronized (this) {
                if (sqlSession == null) {
                    sqlSession = new SqlSessionTemplate(SpringUtils.getBean(SqlSessionFactory.class));
                }
                s = sqlSession;
            }
        }
        return s;
    }

    private String runForJson(String statementId, Object params) {
        LOGGER.debug("query {} {}", statementId, params);
        List<Map<String, Object>> rows = session().selectList(statementId, params);
        try {
            return JSON.writeValueAsString(toResponse(statementId, params, rows));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write answer of " + statementId, e);
        }
    }

    private static Object toParams(Method method, Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        Annotation[][] annotations = method.getParameterAnnotations();
        Map<String, Object> named = new HashMap<>();
        boolean anyNamed = false;
        for (int i = 0; i < args.length; i++) {
            String name = paramName(annotations[i]);
            if (name != null) {
                named.put(name, args[i]);
                anyNamed = true;
            }
            named.put("param" + (i + 1), args[i]);
        }
        if (!anyNamed && args.length == 1) {
            return args[0];
        }
        return named;
    }

    private static String paramName(Annotation[] annotations) {
        for (Annotation a : annotations) {
            if (a instanceof Param) {
                return ((Param) a).value();
            }
            if (a instanceof org.apache.ibatis.annotations.Param) {
                return ((org.apache.ibatis.annotations.Param) a).value();
            }
        }
        return null;
    }
}
