/*
 * Stand-in for the platform's MyBatis access (com.huawei.bsp.mybatis.session.MapperManager): hands on to the real
 * MyBatis through mybatis-spring. Spring sets the session factory (or a ready SqlSessionTemplate) on a bean of this
 * class; it is kept statically, so every MapperManager, also one made with new, serves mappers from it.
 * getMapper registers a mapper interface that the configuration does not know yet (MyBatis then also loads the XML
 * of the same name beside it on the class path). The service uses one database, so the database name is not used.
 *
 * Spring XML: <bean id="mapperMgr" class="com.huawei.bsp.mybatis.session.MapperManager">
 *                 <property name="sqlSessionFactory" ref="sqlSessionFactory"/></bean>
 */
package com.huawei.bsp.mybatis.session;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

public class MapperManager {
    private static volatile SqlSessionTemplate template;

    public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
        template = new SqlSessionTemplate(sqlSessionFactory);
    }

    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        template = sqlSessionTemplate;
    }

    public SqlSessionTemplate getSqlSessionTemplate() {
        return template;
    }

    /**
     * The Spring-managed session (callers read its configuration, e.g. to print a statement's SQL).
     *
     * @return the session, null before the session factory is set
     */
    public SqlSession getSqlSession() {
        return template;
    }

    /**
     * The mapper of an interface, bound to the Spring-managed session (so it joins Spring transactions).
     *
     * @param mapperType the mapper interface
     * @param dbName the database name (one database: not used)
     * @param <T> the mapper type
     * @return the mapper
     */
    public <T> T getMapper(Class<T> mapperType, String dbName) {
        SqlSessionTemplate current = template;
        if (current == null) {
            throw new IllegalStateException("MapperManager has no sqlSessionFactory: set it in the Spring XML");
        }
        Configuration configuration = current.getConfiguration();
        if (!configuration.hasMapper(mapperType)) {
            synchronized (MapperManager.class) {
                if (!configuration.hasMapper(mapperType)) {
                    configuration.addMapper(mapperType);
                }
            }
        }
        return current.getMapper(mapperType);
    }

    /**
     * The mapper of an interface in the one database.
     *
     * @param mapperType the mapper interface
     * @param <T> the mapper type
     * @return the mapper
     */
    public <T> T getMapper(Class<T> mapperType) {
        return getMapper(mapperType, null);
    }
}
