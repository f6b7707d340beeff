/*
 * Loads settings once, when the class is loaded, into one shared Properties object and serves
 * lookups from it. Every file under pub/config is loaded, or that path itself if it is not a
 * directory. Callers reach the data through getConfigMap, which turns one setting of the form
 * key~value;key~value into a map. A file that cannot be read is only logged, so a missing
 * configuration leaves the properties empty instead of failing class loading.
 */
package com.syberel.srv.network.ifit.subscribe;

import com.google.common.collect.Maps;
import com.huawei.bsp.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * 用以获取系统配置文件中的参数
 */
public final class ConfigMgr
{
    private static final Logger LOGGER = UtrafficLogFactory.getRunLogger(ConfigMgr.class);

    /**
     * Relative path, so it is resolved against the process working directory.
     */
    private static final String CONFIG_PATH = "pub" + File.separator + "config";

    private static final Properties PROPERTIES = new Properties();

    private static final int PROP_SIZE = 2;

    /**
     * All files load into the same Properties object, so a key defined in several files keeps the
     * value from the last file read, and listFiles gives no fixed order.
     */
    static
    {
        // 初始化时候就把配置文件全部加载
        File file = new File(CONFIG_PATH);
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (null != files)
            {
                for (File f : files)
                {
                    loadConfig(f);
                }
            }
        }
        else
        {
            loadConfig(file);
        }
    }

    private ConfigMgr()
    {
    }

    /**
     * 加载配置文件
     *
     * @param file 配置文件
     */
    private static void loadConfig(File file)
    {
        if (file == null)
        {
            LOGGER.error("file does not exist.");
            return;
        }

        try (InputStream is = Files.newInputStream(file.toPath());
             InputStreamReader isr = new InputStreamReader(is, "UTF-8"))
        {
            PROPERTIES.load(isr);
        }
        catch (IOException e)
        {
            LOGGER.error("load properties failed.");
        }
    }

    /**
     * 获取配置中的信息
     *
     * @param key 配置key
     * @return 配置value
     */
    private static String getConfig(String key)
    {
        // An absent key yields the empty string instead of null, so callers can split the result
        // without a null check.
        return PROPERTIES.getProperty(key, ConstantValue.EMPTY);
    }

    /**
     * 字符映射表
     *
     * @param config 配置key
     * @return 具体的映射表
     */
    public static Map<String, String> getConfigMap(String config)
    {
        // Example: "a~1;b~2;c;d~4~x" gives {a=1, b=2}. The parts "c" and "d~4~x" are dropped
        // because they do not split into exactly two pieces. An absent key gives an empty map, and
        // a repeated key keeps its last value.
        Map<String, String> configMap = Maps.newHashMapWithExpectedSize(PROP_SIZE);
        String emunMapping = getConfig(config);
        String[] nameMappings = emunMapping.split(";");
        for (String nameMapping : nameMappings)
        {
            String[] mapping = nameMapping.split("~");
            if (mapping.length == PROP_SIZE)
            {
                configMap.put(mapping[0], mapping[1]);
            }
        }
        return configMap;
    }
}
