package com.rentedex.ctp.panda.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.yaml.snakeyaml.Yaml;

/**
 * 读取yaml文件为Map。
 */
public class YamlUtils {
    private static final Log LOGGER = CtpLogFactory.getLog(YamlUtils.class);

    private YamlUtils() {
    }

    /**
     * 读取文件路径指定的yaml，失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> yaml2Map(String yamlPath) {
        try (InputStream in = new FileInputStream(java.net.URLDecoder.decode(yamlPath, "UTF-8"))) {
            Object o = new Yaml().load(new InputStreamReader(in, "UTF-8"));
            return o instanceof Map ? (Map<String, Object>) o : null;
        } catch (Exception e) {
            LOGGER.error("读取yaml失败:" + yamlPath, e);
            return null;
        }
    }
}
