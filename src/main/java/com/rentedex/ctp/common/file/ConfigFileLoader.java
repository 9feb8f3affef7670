/*
 * Reads a properties file named by the obs.config.path system property once, during class
 * initialization, and turns it into a Config kept in a static field that getConfig returns. load
 * opens and parses the file; build pulls each known key and passes only present, non-empty values
 * to the builder. A missing system property or an I/O failure is logged instead of thrown, so the
 * Config then falls back to builder defaults.
 */
package com.rentedex.ctp.common.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigFileLoader {
    private static final Log LOGGER = LogFactory.getLog(ConfigFileLoader.class);
    public static final String PATH_SEPARATOR = ",";
    public static final String CONFIG_FILE_PATH = "obs.config.path";

    private ConfigFileLoader() {

    }

    /**
     * Must stay below LOGGER, since static fields initialize in order and load logs through
     * LOGGER.
     */
    private static Config config = build();

    private static Properties load() {
        FileInputStream fin = null;
        Properties properties = new Properties();
        try {
            String filePath = System.getProperty(CONFIG_FILE_PATH);
            if (filePath != null && !filePath.isEmpty()) {
                fin = new FileInputStream(filePath);
                properties.load(fin);
            } else {
                LOGGER.warn("VM参数 [-Dobs.config.path=] 不存在或为空！");
            }
        } catch (IOException e) {
            // Errors are logged and swallowed; the method still returns whatever the Properties
            // object holds.
            LOGGER.error(e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }
        return properties;
    }

    private static Config build() {
        Properties prop = load();
        String isRemote = prop.getProperty(Config.Key.IS_REMOTE);
        String ak = prop.getProperty(Config.Key.AK);
        String sk = prop.getProperty(Config.Key.SK);
        String endPoint = prop.getProperty(Config.Key.ENDPOINT);
        String bucketName = prop.getProperty(Config.Key.BUCKET_NAME);
        String remoteFilePath = prop.getProperty(Config.Key.REMOTE_FILE_PATH);

        Config.Builder builder = Config.Builder.custom();
        // Boolean.valueOf yields true only for "true" in any case; any other text gives false.
        if (isRemote != null && isRemote.length() > 0) {
            builder.setRemote(Boolean.valueOf(isRemote.trim()));
        }
        if (ak != null && ak.length() > 0) {
            builder.setAK(ak.trim());
        }
        // These three values are stored as read, without trimming.
        if (sk != null && sk.length() > 0) {
            builder.setSK(sk);
        }
        if (endPoint != null && endPoint.length() > 0) {
            builder.setEndPoint(endPoint);
        }
        if (bucketName != null && bucketName.length() > 0) {
            builder.setBucketName(bucketName);
        }
        // Unlike the other keys, an empty value still passes; split drops trailing empties, so "x,
        // y\z," gives paths "x" and "y/z", while "" gives one empty path.
        if (remoteFilePath != null) {
            String[] ps = remoteFilePath.split(PATH_SEPARATOR);
            for (String p : ps) {
                builder.setRemoteFilePath(p.trim());
            }
        }
        return builder.build();
    }

    public static Config getConfig(){
        return config;
    }
}
