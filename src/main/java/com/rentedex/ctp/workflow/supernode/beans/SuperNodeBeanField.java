/*
 * Wraps one named, typed setting value together with a nullable flag. The four constructors let a
 * caller give the name alone, or add a starting value, a nullable flag, or both.
 */
package com.rentedex.ctp.workflow.supernode.beans;

public class SuperNodeBeanField <T>{
    
    private String name = null;
    
    private T value = null;
    
    /**
     * Defaults to true, so the constructors that take no flag leave the field nullable.
     */
    private boolean nullable = true;
    
    public SuperNodeBeanField(String name){
        this.setName(name);
    }
    
    public SuperNodeBeanField(String name,boolean nullable){
        this.setName(name);
        this.setNullable(nullable);
    }
    
    public SuperNodeBeanField(String name, T value){
        this.setName(name);
        this.setValue(value);
    }
    
    public SuperNodeBeanField(String name, T value, boolean nullable){
        this.setName(name);
        this.setValue(value);
        this.setNullable(nullable);
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
