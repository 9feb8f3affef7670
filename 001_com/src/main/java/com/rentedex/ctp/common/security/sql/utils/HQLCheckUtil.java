/*
 * Gathers the query strings held in the query plan caches of every Hibernate session factory that
 * SessionFactoryObjectFactory knows, and flags those that contain CJK characters or runs of eight
 * or more digits. getHQL does the scan and returns both sorted lists in one map; getAllHQL and
 * getInjectHQL each call it again and keep one list, so every call rescans. Once a factory has
 * cached plans, the current request from AppContext is read, and a "clear" parameter of true
 * empties that factory's plan cache.
 */
package com.rentedex.ctp.common.security.sql.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.UniqueList;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.HQLQueryPlan;
import org.hibernate.engine.query.NativeSQLQueryPlan;
import org.hibernate.impl.SessionFactoryObjectFactory;

/**
 * 取Hibernate中的HQL工具类
 * 
 * 
 */
public class HQLCheckUtil {
	// 所有SQL的key
	public static final String ALL_HQL = "allHQLs";
	// 注入的SQL的key
	public static final String INJECT_HQL = "exHqls";

	/**
	 * 取所有HQL信息
	 * @return
	 */
	public static List<String> getAllHQL() {
		return getHQL().get(ALL_HQL);
	}
	/**
	 * 存在注入风险的hql
	 * @return
	 */
	public static List<String> getInjectHQL() {
		return getHQL().get(INJECT_HQL);
	}

	/**
	 * <pre>
	 * 获取注意HQL，返回结果示例：
	 * {allHQLs:[xxx,xxx,xxx],exHqls:[xxx]}
	 * </pre>
	 * 
	 * @return key(allHQLs)表示所有SQL，key(exHqls)表示有注入风险的SQL
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<String>> getHQL() {
		// Objects that are not SessionFactoryImplementor, such as proxies, are skipped below.
		Collection<Object> sessionFactory = SessionFactoryObjectFactory.getAll();
		/**
		 * 正则表达式规则为判断查询字符串里面是否有8位数及以上的数字或者有中文字符，有的话则有注入风险。
		 */
		Pattern pattern = Pattern.compile("([\u4e00-\u9fa5]+)|(\\d{8,})");
		List<String> allHQLs = new UniqueList<String>(2000);
		List<String> exHqls = new UniqueList<String>();
		for (Object o1 : sessionFactory) {
			//判断排除SpringPoxy
			if(!(o1 instanceof SessionFactoryImplementor)) {
				continue;
			}
			SessionFactoryImplementor sf = (SessionFactoryImplementor) o1;
			Collection<Object> m = sf.getQueryPlanCache().getPlanCache().values();
			if(m.isEmpty()) {
				continue;
			}
			// 取HQL用于测试
			HttpServletRequest request = AppContext.getRawRequest();
			// The cache is emptied before the loop, so on such a request this loop reads nothing
			// from this factory.
			if ("true".equalsIgnoreCase(request.getParameter("clear"))) {
				m.clear();
			}
			//从m里面取出来的是个HQLQueryPlan或者NativeSQLQueryPlan类型
			for (Object o : m) {
				String s = null;
				if(o instanceof HQLQueryPlan) {
					HQLQueryPlan p = (HQLQueryPlan)o;
					s = p.getSourceQuery();
					allHQLs.add(s);
				}else{
					// Any entry that is not an HQLQueryPlan is cast to NativeSQLQueryPlan.
					NativeSQLQueryPlan p = (NativeSQLQueryPlan)o;
					s = p.getSourceQuery();
					allHQLs.add(s);
				}
				Matcher m1 = pattern.matcher(s);
				if (m1.find()) {
				    exHqls.add(s);
				}
			}
			//增加方法体的Hql缓存
			Iterator i = sf.getQueryPlanCache().getSqlParamMetadataCache();
			while(i.hasNext()) {
				String s = String.valueOf(i.next());
				// Keeps the text before the ParameterMetadata marker in the entry's string form;
				// if the marker is absent, the whole string is kept.
				s = StringUtils.substringBefore(s, "=org.hibernate.engine.query.ParameterMetadata");
				Matcher m1 = pattern.matcher(s);
				if(m1.find()) {
					exHqls.add(s);
				}
				allHQLs.add(s);
			}
		}

		// Both lists are sorted in natural String order before they are returned.
		Collections.sort(allHQLs); // 排序

		Collections.sort(exHqls);

		Map<String, List<String>> resultMap = new HashMap<String, List<String>>(2);
		resultMap.put(ALL_HQL, allHQLs);
		resultMap.put(INJECT_HQL, exHqls);
		return resultMap;
	}

}
