package com.huawei.sqm.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives beans of the service's Spring context to code that is not a bean itself.
 */
@Component
public class SpringUtils implements ApplicationContextAware {
    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setContext(applicationContext);
    }

    private static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * The context, once Spring has set it.
     *
     * @return application context
     * @throws IllegalStateException before the context is set
     */
    public static ApplicationContext getApplicationContext() {
        ApplicationContext ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("The Spring context is not started");
        }
        return ctx;
    }

    /**
     * A bean by name.
     *
     * @param beanName bean name
     * @param <T> expected type
     * @return bean
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String beanName) {
        return (T) getApplicationContext().getBean(beanName);
    }

    /**
     * The bean of a type.
     *
     * @param beanClass bean type
     * @param <T> bean type
     * @return bean
     */
    public static <T> T getBean(Class<T> beanClass) {
        return getApplicationContext().getBean(beanClass);
    }

    /**
     * A bean by name and type.
     *
     * @param beanName bean name
     * @param beanClass bean type
     * @param <T> bean type
     * @return bean
     */
    public static <T> T getBean(String beanName, Class<T> beanClass) {
        return getApplicationContext().getBean(beanName, beanClass);
    }
}
