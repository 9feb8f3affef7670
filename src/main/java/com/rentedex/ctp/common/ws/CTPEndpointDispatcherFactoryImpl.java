/*
 * Picks the JAX-WS dispatcher for a service, using ProviderDispatcher for Provider implementations
 * and JavaBeanDispatcher otherwise.
 */
package com.rentedex.ctp.common.ws;

import javax.xml.ws.Provider;

import org.apache.axis2.jaxws.core.MessageContext;
import org.apache.axis2.jaxws.server.dispatcher.EndpointDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.JavaBeanDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.ProviderDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.factory.EndpointDispatcherFactoryImpl;

public class CTPEndpointDispatcherFactoryImpl extends EndpointDispatcherFactoryImpl {

    public EndpointDispatcher createEndpointDispatcher(MessageContext mc, Class serviceImpl, Object serviceInstance) {
        if (Provider.class.isAssignableFrom(serviceImpl)) {
            return new ProviderDispatcher(serviceImpl, serviceInstance);
        } else {
            // When the instance is not of the declared class, its own runtime class is used for
            // the JavaBeanDispatcher, so the dispatcher's class always matches the object it
            // invokes.
            if(serviceImpl.isInstance(serviceInstance)) {
                return new JavaBeanDispatcher(serviceImpl, serviceInstance);
            }else {
            	return new JavaBeanDispatcher(serviceInstance.getClass(), serviceInstance);
            }
        }
    }
}
