/*
 * Replacement written for this build of an unavailable outside library (WSO2 WSF/Spring, which is
 * served by no public registry): builds the Axis2 service of a SpringWebService from the class
 * of its bean: the given service (or a new one named after the bean), with the bean's methods as
 * operations, each receiving the messages through the receivers named in the SpringWebService
 * (Axis2's RPC receivers when none is named), and the Spring bean itself answering them.
 */
package org.wso2.spring.ws.axis2;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.apache.axis2.ServiceObjectSupplier;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL2Constants;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.MessageReceiver;
import org.apache.axis2.rpc.receivers.RPCInOnlyMessageReceiver;
import org.apache.axis2.rpc.receivers.RPCMessageReceiver;
import org.wso2.spring.ws.SpringWebService;
import org.wso2.spring.ws.beans.MessageReceiverBean;
import org.wso2.spring.ws.util.Utils;

public class SpringWebServiceBuilder {
    private static final String BEAN_PARAMETER = "SpringWebServiceBean";

    private final AxisConfiguration axisConfig;
    private final AxisService service;

    public SpringWebServiceBuilder(AxisConfiguration axisConfig, AxisService service) {
        this.axisConfig = axisConfig;
        this.service = service;
    }

    public SpringWebServiceBuilder(ConfigurationContext configCtx, AxisService service) {
        this(configCtx == null ? null : configCtx.getAxisConfiguration(), service);
    }

    /** Hands Axis2 the Spring bean that a service built here was made from. */
    public static class BeanSupplier implements ServiceObjectSupplier {
        public Object getServiceObject(AxisService service) throws AxisFault {
            return service.getParameterValue(BEAN_PARAMETER);
        }
    }

    public AxisService populateService(SpringWebService springService) throws DeploymentException {
        try {
            Object bean = springService.getServiceBean();
            Class<?> beanClass = Utils.getTargetClassFromJdkDynamicAopProxy(bean);
            Map<String, MessageReceiver> receivers = new HashMap<String, MessageReceiver>();
            receivers.put(WSDL2Constants.MEP_URI_IN_ONLY, new RPCInOnlyMessageReceiver());
            receivers.put(WSDL2Constants.MEP_URI_IN_OUT, new RPCMessageReceiver());
            if (springService.getMessageReceivers() != null) {
                for (MessageReceiverBean mrb : springService.getMessageReceivers()) {
                    if (mrb != null && mrb.getMep() != null && mrb.getClazz() != null) {
                        receivers.put(mrb.getMep(), (MessageReceiver) Class.forName(mrb.getClazz()).newInstance());
                    }
                }
            }
            AxisService result = AxisService.createService(beanClass.getName(), axisConfig, receivers, null, null,
                    beanClass.getClassLoader());
            if (service != null && service.getName() != null) {
                result.setName(service.getName());
            }
            if (springService.getServiceName() != null) {
                result.setName(springService.getServiceName());
            }
            result.addParameter(BEAN_PARAMETER, bean);
            result.addParameter("ServiceObjectSupplier", BeanSupplier.class.getName());
            return result;
        } catch (DeploymentException e) {
            throw e;
        } catch (Exception e) {
            throw new DeploymentException(e);
        }
    }
}
