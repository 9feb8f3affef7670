package com.rentedex.ctp.usersystem.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A REST resource: its URI and its request method (upper case).
 */
public class RestResource extends BasePO implements Serializable {
    private static final long serialVersionUID = 6082458193021746531L;

    private String resourceUri;
    private String requestMethod;

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
}
