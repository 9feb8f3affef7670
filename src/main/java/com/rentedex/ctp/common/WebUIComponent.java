/*
 * UI component that renders itself as an HTML string, possibly throwing BusinessException.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface WebUIComponent extends UIComponent {
    public String toHTML() throws BusinessException;
}
