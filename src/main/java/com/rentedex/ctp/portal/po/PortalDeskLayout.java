package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalDeskLayout extends BasePO {

    private Integer layoutOrder;

    public Integer getLayoutOrder() {
        return layoutOrder;
    }

    public void setLayoutOrder(Integer layoutOrder) {
        this.layoutOrder = layoutOrder;
    }

}
