package com.rentedex.ctp.workflow.dynamicform.capAdapter;


public class SimpleFormField {

    private String display;
    private String fieldType;
    private String inputType;
    private String finalFieldType;
    private String name;
    private SimpleFormFieldExtendBean formFieldExtend;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getFinalFieldType() {
        return finalFieldType;
    }

    public void setFinalFieldType(String finalFieldType) {
        this.finalFieldType = finalFieldType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SimpleFormFieldExtendBean getFormFieldExtend() {
        return formFieldExtend;
    }

    public void setFormFieldExtend(SimpleFormFieldExtendBean formFieldExtend) {
        this.formFieldExtend = formFieldExtend;
    }

}
