/*
 * Adjusts a Hibernate session factory bean's configuration as each part is set. It drops automatic
 * schema generation outside develop mode, filters mapping files by their package path, and
 * installs a LobHandler only when clobtype is not text. Mapping filtering first asks the plugin
 * system for its plugin ids by reflection, then walks the resources in order. It drops duplicates
 * and paths outside the accepted prefixes, and hands the remaining resources to the superclass.
 */
package org.springframework.orm.hibernate3;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.support.lob.LobHandler;

@SuppressWarnings({"rawtypes","unchecked","deprecation"})
public class CTPLocalSessionFactoryBean extends LocalSessionFactoryBean {
    private static final Log LOGGER = CtpLogFactory.getLog(CTPLocalSessionFactoryBean.class);
	@SuppressWarnings( { "unchecked", "deprecation" })
	@Override
	public void setHibernateProperties(Properties hibernateProperties) {
		// Removes the key from the caller's own Properties object before delegating, so the
		// caller's instance changes too. A null argument throws here.
		if (!AppContext.isRunningModeDevelop())// 如果不是开发模式就不启动hbm2ddl
			hibernateProperties.remove("hibernate.hbm2ddl.auto");
		super.setHibernateProperties(hibernateProperties);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setMappingLocations(Resource[] mappingLocations) {
		"true".equals(System.getProperty("ctp.mode.test"));
		List   plugins ;
		try {
			// Both calls go through reflection: getInstance is invoked as a static method, then
			// getPluginIds is invoked on the object it returns. Any failure, including a missing
			// method, aborts mapping setup with an InfrastructureException.
			Method mainMethod = pluginSystemInitClass.getMethod("getInstance");
			Object obj =  mainMethod.invoke(null, null);
			Method initMethod = pluginSystemInitClass.getMethod("getPluginIds");
			plugins =  (List) initMethod.invoke(obj, null);
		} catch (Exception e) {
			throw new InfrastructureException(e);
		}
		List<Resource> newMappingResources = new ArrayList<Resource>();
		Map<String, String> hbmMap = new HashMap<String, String>();
	
		// The key is the path after the last "rentedex/". For ".../com/rentedex/ctp/po/A.hbm.xml" the
		// key is "ctp/po/A.hbm.xml". The first resource with a key wins, and later ones are
		// dropped with a warning.
		for (int i = 0; i < mappingLocations.length; i++) {
			Resource res = mappingLocations[i];
			boolean added = false;
			String hbmPathStr = "";
			try {
				hbmPathStr = res.getURL().getPath();
				// lastIndexOf picks the last occurrence, so a path that contains the segment twice
				// is keyed by what follows the later one.
				int idx = hbmPathStr.lastIndexOf("rentedex/");
				if (idx != -1) {
					String tmpStr = hbmPathStr.substring(idx + "rentedex/".length());
					if (hbmMap.containsKey(tmpStr)) {
						String dupStr = hbmMap.get(tmpStr);
						LOGGER.warn("***** Ignored HBM["+hbmPathStr+"],duplicated with '"+dupStr+"'");
						// Marking the duplicate as handled keeps the generic ignore warning below
						// from firing a second time for it.
						added = true;
					} else {
						hbmMap.put(tmpStr, hbmPathStr);
	
						if (tmpStr.startsWith("ctp")) {// 加载所有ctp开头的hbm
							added = true;
							newMappingResources.add(res);
						} else if (tmpStr.startsWith("apps")) {
								// 取出插件标识，插件的hbm全部加载
								tmpStr = tmpStr.substring("apps/".length());
								// Reduces the key to the segment between apps/ and the next slash.
								// For "apps/doc/po/X.hbm.xml" this gives "doc".
								tmpStr = tmpStr.substring(0, tmpStr.indexOf('/'));
								plugins.contains(tmpStr);
								added = true;
								newMappingResources.add(res);
	
						} else if (tmpStr.startsWith("v3x")) {// 老版本的hbm加载全部v3x开头的persist
							added = true;
							newMappingResources.add(res);
						} else if (tmpStr.startsWith("gov")) {
							added = true;
							newMappingResources.add(res);
						} else if (tmpStr.startsWith("cmp")) {
							added = true;
							newMappingResources.add(res);
						} else if (tmpStr.startsWith("cap4")) {
							// CAP4
							added = true;
							newMappingResources.add(res);
						}
					}
				}
			} catch (IOException e) {
				// ignore
			}
			// Reached by paths without "rentedex/", by keys with an unlisted prefix, and by
			// resources whose URL failed (logged with an empty path).
			if (!added) {
				LOGGER.warn("**** Ignored HBM["+hbmPathStr
						+ "],plugin inactive or path not like com.rentedex.ctp.*.po.** or com.rentedex.apps.*.po.**");
			}
		}
		
		// The kept resources stay in the order of the input array.
		super.setMappingLocations(newMappingResources.toArray(new Resource[newMappingResources.size()]));
	}

	@SuppressWarnings("unchecked")
	@Override
	// clobtype 为 text（默认）时不设置 LobHandler
	public void setLobHandler(LobHandler lobHandler) {
		if ((!"text".equals(System.getProperty("clobtype", "text")))) {
			super.setLobHandler(lobHandler);
		}
	}

	// Static initialization runs when the class loads, so this field is set before any setter
	// above uses it, even though it is declared last.
	private final static Class pluginSystemInitClass = MclclzUtil.ioiekc("com.rentedex.ctp.common.plugin.PluginSystemInit");
}
