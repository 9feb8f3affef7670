/*
 * Rewrites the addresses an Axis2 service publishes so that they carry the scheme, host and port
 * of the current HTTP request. The advice runs just before AxisService.printWSDL. It first patches
 * the address elements of the WSDL4J definition returned by the service's WSDLSupplier parameter.
 * It then patches every AxisEndpoint URL. Both passes use updateURL, which keeps each URL's path
 * and query and replaces only the scheme, host and port.
 */
package com.rentedex.ctp.common.ws;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

import org.apache.axis2.dataretrieval.WSDLSupplier;
import org.apache.axis2.description.AxisEndpoint;
import org.apache.axis2.description.AxisService;
import org.apache.commons.logging.Log;
import org.apache.http.client.utils.URIBuilder;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class CTPAxisServiceAspect {
	
	private static final Log log = CtpLogFactory.getLog(CTPAxisServiceAspect.class);
	
	@Pointcut("execution(public void org.apache.axis2.description.AxisService.printWSDL(..))")
	private void printWSDL() {

	}
	
	/**
	 * Binds the AxisService being advised, so the rewrite applies to whichever service is about to
	 * print its WSDL.
	 */
	@Before("printWSDL() && target(axisService)")
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void beforePrintWSDL(AxisService axisService) throws Throwable {
	    HttpServletRequest request = WebUtil.getRequest();
	    String scheme = request.getScheme() ;
	    String requestIP = request.getServerName();
	    int serverPort = request.getServerPort();
		
		// The supplier is read from the service's parameters and may be absent, in which case only
		// the endpoint URLs below are rewritten.
		WSDLSupplier supplier = (WSDLSupplier) axisService.getParameterValue("WSDLSupplier");
		if(request != null && supplier != null){
			Definition definition = supplier.getWSDL(axisService);
			if(definition != null){
				Collection<Service> services = definition.getServices().values();
				processWSDL4JServices(services, scheme, requestIP, serverPort);
			}
		}
		
		// Endpoint URLs are rewritten in place on each call. A malformed URL here throws
		// URISyntaxException out of the advice, unlike the WSDL pass, which catches it.
		Map<String, AxisEndpoint> endpoints = axisService.getEndpoints();
		Collection<AxisEndpoint> axisEndpoints = endpoints.values();
		for(AxisEndpoint endpoint : axisEndpoints){
			endpoint.setEndpointURL(updateURL(scheme, requestIP, serverPort, endpoint.getEndpointURL()));
		}
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void processWSDL4JServices(Collection<Service> services, String scheme, String requestIP, int serverPort){
		for(Service service : services) {
			Collection<Port> ports = service.getPorts().values();
			for(Port port : ports){
				List<ExtensibilityElement> addresses = port.getExtensibilityElements();
				// The SOAP 1.1, SOAP 1.2 and HTTP address types are checked separately. An address
				// whose URI cannot be parsed is logged at debug level and left unchanged, and the
				// loop moves on to the next element.
				for(ExtensibilityElement address : addresses){
					if(address instanceof SOAPAddress){
						String locationURI = ((SOAPAddress)address).getLocationURI();
						try {
							((SOAPAddress)address).setLocationURI(updateURL(scheme, requestIP, serverPort, locationURI));
						} catch (URISyntaxException e) {
							if(log.isDebugEnabled()){
								log.debug(e.getMessage());
							}
						}
					}
					if(address instanceof SOAP12Address){
						String locationURI = ((SOAP12Address)address).getLocationURI();
						try {
							((SOAP12Address)address).setLocationURI(updateURL(scheme, requestIP, serverPort, locationURI));
						} catch (URISyntaxException e) {
							if(log.isDebugEnabled()){
								log.debug(e.getMessage());
							}
						}
					}
					if(address instanceof HTTPAddress){
						String locationURI = ((HTTPAddress)address).getLocationURI();
						try {
							((HTTPAddress)address).setLocationURI(updateURL(scheme, requestIP, serverPort, locationURI));
						} catch (URISyntaxException e) {
							if(log.isDebugEnabled()){
								log.debug(e.getMessage());
							}
						}
					}
				}
			}
		}
	}
	
	private String updateURL(String scheme, String requestIP, int serverPort, String endpointURL) throws URISyntaxException{
		  URIBuilder builder = new URIBuilder(endpointURL);
		  builder.setScheme(scheme);
		  builder.setHost(requestIP);
		  builder.setPort(serverPort);
		  return builder.build().toString();
	}
	
}
