/*
 * Collects the query strings held in the query plan caches of every Hibernate session factory, and
 * picks out those that contain a run of characters from the pattern's first range or eight or more
 * consecutive digits. getHQL walks each SessionFactoryImplementor, reads its HQL and native plan
 * cache and then its SQL parameter metadata cache, and returns both lists sorted under the keys
 * ALL_HQL and INJECT_HQL. getAllHQL and getInjectHQL each rebuild that whole map and take one list
 * from it.
 */
package com.rentedex.ctp.common.security.sql.utils;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.UniqueList;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.HQLQueryPlan;
import org.hibernate.engine.query.NativeSQLQueryPlan;
import com.rentedex.ctp.common.dao.HibernateQueryPlanCacheUtil;

public class HQLCheckUtil{
	public static final String ALL_HQL="allHQLs";
	public static final String INJECT_HQL="exHqls";
	public static List<String> getAllHQL(){
		return  getHQL().get(ALL_HQL);
	}
	public static List<String> getInjectHQL(){
		return getHQL().get(INJECT_HQL);
	}
	
	public static Map<String,List<String>> getHQL(){
		Collection<Object> sessionFactory = HibernateQueryPlanCacheUtil.getAllSessionFactories();
		Pattern pattern = Pattern.compile("([一-龥]+)|(\\d{8,})");//判断sql语句里面有中文，以及长数字
		List<String> allHQLs=new UniqueList<String>(2000);
		List<String> exHqls=new UniqueList<String>();
		
		for (Object o2 : sessionFactory) {
			if(!(o2 instanceof SessionFactoryImplementor)){
				continue;
			}
			SessionFactoryImplementor sf=(SessionFactoryImplementor)o2;
			// Plans are copied into a new list. When the request parameter clear is true, the copy
			// is emptied, so this factory adds no plans to either list, though its parameter
			// metadata cache is still read below.
			Collection<Object> m=new LinkedList<Object>(HibernateQueryPlanCacheUtil.getPlanCache(sf).values());
			if(m.isEmpty()){
				continue;
			}
			HttpServletRequest request = AppContext.getRawRequest();
			if(request!=null&&"true".equalsIgnoreCase(request.getParameter("clear"))){
				m.clear();
			}
			for (Object o : m) {
				String s=null;
				if(o instanceof HQLQueryPlan){
					HQLQueryPlan p=(HQLQueryPlan)o;
					s=p.getSourceQuery();
					allHQLs.add(s);
				}else{
					NativeSQLQueryPlan p=(NativeSQLQueryPlan)o;
					s=p.getSourceQuery();
					allHQLs.add(s);
				}
				Matcher m1 = pattern.matcher(s);
				if(m1.find()){
					// A query that matches the pattern is still left out of exHqls when it builds
					// NodeflowDetailVO and filters on ctpa.activityId in. It stays in allHQLs,
					// since it was added above.
					if(s.indexOf("new com.rentedex.apps.wfanalysis.vo.NodeflowDetailVO(")>-1&&s.indexOf("ctpa.activityId in")>-1){
						continue;
					}
					exHqls.add(s);
				}
			}
			
			String s;
	        for(Iterator<?> i = HibernateQueryPlanCacheUtil.getSqlParamMetadataCache(sf); i.hasNext(); )
	        {
	            s = String.valueOf(i.next());
	            // Each entry's text is cut at this marker, so a key=value entry whose value is a
	            // ParameterMetadata leaves only its key. Text without the marker is kept whole.
	            s = StringUtils.substringBefore(s, "=org.hibernate.engine.query.ParameterMetadata");
	            
	            Matcher m1 = pattern.matcher(s);
				if(m1.find()){
					exHqls.add(s);
				}
				allHQLs.add(s);
	        }
		}
		
		Collections.sort(allHQLs);
		Collections.sort(exHqls);
		Map<String,List<String>> resultMap=new HashMap<String,List<String>>(2);
		resultMap.put(ALL_HQL, allHQLs);
		resultMap.put(INJECT_HQL, exHqls);
		
		return resultMap;
	}
	
}
