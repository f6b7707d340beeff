/*
 * After each inserted entity that is a Test, records its simple class name and id through
 * TestIdHolderMapper on a single background thread, so the insert returns without waiting for that
 * write. Other entities, and every entity passing the pre-insert hook, are returned unchanged.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.common.Test;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.InsertEventListener;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.syberel.srv.network.testmgr.dao.TestIdHolderMapper;

import java.util.concurrent.ExecutorService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 测试实例插入后异步记录测试类型与测试id
 */
public class TestInstanceInsertEventListener implements InsertEventListener {
    private final ExecutorService executors = SQMExecutors.newFixedThreadPool(1, "PersistListener");

    @Autowired
    private MyBatisDao myBatisDao;

    @Override
    public <T> T preInsert(final T entity) {
        // no supported now
        return entity;
    }

    @Override
    public <T> T postInsert(final T entity) {
        if (entity instanceof Test) {
            // The class name and id are read before the hand-off, so the background task never
            // touches the entity itself.
            final String className = entity.getClass().getSimpleName();
            final long testId = ((Test) entity).getId();
            // Tasks run one at a time in submission order, and a failure inside a task is not
            // reported back to the inserting caller.
            executors.execute(new Runnable() {
                @Override
                public void run() {
                    TestIdHolderMapper mapper = myBatisDao.getMapper(TestIdHolderMapper.class);
                    mapper.insert(className, testId);
                }
            });
        }
        return entity;
    }

}
