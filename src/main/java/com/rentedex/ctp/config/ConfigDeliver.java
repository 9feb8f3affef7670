/*
 * Gathers a few connection settings, encrypts them with a caller-supplied password and posts them
 * to a REST endpoint. The endpoint's base address comes from either constructor. push drives the
 * flow: collect builds the map, DataUtil encrypts it, and send posts it. Failures are logged
 * rather than thrown.
 */
package com.rentedex.ctp.config;

import com.rentedex.client.SpringRestClient;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.config.util.DataUtil;
import com.rentedex.ctp.util.ServerDetector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigDeliver {
    private static final Log LOG = LogFactory.getLog(ConfigDeliver.class);

    private final SpringRestClient client;
    private Set<String> filters;

    public ConfigDeliver(String url) {
        client = new SpringRestClient(url);
    }

    public ConfigDeliver(String schema, String host, String port) {
        client = new SpringRestClient(schema, host, port);
    }

    //收集当前ctp相关的配置，加密后发送。
    public void push(String password) {
        // Collection runs outside the try, so an exception while reading settings reaches the
        // caller instead of being logged here.
        Map<String, String> config = collect();
        try {
            String encryptData = DataUtil.encrypt(config, password);
            Map<String, String> result = send(encryptData);
            // Success means the response holds the string "true" under success. A null result
            // would throw NullPointerException at this point, which the catch below logs like any
            // other failure.
            if (!"true".equals(result.get("success"))) {
                LOG.error("数据发送失败：" + config.keySet() + "  " + result);
            }
        } catch (Exception e) {
            LOG.error("数据发送失败：" + "config" + e.getLocalizedMessage(), e);
        }
        LOG.debug("数据发送成功：" + "config");
    }

    private Map<String, String> send(String encryptData) {
        StringBuilder path = new StringBuilder("config");
        // The body is an anonymous HashMap subclass with the single entry data, holding the
        // encrypted text. It is posted to the relative path config.
        Map<String, String> result = client.post(path.toString(), new HashMap<String, String>() {{
            put("data", encryptData);
        }}, Map.class);
        return result;
    }

    private Map<String, String> collect() {

        SystemProperties properties = SystemProperties.getInstance();
        Map<String, String> config = new HashMap<String, String>();
        // Both Mongo keys are always put, with null values when the properties are unset.
        String host = "cdp.mongo.host";
        String port = "cdp.mongo.port";

        config.put(host, properties.getProperty(host));
        config.put(port, properties.getProperty(port));
        loadDataSourceConfig(config);

        return config;
    }

    private void loadDataSourceConfig(Map<String, String> ctpConfig) {
        // The datasource file is read only on Tomcat. If the file is missing or unreadable, the
        // error is logged and all four keys are still copied, each with a null value.
        if (ServerDetector.isTomcat()) {
            Properties prop = new Properties();
            try (InputStream is = new FileInputStream(SystemEnvironment.getBaseFolder() + "/conf/datasourceCtp.properties")) {
                prop.load(is);
            } catch (FileNotFoundException e) {
                LOG.error(e.getLocalizedMessage(), e);
            } catch (IOException e) {
                LOG.error(e.getLocalizedMessage(), e);
            }

            copyProperty(prop, ctpConfig, "ctpDataSource.driverClassName");
            copyProperty(prop, ctpConfig, "ctpDataSource.url");
            copyProperty(prop, ctpConfig, "ctpDataSource.username");
            copyProperty(prop, ctpConfig, "ctpDataSource.password");
        }
    }

    private void copyProperty(Properties source, Map<String, String> target, String propertyName) {
        target.put(propertyName, source.getProperty(propertyName));
    }
}
