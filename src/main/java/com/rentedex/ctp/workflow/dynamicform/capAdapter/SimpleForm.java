package com.rentedex.ctp.workflow.dynamicform.capAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleForm {

    private Long id;
    private String name;
    private Integer useFlag;
    private List<SimpleFormField> allFieldBeans;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(Integer useFlag) {
        this.useFlag = useFlag;
    }

    public List<SimpleFormField> getAllFieldBeans() {
        return allFieldBeans;
    }

    public void setAllFieldBeans(List<SimpleFormField> allFieldBeans) {
        this.allFieldBeans = allFieldBeans;
    }

    /**
     * 加一个字段
     */
    public void addFieldBean(SimpleFormField field) {
        if (allFieldBeans == null) {
            allFieldBeans = new ArrayList<SimpleFormField>();
        }
        allFieldBeans.add(field);
    }

}
