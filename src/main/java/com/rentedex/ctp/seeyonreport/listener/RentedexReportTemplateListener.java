/*
 * Binds onAddAccount to AddAccountEvent through the ListenEvent annotation. The handler body is
 * empty, so a new account triggers nothing here, and the report manager is only stored and
 * returned by its accessors.
 */
package com.rentedex.ctp.seeyonreport.listener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportManager;
import com.rentedex.ctp.util.annotation.ListenEvent;

/**
 * 报表单位新建监听器
 *
 */
public class RentedexReportTemplateListener {
    private RentedexReportManager rentedexReportManager;

    public RentedexReportManager getRentedexReportManager() {
        return rentedexReportManager;
    }

    public void setRentedexReportManager(RentedexReportManager rentedexReportManager) {
        this.rentedexReportManager = rentedexReportManager;
    }

    @ListenEvent(event = AddAccountEvent.class)
    public void onAddAccount(AddAccountEvent evt) throws BusinessException {
    }
}
