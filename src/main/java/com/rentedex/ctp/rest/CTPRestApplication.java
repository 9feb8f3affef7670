package com.rentedex.ctp.rest;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.rest.filter.ResponseFilter;
import com.rentedex.ctp.rest.filter.TimingResourceFilter;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Path;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * The Jersey application of the servlet on /rest/* (web.xml): the @Path resources and @Provider
 * classes of com.rentedex.ctp.rest.resources, the timing filter, the response filter (charset and CORS
 * headers of the answers) and the Jackson JSON writer. The
 * root resources are handed to PlatformConfigUtil, which lists their URLs. WADL stays on
 * (JavaScriptStubResource reads it). Resources get their managers through AppContext.getBean.
 */
public class CTPRestApplication extends ResourceConfig {

	public CTPRestApplication() {
		// the WADL's JAXB (jaxb-impl 2.1) may not inject its optimized accessors into JDK 9+ class loaders
		System.setProperty("com.sun.xml.bind.v2.runtime.JAXBContextImpl.fastBoot", "true");
		packages(false, "com.rentedex.ctp.rest.resources");
		register(TimingResourceFilter.class);
		register(ResponseFilter.class);
		register(JacksonJaxbJsonProvider.class);
		Set<Class<?>> resources = new HashSet<Class<?>>();
		for (Class<?> c : getClasses()) {
			if (c.isAnnotationPresent(Path.class)) {
				resources.add(c);
			}
		}
		PlatformConfigUtil.putRestResourceClasses(resources);
	}
}
