/*
 * Holds one icon style as a mutable bean with a style name and a reference to a custom CSS record,
 * both null until set.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 首页图标样式
 */

public class PortalIconStyle extends BasePO {

    /**
     * Fixed serialization version id; changing it stops instances serialized under the old id from
     * being read back.
     */
    private static final long serialVersionUID = -6140876003161393650L;
    
    private String styleName;  //样式名称
    private Long modifiedCssId;   //关联修改css自定义表
    
    public String getStyleName() {
        return styleName;
    }
    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
    public Long getModifiedCssId() {
        return modifiedCssId;
    }
    public void setModifiedCssId(Long modifiedCssId) {
        this.modifiedCssId = modifiedCssId;
    }

}
