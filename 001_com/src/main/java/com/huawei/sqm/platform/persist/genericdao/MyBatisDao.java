package com.huawei.sqm.platform.persist.genericdao;

import com.huawei.bsp.mybatis.session.MapperManager;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands out MyBatis mappers bound to the service's database. The statements of a mapper
 * interface are those of the mapper XML whose namespace is the interface's full name (or its
 * MyBatis annotations); an interface no XML named is registered on first use.
 */
@Component
public class MyBatisDao {
    private final SqlSessionTemplate sqlSession;

    @Autowired(required = false)
    private MapperManager mapperMgr;

    @Autowired
    public MyBatisDao(SqlSessionFactory sqlSessionFactory) {
        this.sqlSession = new SqlSessionTemplate(sqlSessionFactory);
    }

    /**
     * The platform's mapper manager (its session gives the SQL of statements for the log).
     *
     * @return mapper manager
     */
    public MapperManager getMapperMgr() {
        return mapperMgr;
    }

    /**
     * A mapper of the given interface; each call runs in its own Spring-managed session.
     *
     * @param mapperClass mapper interface
     * @param <T> mapper type
     * @return mapper
     */
    public <T> T getMapper(Class<T> mapperClass) {
        Configuration configuration = sqlSession.getConfiguration();
        if (!configuration.hasMapper(mapperClass)) {
            synchronized (configuration) {
                if (!configuration.hasMapper(mapperClass)) {
                    configuration.addMapper(mapperClass);
                }
            }
        }
        return sqlSession.getMapper(mapperClass);
    }

    /**
     * The session the mappers run in.
     *
     * @return session template
     */
    public SqlSessionTemplate getSqlSession() {
        return sqlSession;
    }
}
