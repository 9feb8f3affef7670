/*
 * Thin Axis2 RPC client. Each invoke builds a new RPCServiceClient aimed at an endpoint derived
 * from the base URL, the context path and the service name. It then makes one blocking SOAP call
 * and releases the client's transport and resources, whether the call succeeds or throws.
 */
package com.rentedex.client;

import com.rentedex.ctp.common.SystemEnvironment;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

public class CTPAxis2Client {

	private String baseUrl = null;
	
	public CTPAxis2Client(String p_baseUrl) {
		baseUrl = p_baseUrl;
	}
	
	/**
	 * For service "Foo" this yields baseUrl + contextPath +
	 * "/services/Foo.FooHttpSoap12Endpoint/", so baseUrl must not end with a slash.
	 */
	private String buildEPR(String serviceName) {
		return baseUrl + SystemEnvironment.getContextPath() + "/services/" + serviceName + "." + serviceName + "HttpSoap12Endpoint/";
	}
	
	public <T> T invoke(String serviceName, String methodName, Class<T> returnType, String targetNamespace, Object[] params) throws AxisFault {
		RPCServiceClient rpcServiceClient = new RPCServiceClient();
		Options options = rpcServiceClient.getOptions();
		EndpointReference target = new EndpointReference(buildEPR(serviceName));
		options.setTo(target);
		QName qgetname = new QName(targetNamespace, methodName);
		// returnType tells Axis2 how to deserialize the reply. Only the first returned element is
		// used, with an unchecked cast to T.
		Class[] getobj = {returnType};
        try {
            Object[] response = rpcServiceClient.invokeBlocking(qgetname, params, getobj);
            return (T)response[0];
        } finally {
            rpcServiceClient.cleanupTransport();
            rpcServiceClient.cleanup();
        }
	}
}
