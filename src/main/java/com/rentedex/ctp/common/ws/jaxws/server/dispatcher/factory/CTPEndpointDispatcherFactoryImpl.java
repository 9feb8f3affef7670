/*
 * Selects the Axis2 JAX-WS dispatcher that will invoke a service endpoint. A service class
 * implementing javax.xml.ws.Provider gets a ProviderDispatcher. Any other class gets a
 * JavaBeanDispatcher, bound to the declared class when the instance is of that class and to the
 * instance's own runtime class otherwise.
 */
package com.rentedex.ctp.common.ws.jaxws.server.dispatcher.factory;

import javax.xml.ws.Provider;

import org.apache.axis2.jaxws.core.MessageContext;
import org.apache.axis2.jaxws.server.dispatcher.EndpointDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.JavaBeanDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.ProviderDispatcher;
import org.apache.axis2.jaxws.server.dispatcher.factory.EndpointDispatcherFactoryImpl;

public class CTPEndpointDispatcherFactoryImpl extends EndpointDispatcherFactoryImpl {
    public CTPEndpointDispatcherFactoryImpl() {
        super();
    }

    @Override
    public EndpointDispatcher createEndpointDispatcher(MessageContext msgCtx, Class serviceImpl, Object serviceInstance) {
        // If this is a Provider implementation, create a ProviderDispatcher
        if (Provider.class.isAssignableFrom(serviceImpl)) {
            return new ProviderDispatcher(serviceImpl, serviceInstance);
        }
        //如果是类的实例则进行实例化
        else if(serviceImpl.isInstance(serviceInstance)){
            return new JavaBeanDispatcher(serviceImpl, serviceInstance);
        }else{
            // Binding to getClass() keeps the dispatcher's class consistent with the object it
            // calls. A null instance also reaches this branch, because isInstance returns false
            // for null, and fails on getClass.
            return new JavaBeanDispatcher(serviceInstance.getClass(), serviceInstance);
        }
    }

}
