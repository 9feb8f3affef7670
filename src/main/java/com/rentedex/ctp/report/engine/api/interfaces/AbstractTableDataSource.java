/*
 * Default behaviour for table data sources. The type is always "TABLE", every table counts as
 * available, and penetration uses only the "id" field. The PC check reads the user agent of the
 * current user from AppContext.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;

import java.util.List;

public abstract class AbstractTableDataSource implements TableDataSource{
    
    @Override
    public String getType() {
        return "TABLE";
    }

    @Override
    public Boolean hasDataSource(TableBean table) {
        return true;
    }
    
    @Override
    public boolean isLoginAgentFromPc() {
        // True only when the user agent equals the name of the pc or vjoin constant; any other
        // value, including null, gives false.
        boolean b = false;
        String userAgent = AppContext.getCurrentUser().getUserAgentFrom();
        if (Constants.login_useragent_from.pc.name().equals(userAgent) || Constants.login_useragent_from.vjoin.name().equals(userAgent)) {
            b = true;
        }
        return b;
    }

    @Override
    public List<String> findPenetrateFieldNames(TablePenetrate tablePenet) {
        return Lists.newArrayList("id");
    }
}
