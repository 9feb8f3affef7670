package com.rentedex.ctp.seeyonreport.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;

/** The system database settings the report server is given: base/conf/datasourceCtp.properties and its user. */
public final class RentedexReportUtil {

    private static final Log LOG = CtpLogFactory.getLog(RentedexReportUtil.class);

    public static final Properties dbPro = new Properties();

    public static String sysEnvDbUsername;

    static {
        File file = new File(SystemEnvironment.getBaseFolder(), "conf" + File.separator + "datasourceCtp.properties");
        try (InputStream in = new FileInputStream(file)) {
            dbPro.load(in);
        } catch (Exception e) {
            LOG.error("read " + file, e);
        }
        sysEnvDbUsername = dbPro.getProperty("ctpDataSource.username");
    }

    private RentedexReportUtil() {
    }
}
