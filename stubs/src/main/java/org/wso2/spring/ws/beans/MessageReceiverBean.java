/*
 * Replacement written for this build of an unavailable outside library (WSO2 WSF/Spring, which is
 * served by no public registry): one message receiver of a service: its MEP and class name.
 */
package org.wso2.spring.ws.beans;

public class MessageReceiverBean {
    private String mep;
    private String clazz;

    public String getMep() {
        return mep;
    }

    public void setMep(String mep) {
        this.mep = mep;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
}
