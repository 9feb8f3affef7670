package com.rentedex.apps.ldap.config;

import com.rentedex.ctp.common.log.CtpLogFactory;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * The settings of the directory (LDAP/AD) the members may be bound to, read from ldap.properties on
 * the class path; without that file nothing is set.
 */
public class LDAPConfig {

    private static final Log LOGGER = CtpLogFactory.getLog(LDAPConfig.class);

    private static LDAPConfig instance;

    private final Properties sys = new Properties();

    private LDAPConfig() {
        InputStream in = LDAPConfig.class.getClassLoader().getResourceAsStream("ldap.properties");
        if (in != null) {
            try {
                sys.load(in);
            } catch (IOException e) {
                LOGGER.error("ldap.properties", e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
    }

    public static synchronized LDAPConfig getInstance() {
        if (instance == null) {
            instance = new LDAPConfig();
        }
        return instance;
    }

    /** the directory settings: ldap.ad.enabled is "ad" (Active Directory) or "ldap", ldap.ssl.enabled */
    public Properties getSys() {
        return sys;
    }

    /** whether the directory is reached over SSL */
    public boolean getIsEnableSSL() {
        return Boolean.parseBoolean(sys.getProperty("ldap.ssl.enabled"));
    }
}
