/*
 * Builds Axis2 services from Spring-declared web services. It deploys them as JAX-WS when the
 * "ocip" plugin is present and every declared message receiver is JAXWSMessageReceiver. Otherwise,
 * or when that deployment fails or returns nothing, it falls back to the parent builder. Every
 * service returned by populateService is wrapped in a class-based AspectJ proxy carrying
 * CTPAxisServiceAspect, so its published addresses follow the request.
 */
package com.rentedex.ctp.common.ws;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ws.jaxws.CTPJAXWSDeployerSupport;

import java.util.ArrayList;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.jaxws.server.JAXWSMessageReceiver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.wso2.spring.ws.SpringWebService;
import org.wso2.spring.ws.axis2.SpringWebServiceBuilder;
import org.wso2.spring.ws.beans.MessageReceiverBean;
import org.wso2.spring.ws.util.Utils;

public class CTPSpringWebServiceBuilder extends SpringWebServiceBuilder{
    /**
     * The logger is registered under the parent class's name, so its messages appear in the
     * SpringWebServiceBuilder log category.
     */
    private static final Logger log = LoggerFactory.getLogger(SpringWebServiceBuilder.class);
    
    /**
     * Only the ConfigurationContext constructor sets this field. With the AxisConfiguration
     * constructor it stays null and is still passed to CTPJAXWSDeployerSupport.
     */
    private ConfigurationContext configCtx;
    
    private AxisService service;

	public CTPSpringWebServiceBuilder(AxisConfiguration axisConfig,
			AxisService service) {
		super(axisConfig, service);
		this.service = service;
	}

	public CTPSpringWebServiceBuilder(ConfigurationContext configCtx,
			AxisService service) {
		super(configCtx, service);
		this.configCtx = configCtx;
		this.service = service;
	}

    /**
     * Returns true only if the "ocip" plugin flag is true and the list holds at least one non-null
     * bean, with every non-null bean naming JAXWSMessageReceiver. Any other receiver class returns
     * false at once. A null list, an empty list or an all-null list returns false.
     */
    private boolean checkJAXWSMessageReceivers(ArrayList<MessageReceiverBean> receiverList) {
    	boolean checkOK = false;
    	Boolean hasOcip = AppContext.hasPlugin("ocip");
    	if(null == hasOcip || !hasOcip){
    		return false;
    	}
    	
        if (receiverList != null) {
            for (MessageReceiverBean mrb : receiverList) {
                if (mrb != null) {
                    if(JAXWSMessageReceiver.class.getName().equals(mrb.getClazz())){
                    	checkOK = true;
                    }else{
                    	return false;
                    }
                }
            }
        }
        return checkOK;
    }
    
 	/**
 	 * The proxy subclasses AxisService because setProxyTargetClass is true. This lets the proxy be
 	 * cast back to AxisService and lets the aspect intercept printWSDL.
 	 */
 	public AxisService populateService(SpringWebService springService) throws DeploymentException {
 		AxisService axisService = buildAxisService(springService);
 		
		AspectJProxyFactory proxyFactory =	new AspectJProxyFactory(axisService);
		proxyFactory.addAspect(CTPAxisServiceAspect.class);
		proxyFactory.setProxyTargetClass(true);
		return (AxisService) proxyFactory.getProxy();
    }

	/**
	 * Both the JAX-WS path and the fallback return an unproxied service. Any Throwable during
	 * JAX-WS deployment is logged and then handled by the parent builder.
	 */
	private AxisService buildAxisService(SpringWebService springService)
			throws DeploymentException {
		AxisService temp = null;
		ArrayList<MessageReceiverBean> mrbList = springService.getMessageReceivers();
        
        boolean isJAXWS = checkJAXWSMessageReceivers(mrbList);
        
        if (isJAXWS) {
        	CTPJAXWSDeployerSupport support = new CTPJAXWSDeployerSupport(configCtx);
			SpringWebServiceBuilder builder;
			Object springPOJO = springService.getServiceBean();
			Class<?> clazz = Utils.getTargetClassFromJdkDynamicAopProxy(springPOJO);
			try {
				// The deployer receives the location the bean's class was loaded from, together
				// with its class loader and name. The class is first taken from behind any JDK
				// dynamic proxy.
				temp = support.deployClass(clazz.getProtectionDomain().getCodeSource().getLocation(), clazz.getClassLoader(), clazz.getName());
				if(temp != null){
					// The deployed service takes the name given in Spring, replacing whatever name
					// the deployer assigned.
					temp.setName(springService.getServiceName());
					// A plain SpringWebServiceBuilder is used here, so proxying happens once, in
					// this class's populateService.
					builder = new SpringWebServiceBuilder(configCtx, temp);
					return builder.populateService(springService);
				}
			} catch (Throwable e) {
				log.error("构建JAXWS失败",e);
			}
        }
        return super.populateService(springService);
	}
    
}
