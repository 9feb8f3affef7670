/*
 * Builds a tenant's connection-pool data source from prefixed properties and binds data sources to
 * tenants. createDataSource decodes the configured password with a key file chosen by
 * getKeyFilePath and writes the result back into the caller's properties. It then copies the
 * ctpDataSource. keys with the prefix stripped, fills pool defaults for missing keys and
 * initialises the pool provider. getKeyFilePath falls back to a readme.txt beside the conf folder
 * and creates it through writeFile when it is absent.
 */
package com.rentedex.ctp.datasource.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.datasource.DynamicDataSource;
import com.rentedex.ctp.datasource.exception.DynamicDataSourceException;
import com.rentedex.ctp.util.PwdCoder;
import com.rentedex.v3x.dbpool.datasource.DataSourceConProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取连接池的数据源
 */
public class DataSourceUtil {

	private static final Log		LOG					= LogFactory.getLog(DataSourceUtil.class);

	/**
	 * The pool defaults below apply only when the matching key is absent after prefix stripping; a
	 * key that is present, even with a blank value, is kept.
	 */
	private final static int		DEFAULT_TRY_COUNT	= 0;

	private final static int		DEFAULT_TRY_WAIT	= 10;

	private final static int		DEFAULT_MIN_COUNT	= 10;

	private final static int		DEFAULT_MAX_COUNT	= 50;

	/** 前缀标志 */
	public static final String		FLAG_DATASOURCE_PARAM		= "ctpDataSource.";

	/**
	 * Prefix length, 14, so taking the substring at this index turns ctpDataSource.url into url.
	 */
	private static final int		FLAG_DATASOURCE_PARAM_INDEX	= FLAG_DATASOURCE_PARAM.length();

	/** 数据库密码属性 */
	public static final String		CTP_DB_PASSWORD				= FLAG_DATASOURCE_PARAM + "password";

	/** 数据库用户名属性 */
	public static final String		CTP_DB_USERNAME				= FLAG_DATASOURCE_PARAM + "username";

	/** 数据库驱动名属性 */
	public static final String		CTP_DB_DRIVER_CLASS_NAME	= FLAG_DATASOURCE_PARAM + "driverClassName";

	/** 数据库连接地址属性 */
	public static final String		CTP_DB_URL					= FLAG_DATASOURCE_PARAM + "url";

	/**
	 * 创建数据源
	 * 
	 */
	public static DataSource createDataSource(String tenantId, Properties dbp) throws SQLException, DynamicDataSourceException {

		// Holds the unprefixed settings handed to the provider, while the caller's dbp keeps its
		// prefixed keys.
		Properties dsProperties = new Properties();
		/*
		 * 密码解密
		 */
        String dbPassword = (String)dbp.getProperty(DataSourceUtil.CTP_DB_PASSWORD);
        String dbUserName = (String)dbp.getProperty(DataSourceUtil.CTP_DB_USERNAME);
        String dbDriverClassName = (String)dbp.getProperty(DataSourceUtil.CTP_DB_DRIVER_CLASS_NAME);
        String dbUrl = (String)dbp.getProperty(DataSourceUtil.CTP_DB_URL);
        String dbFilePath = SystemEnvironment.getBaseFolder() + File.separator + "conf" + File.separator + "datasourceCtp.properties";
        String keyFilePath = getKeyFilePath(dbFilePath);
        String password = PwdCoder.decode(dbDriverClassName, dbUserName, dbPassword, dbUrl,keyFilePath);
        // This also changes the caller's Properties, so dbp holds the decoded password afterwards,
        // and the loop below copies that decoded value.
        dbp.put(DataSourceUtil.CTP_DB_PASSWORD, password);

		for (Map.Entry<Object, Object> entry : dbp.entrySet()) {
			// Keys are cast to String, so a non-String key throws ClassCastException; keys without
			// the prefix are dropped.
			String key = (String) entry.getKey();
			if (key.startsWith(FLAG_DATASOURCE_PARAM)) {
				dsProperties.put(key.substring(FLAG_DATASOURCE_PARAM_INDEX), entry.getValue());
			}
		}
		// 配置值是否完整，不完整添加默认值
		if (!dsProperties.containsKey("tryCount")) {
			dsProperties.put("tryCount", String.valueOf(DEFAULT_TRY_COUNT));
		}

		if (!dsProperties.containsKey("tryWait")) {
			dsProperties.put("tryWait", String.valueOf(DEFAULT_TRY_WAIT));
		}

		if (!dsProperties.containsKey("minCount")) {
			dsProperties.put("minCount", String.valueOf(DEFAULT_MIN_COUNT));
		}

		if (!dsProperties.containsKey("maxCount")) {
			dsProperties.put("maxCount", String.valueOf(DEFAULT_MAX_COUNT));
		}

		DataSourceConProvider provider = new DataSourceConProvider();
		provider.init(tenantId, dsProperties);
		// PwdCoder is initialised only after the provider is built, with the same two paths used
		// for decoding above.
		PwdCoder.init(dbFilePath, keyFilePath);
		return provider;
	}

	/**
	 * 将数据源绑定到租户上
	 * 
	 * @param tenant
	 * @param ds
	 * @throws DynamicDataSourceException
	 * @throws SQLException
	 */
	public static void bindDataSourceToTenant(String tenant, DataSource ds) throws DynamicDataSourceException, SQLException {
		// Throws ClassCastException if the bean named dataSource is not a DynamicDataSource.
		DynamicDataSource datasource = (DynamicDataSource) AppContext.getBean("dataSource");
		datasource.bindDataSourceToTenant(tenant, ds);
	}
	
	public static String getKeyFilePath(String dbFilePath) {
		String absolutePath = AppContext.getCfgHome().getAbsolutePath();
		CtpLocalFile propfile = new CtpLocalFile(absolutePath + "/base/systemProperties.xml");
        Properties props = PropertiesLoader.load(propfile);
        // The value comes from base/systemProperties.xml under the configuration home; a blank or
        // missing value selects the fallback file.
        String filePath = props.getProperty("ctp.enCodeFilePath");
        String newPath = null;
        if(StringUtils.isBlank(filePath)) {
            // Example: in /opt/base/conf/datasourceCtp.properties the last conf starts at index
            // 10, so the substring ends at 9, giving /opt/base and the fallback
            // /opt/base/readme.txt; a path without conf makes the end index -2 and throws.
            newPath = dbFilePath.substring(0, dbFilePath.lastIndexOf("conf") -1) + File.separator + "readme.txt";
            CtpLocalFile file = new CtpLocalFile(newPath);
            if(!file.exists()) {
                // The file is written only when it is missing, so existing content is kept across
                // calls.
                writeFile(newPath);
            }
        }
		return  org.apache.commons.lang3.StringUtils.isNotBlank(filePath) ? filePath : newPath;
	}
    
    private static void writeFile(String filePath) {
        OutputStream out = null;
        BufferedWriter awriter = null;
        try {
            out = new FileOutputStream(filePath);
            awriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            awriter.write("welcome use A8 "+new SecureRandom().nextInt());
            awriter.newLine();
            awriter.flush();
        } catch (Exception e) {
            // Failures are logged, not rethrown, so getKeyFilePath still returns the path even
            // when nothing was written.
            LOG.error("文件写入失败",e);
        } finally {
            if (awriter != null) {
                try {
                    awriter.close();
                } catch (Exception e) {
                	LOG.error("关闭BufferedWriter异常",e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                	LOG.error("关闭FileOutputStream异常",e);
                }
            }
        }
    }

}
