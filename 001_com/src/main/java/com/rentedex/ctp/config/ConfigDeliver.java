/*
 * Gathers a small set of configuration values, encrypts them with a caller-supplied password and
 * posts them to a remote service over REST. push drives the whole path: collect builds a map of
 * the MongoDB host and port from SystemProperties, and only under Tomcat adds four ctpDataSource
 * entries read from a properties file. DataUtil then turns the map into Base64 ciphertext, and
 * send posts it. The REST client is fixed at construction and reused by every push.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigDeliver {

    private final static Log LOG = LogFactory.getLog(ConfigDeliver.class);

    private final SpringRestClient client;

    private Set<String> filters;

    public ConfigDeliver(String url) {
        this.client = new SpringRestClient(url);
    }

    public ConfigDeliver(String schema, String host, String port) {
        this.client = new SpringRestClient(schema, host, port);
    }

    /**
     * No failure reaches the caller: encryption errors, transport errors and unsuccessful replies
     * are all caught and logged, and the log lines carry only the map's keys, not its values.
     */
    public void push(String password) {
        Map<String, String> config = this.collect();
        String encryptData;
        try {
            encryptData = DataUtil.encrypt(config, password);
            Map<String,String> result = this.send(encryptData);
            // The reply counts as successful only when its success entry is exactly the string
            // true; a missing entry or any other value is logged as a failure.
            if(!"true".equals(result.get("success"))) {
                LOG.error("数据发送失败：" + config.keySet() + "  "+result);
            }
        }catch(Exception e) {
            LOG.error("数据发送失败：" + config.keySet() +"  "+e.getLocalizedMessage(), e);
        }
        LOG.debug("数据发送成功：" + config.keySet());
    }

    private Map<String,String> send(String encryptData) {
        StringBuilder path = new StringBuilder("config");

        @SuppressWarnings({ "serial" })
        Map<String,String> result = this.client.post(path.toString(), new HashMap<String, String>() {
            {
                // The ciphertext travels as the single request field data.
                this.put("data", encryptData);
            }
        }, Map.class);
        return result;
    }

    private Map<String, String> collect() {
        SystemProperties properties = SystemProperties.getInstance();

        Map<String, String> config = new HashMap<String, String>();
        String host = "cdp.mongo.host";
        String port = "cdp.mongo.port";

        config.put(host, properties.getProperty(host));
        config.put(port, properties.getProperty(port));

        loadDataSourceConfig(config);

        return config;
    }

    private void loadDataSourceConfig(Map<String, String> ctpConfig) {
        if(ServerDetector.isTomcat()) {
            Properties prop = new Properties();
            // A missing or unreadable file is only logged; prop keeps whatever was loaded,
            // possibly nothing, and any key absent from it is still put below with a null value.
            try (FileInputStream in = new FileInputStream(SystemEnvironment.getBaseFolder() + "/conf/datasourceCtp.properties")) {
                prop.load(in);
            } catch (FileNotFoundException e) {
                LOG.error(e.getLocalizedMessage(), e);
            } catch (IOException e) {
                LOG.error(e.getLocalizedMessage(), e);
            }
            
            copyProperty(prop ,ctpConfig, "ctpDataSource.driverClassName");
            copyProperty(prop, ctpConfig, "ctpDataSource.url");
            copyProperty(prop, ctpConfig, "ctpDataSource.username");
            copyProperty(prop, ctpConfig, "ctpDataSource.password");
        }
    }

    private void copyProperty(Properties source, Map<String, String> target, String propertyName) {
        target.put(propertyName, source.getProperty(propertyName));
    }
}
