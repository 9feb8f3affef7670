/*
 * Replacement written for this build of an unavailable outside library (WSO2 WSF/Spring, which is
 * served by no public registry): a Spring bean to be published as an Axis2 web service, under a name, with
 * its message receivers.
 */
package org.wso2.spring.ws;

import java.util.ArrayList;

import org.wso2.spring.ws.beans.MessageReceiverBean;

public class SpringWebService {
    private String serviceName;
    private Object serviceBean;
    private ArrayList<MessageReceiverBean> messageReceivers;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Object getServiceBean() {
        return serviceBean;
    }

    public void setServiceBean(Object serviceBean) {
        this.serviceBean = serviceBean;
    }

    public ArrayList<MessageReceiverBean> getMessageReceivers() {
        return messageReceivers;
    }

    public void setMessageReceivers(ArrayList<MessageReceiverBean> messageReceivers) {
        this.messageReceivers = messageReceivers;
    }
}
