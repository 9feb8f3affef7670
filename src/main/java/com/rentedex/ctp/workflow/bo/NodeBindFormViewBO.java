package com.rentedex.ctp.workflow.bo;

import java.util.Map;

public class NodeBindFormViewBO {

    private Long id;
    private String formName;
    private Map<Long,NodeBindFormOperationBO> operations;
    private String category;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public Map<Long,NodeBindFormOperationBO> getOperations() {
        return operations;
    }

    public void setOperations(Map<Long,NodeBindFormOperationBO> operations) {
        this.operations = operations;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
