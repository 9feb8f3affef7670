package com.rentedex.ctp.login;

import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DirectoryScanner;

public class LoginExtensionBeanLoader {
	private static final Log logger = LogFactory.getLog(LoginExtensionBeanLoader.class);
	/**
	 * Created once at class load; its maps hold nothing until init is called.
	 */
	private static LoginExtensionBeanLoader INSTANCE = new LoginExtensionBeanLoader();
	private MultiValueMap beforeMap;
	private MultiValueMap afterMap;
	private List tailList;

	private LoginExtensionBeanLoader() {
	}

	public static LoginExtensionBeanLoader getInstance() {
		return INSTANCE;
	}

	/**
	 *
	 * @param cfgHome 配置文件根目录
	 * @throws Exception
	 */

	public void init(String cfgHome) throws Exception {
		// Fresh collections on each call, so calling init again drops every earlier registration.
		beforeMap = new MultiValueMap();
		afterMap = new MultiValueMap();
		tailList = new ArrayList();
		DirectoryScanner ds = new DirectoryScanner();
		ds.setBasedir(cfgHome);
		//includes　包含的路径  有一个是plugin → plugin下所有文件夹下所有的login.xml文件
		ds.setIncludes(new String[] { "login.xml", "plugin/*/login.xml" });
		//扫描所有的login.xml
		ds.scan();
		//获取所有扫描出来的login文件的路径
		String[] files = ds.getIncludedFiles();
		for (int i = 0; i < files.length; i++) {
			logger.info("解析登录扩展配置文件" + files[i]);
			//解析login.xml中login标签下的bean标签，返回bean列表
			List<LoginExtensionBean> beans = parseLoginBean(new File(cfgHome + "/" + files[i]));
			for (LoginExtensionBean bean : beans) {
				//取出bean标签中的before
				String before = bean.getBefore();
				//取出bean标签中的after
				String after = bean.getAfter();
				//实例化bean标签中的class
				Object instance = (Class.forName(bean.getClassName())).newInstance();
				// before wins: a bean that sets both before and after is filed only under before.
				if (!Strings.isEmpty(before)) {
					beforeMap.put(before, instance);
					continue;
				}
				if (!Strings.isEmpty(after)) {
					afterMap.put(after, instance);
					continue;
				}
				// Beans with neither before nor after set go to the tail, in file and scan order.
				tailList.add(instance);
			}

		}
	}

	private List<LoginExtensionBean> parseLoginBean(File file)
			throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
		digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The list pushed here is the root object, so each bean's add call appends to it and parse
		// returns it.
		digester.push(new ArrayList());
		digester.addSetProperties("login");
		digester.addObjectCreate("login/bean", LoginExtensionBean.class);
		digester.addSetProperties("login/bean");
		// The class name may come from a nested class element or a class attribute, and both end
		// up in className.
		digester.addBeanPropertySetter("login/bean/class", "className");
		digester.addSetProperties("login/bean", "class", "className");
		digester.addSetNext("login/bean", "add");
		return (List) digester.parse(file);
	}

	public <T> List<T> getBefore(String className, Class<T> clazz) {
		return filter(className, clazz, beforeMap);
	}

	public <T> List<T> getAfter(String className, Class<T> clazz) {
		return filter(className, clazz, afterMap);
	}

	public <T> List<T> getTail(Class<T> clazz) {
		return filter(clazz, tailList);
	}

	private <T> List<T> filter(String className, Class<T> clazz, MultiValueMap map) {
		return filter(clazz, map.getCollection(className));
	}

	/**
	 * A key with no registered beans gives a null collection here, which becomes an empty list;
	 * otherwise only objects whose class is clazz or a subtype of it are kept.
	 */
	private <T> List<T> filter(Class<T> clazz, Collection collection) {
		if (collection == null) {
			return Collections.emptyList();
		}
		List<T> result = new ArrayList<T>();
		for (Object o : collection) {
			if (clazz.isAssignableFrom(o.getClass())) {
				result.add((T) o);
			}
		}
		return result;
	}

	public <T> Map<String, T> getLoginAuthentications(Map<String, T> source,
			Class<T> clazz) {
		//自定义一个Map
		Map result = new LinkedHashMap();
		//遍历source的所有key，按顺序插入before对象、source中的对象和after对象

		for (String key : source.keySet()) {

			//取出配置在key之前的before对象
			List before = getBefore(key, clazz);
			//把before对象插入自定义map result
			append(result, before);

			// Example: source keys a then b, one before a (X), one after a (Y) and one tail bean
			// (Z) give the order X, a, Y, b, Z.
			result.put(key, source.get(key));

			//取出配置在key之后的after对象
			List after = getAfter(key, clazz);
			//把after对象插入自定义map result
			append(result, after);
		}
		//把尾部对象插入result中
		append(result, getTail(clazz));
		return result;
	}

	private <T> void append(Map<String, T> result, List<T> list) {
		// Keys are canonical class names, so a second instance of the same class replaces the
		// first's value but keeps the first's place in the LinkedHashMap.
		for (T t : list)
			result.put(t.getClass().getCanonicalName(), t);
	}
}
