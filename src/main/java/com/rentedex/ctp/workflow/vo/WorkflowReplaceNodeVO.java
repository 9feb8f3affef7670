package com.rentedex.ctp.workflow.vo;

import java.io.Serializable;

/**
 * 流程节点替换中的一个元素（被替换的或新的）：类型、id、名称、单位 id 和单位简称。
 */
public class WorkflowReplaceNodeVO implements Serializable {

    private static final long serialVersionUID = -2377516373493893395L;

    String eleType;
    private String eleId;
    private String eleName;
    private String accountId;
    private String accountShortName;

    public WorkflowReplaceNodeVO(String eleType, String eleId, String eleName, String accountId, String accountShortName) {
        this.eleType = eleType;
        this.eleId = eleId;
        this.eleName = eleName;
        this.accountId = accountId;
        this.accountShortName = accountShortName;
    }

    public String getEleType() {
        return eleType;
    }

    public String getEleId() {
        return eleId;
    }

    public String getEleName() {
        return eleName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountShortName() {
        return accountShortName;
    }
}
