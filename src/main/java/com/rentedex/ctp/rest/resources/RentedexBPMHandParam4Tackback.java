/*
 * Carries only the workitem id to be fetched back, which is null until setWorkitemId is called.
 */
package com.rentedex.ctp.rest.resources;

/**
 * Rest风格处理接口取回工作项所需要的处理参数
 *
 */
public class RentedexBPMHandParam4Tackback extends RentedexBPMHandParam {
    private String workitemId = null;

    public String getWorkitemId() {
        return workitemId;
    }

    public void setWorkitemId(String workitemId) {
        this.workitemId = workitemId;
    }
}
