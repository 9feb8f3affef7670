package com.rentedex.ctp.portal;

import com.rentedex.ctp.common.AppContext;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * A fresh MariaDB database (127.0.0.1:3306, root) made from sql/portalwf.sql, with a session
 * factory over the portal and privilege mappings, registered (once a run: DBAgent keeps the first) as the
 * "sessionFactory" that DBAgent uses.
 */
public final class PortalTestDatabase {

	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String DB = "portal_test";
	private static boolean open;

	private PortalTestDatabase() {
	}

	public static synchronized void open() throws Exception {
		if (open) {
			return;
		}
		open = true;
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB);
			st.execute("CREATE DATABASE " + DB);
			st.execute("USE " + DB);
			try (InputStream in = PortalTestDatabase.class.getResourceAsStream("/sql/portalwf.sql"); Scanner s = new Scanner(in, "UTF-8")) {
				for (String sql : s.useDelimiter("\\A").next().split(";\\s*\n")) {
					if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
						st.execute(sql);
					}
				}
			}
		}
		DriverManagerDataSource ds = new DriverManagerDataSource(SERVER + DB, "root", "");
		ds.setDriverClassName("org.mariadb.jdbc.Driver");
		LocalSessionFactoryBean sf = new LocalSessionFactoryBean();
		sf.setDataSource(ds);
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		List<Resource> mappings = new ArrayList<Resource>(Arrays.asList(resolver.getResources("classpath*:com/rentedex/ctp/portal/**/*.hbm.xml")));
		mappings.addAll(Arrays.asList(resolver.getResources("classpath*:com/rentedex/ctp/privilege/**/*.hbm.xml")));
		sf.setMappingLocations(mappings.toArray(new Resource[0]));
		Properties p = new Properties();
		p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
		sf.setHibernateProperties(p);
		sf.afterPropertiesSet();
		AppContext.setBean("sessionFactory", sf.getObject());
	}
}
