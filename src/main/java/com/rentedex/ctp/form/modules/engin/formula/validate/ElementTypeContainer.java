/*
 * Keeps one true/false flag for every ElementType constant, all starting false. addElementType
 * sets flags to true, isInContainer reads them and clear sets them all back to false. An error
 * message string is carried alongside and starts empty.
 */
package com.rentedex.ctp.form.modules.engin.formula.validate;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来判断是否只包含一种表达式元素
 */
public class ElementTypeContainer {
    private Map<ElementType,Boolean> container;

    private String errorMsg;
    /**
     * Package-private, so only classes in this package can create a container.
     */
    ElementTypeContainer(){
        // The map is sized to the number of constants, and the loop below puts a false entry for
        // each one.
        container = new HashMap<ElementType, Boolean>(ElementType.values().length);
        errorMsg = "";
        ElementType[] types = ElementType.values();
        if(types.length > 0){
            for(ElementType type : types){
                container.put(type, Boolean.FALSE);
            }
        }
    }
    public void clear(){
        for (Map.Entry<ElementType, Boolean> entry : container.entrySet()){
            entry.setValue(Boolean.FALSE);
        }
    }
    public void addElementType(ElementType... elementTypes){
        if(elementTypes != null){
            for (ElementType type : elementTypes){
                container.put(type,Boolean.TRUE);
            }
        }
    }
    public boolean isInContainer(ElementType type){
        // Boolean.TRUE.equals turns an absent key or a null value into false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(container.get(type));
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
