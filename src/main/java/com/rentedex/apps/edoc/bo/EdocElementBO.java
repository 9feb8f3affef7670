package com.rentedex.apps.edoc.bo;

/**
 * A document element (公文元素): its resource name and the form field it fills.
 */
public class EdocElementBO {

    private Long id;
    private String name;
    private String fieldName;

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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

}
