/*
 * Event fired for a method marked for publishing in distributed mode; it carries the class.method
 * key, which is also passed to the Event constructor, and the app id of the node that fired it.
 */
package com.rentedex.ctp.common.aspect.event;

import com.rentedex.ctp.event.Event;

public class MethodInvokeEvent extends Event {
    private String methodInfo;
    private String appId;
    public MethodInvokeEvent(String methodInvokeInfo,String appId) {
        super(methodInvokeInfo);
        this.methodInfo = methodInvokeInfo;
        this.appId = appId;
    }
    @Override
    public String getAppId() {
        return appId;
    }
    public String getMethodInfo() {
        return methodInfo;
    }
    
}
