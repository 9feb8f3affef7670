package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.po.BasePO;

public class WFProcessProperty extends BasePO {

    private Integer type;
    private String value;
    private String eventExt;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEventExt() {
        return eventExt;
    }

    public void setEventExt(String eventExt) {
        this.eventExt = eventExt;
    }

    private Long processId;

    public Long getProcessId() {
        return processId;
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

}
