package com.huawei.sqm.platform;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;

/**
 * Prints the SQL a MyBatis statement runs for a parameter, for the log.
 */
public final class SQLPrinter {
    private SQLPrinter() {
    }

    /**
     * The SQL of a statement and the parameter values bound to it.
     *
     * @param sqlSession session whose configuration holds the statement
     * @param statementId namespace and id of the statement
     * @param parameter parameter object
     * @return "sql ; parameters: [..]", or a note when the statement is unknown
     */
    public static String getNamespaceSql(SqlSession sqlSession, String statementId, Object parameter) {
        if (sqlSession == null) {
            return "no session for " + statementId;
        }
        Configuration configuration = sqlSession.getConfiguration();
        if (!configuration.hasStatement(statementId)) {
            return "unknown statement " + statementId;
        }
        MappedStatement ms = configuration.getMappedStatement(statementId);
        BoundSql boundSql = ms.getBoundSql(parameter);
        List<Object> values = new ArrayList<>();
        for (ParameterMapping pm : boundSql.getParameterMappings()) {
            String prop = pm.getProperty();
            Object value;
            if (boundSql.hasAdditionalParameter(prop)) {
                value = boundSql.getAdditionalParameter(prop);
            } else if (parameter == null) {
                value = null;
            } else if (configuration.getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
                value = parameter;
            } else {
                MetaObject meta = configuration.newMetaObject(parameter);
                value = meta.hasGetter(prop) ? meta.getValue(prop) : null;
            }
            values.add(value);
        }
        return boundSql.getSql().replaceAll("\\s+", " ").trim() + " ; parameters: " + values;
    }
}
