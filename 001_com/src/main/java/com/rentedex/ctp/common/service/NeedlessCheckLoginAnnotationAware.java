/*
 * Reads id-to-methods entries from needless_check_login.xml on the classpath into a static map
 * keyed by bean id. The initializer framework calls initialize, which parses the file with
 * XStream. getNeedlessUrlMap returns that same live map, which stays empty until initialization
 * has run.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.security.NeedlessLoginBean;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class NeedlessCheckLoginAnnotationAware extends AbstractSystemInitializer implements  AnnotationAware{
	private static Log logger = CtpLogFactory.getLog(NeedlessCheckLoginAnnotationAware.class);
	/**
	 * The map is shared by all instances and only ever added to, so a second initialization
	 * overwrites entries with the same id rather than clearing old ones.
	 */
	public static Map<String,Set<String>> needlessUrlMap = new HashMap<String,Set<String>>();
	private AnnotationFactory annotationFactory;
	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}
	public Map<String, Set<String>> getNeedlessUrlMap(){
		 return needlessUrlMap; 
	}
	@Override
	public int getSortOrder() {
		return -5;
		
	}

	@Override
	public void destroy() {

	}

	@Override
	public void initialize() {
		initNeedlessLoginBeans();
	}
	
	
	private void initNeedlessLoginBeans() {
		XStream xStream = new XStream();	
		try{
			xStream.allowTypes(new Class[]{NeedlessLoginBean.class});
		}catch(Throwable e){
		}
		// With these aliases the root element beans is read as an ArrayList, each bean element
		// becomes a NeedlessLoginBean, and each method element becomes a String.
		xStream.aliasType("bean", NeedlessLoginBean.class);
		xStream.aliasType("beans", ArrayList.class);
		xStream.aliasType("method", String.class);
		
		Resource needlessCheckLoginResource = new ClassPathResource("needless_check_login.xml");

		try (InputStream needlessCheckLoginInput = needlessCheckLoginResource.getInputStream()) {
			List<NeedlessLoginBean> needlessLoginBeans = (List<NeedlessLoginBean>)xStream.fromXML(needlessCheckLoginInput);
			for(NeedlessLoginBean bean : needlessLoginBeans){
				// Beans with no id or no methods are skipped, and a later bean with the same id
				// replaces an earlier one.
				if(bean.getId() != null && bean.getMethods() != null){
					Set<String> methods = new HashSet<String>();
					for(String method : bean.getMethods()){
						methods.add(method);
					}
					needlessUrlMap.put(bean.getId(), methods);
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here, including the case of a missing file, and the map
			// then keeps whatever it held before. Parsing errors thrown by XStream are not caught.
			logger.error("解析needless_check_login.xml失败",e);
		}
	}
	

}
