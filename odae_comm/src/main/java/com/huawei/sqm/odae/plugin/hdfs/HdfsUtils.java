package com.huawei.sqm.odae.plugin.hdfs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Hadoop configuration and dataset partition helpers.
 */
public final class HdfsUtils {
    private HdfsUtils() {
    }

    /**
     * A Hadoop configuration with the given settings over the defaults.
     */
    public static Configuration getConf(Map<String, String> hadoopConf) {
        Configuration conf = new Configuration();
        if (hadoopConf != null) {
            hadoopConf.forEach(conf::set);
        }
        return conf;
    }

    /**
     * Every setting of the configuration as a plain map, to travel with a serialized function.
     */
    public static Map<String, String> getHadoopConf(Configuration configuration) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : configuration) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * The newest partition of a dataset folder: the highest number among its sub folders named
     * by a number, 0 when there is none or the folder is missing.
     */
    public static int getMaxNumber(String folder, FileSystem fs) throws IOException {
        FileStatus[] children;
        try {
            children = fs.listStatus(new Path(folder));
        } catch (FileNotFoundException e) {
            return 0;
        }
        int max = 0;
        for (FileStatus child : children) {
            String name = child.getPath().getName();
            if (child.isDirectory() && name.matches("\\d{1,9}")) {
                max = Math.max(max, Integer.parseInt(name));
            }
        }
        return max;
    }
}
