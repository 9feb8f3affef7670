package com.rentedex.ctp.common;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import com.rentedex.ctp.common.AppContext;

import org.hibernate.SessionFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * A fresh database on MariaDB (127.0.0.1:3306, root) made from sql/common.sql, and a Hibernate
 * session factory over the mappings of the common managers, made once for all their tests and
 * handed to DBAgent as the bean "sessionFactory" (DBAgent keeps the first one it finds).
 */
public final class CommonDatabase {

	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";

	private CommonDatabase() {
	}

	private static final String[] MAPPINGS = { "ctp/common/po/template/CtpTemplate", "ctp/common/po/template/CtpTemplateAuth",
			"ctp/common/po/template/CtpTemplateOrg", "ctp/common/template/po/CtpTemplateRecent", "ctp/common/po/affair/CtpAffair",
			"ctp/common/po/usermessage/UserHistoryMessage", "ctp/common/po/supervise/CtpSuperviseDetail",
			"ctp/common/po/supervise/CtpSupervisor", "ctp/common/po/supervise/CtpSuperviseTemplateRole",
			"ctp/common/po/comment/CtpCommentAll" };

	private static SessionFactory sessionFactory;

	public static synchronized SessionFactory sessionFactory() throws Exception {
		if (sessionFactory == null) {
			List<String> m = new ArrayList<String>();
			for (String name : MAPPINGS) {
				m.add("com/rentedex/" + name + ".hbm.xml");
			}
			sessionFactory = (SessionFactory) create("managers_test", m.toArray(new String[0])).getObject();
			AppContext.setBean("sessionFactory", sessionFactory);
		}
		return sessionFactory;
	}

	private static LocalSessionFactoryBean create(String db, String... mappings) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + db);
			st.execute("CREATE DATABASE " + db);
			st.execute("USE " + db);
			try (InputStream in = CommonDatabase.class.getResourceAsStream("/sql/common.sql"); Scanner s = new Scanner(in, "UTF-8")) {
				for (String sql : s.useDelimiter("\\A").next().split(";\\s*\n")) {
					if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
						st.execute(sql);
					}
				}
			}
		}
		DriverManagerDataSource ds = new DriverManagerDataSource(SERVER + db, "root", "");
		ds.setDriverClassName("org.mariadb.jdbc.Driver");
		LocalSessionFactoryBean sf = new LocalSessionFactoryBean();
		sf.setDataSource(ds);
		List<Resource> list = new ArrayList<Resource>();
		for (String m : mappings) {
			list.add(new ClassPathResource(m));
		}
		sf.setMappingLocations(list.toArray(new Resource[0]));
		Properties p = new Properties();
		p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
		sf.setHibernateProperties(p);
		sf.afterPropertiesSet();
		return sf;
	}
}
