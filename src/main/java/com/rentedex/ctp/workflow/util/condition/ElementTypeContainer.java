/*
 * Keeps a yes/no flag for every ElementType, plus an error message. All flags start false;
 * addElementType sets the given ones true, isInContainer reads a flag, and clear resets every flag
 * without touching the message.
 */
package com.rentedex.ctp.workflow.util.condition;

import java.util.HashMap;
import java.util.Map;

/**
 * 元素类型容器
 */
public class ElementTypeContainer {

    private Map<ElementType,Boolean> container;
    private String errorMsg = "";

    /**
     * Every constant gets an entry, so a later lookup of any type finds a value rather than null.
     * The constructor is package-private, so instances are made only inside this package.
     */
    ElementTypeContainer() {
        container = new HashMap<ElementType, Boolean>(ElementType.values().length);
        ElementType[] types = ElementType.values();
        if (types.length > 0) {
            for (ElementType type : types) {
                container.put(type, Boolean.FALSE);
            }
        }
    }

    public void clear() {
        for (Map.Entry<ElementType, Boolean> entry : container.entrySet()) {
            entry.setValue(Boolean.FALSE);
        }
    }

    public void addElementType(ElementType... elementTypes) {
        if (elementTypes != null) {
            for (ElementType type : elementTypes) {
                container.put(type, Boolean.TRUE);
            }
        }
    }

    public boolean isInContainer(ElementType type) {
        return Boolean.TRUE.equals(container.get(type));
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
