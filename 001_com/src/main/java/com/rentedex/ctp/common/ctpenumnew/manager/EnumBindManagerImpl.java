/*
 * Manages enum binding records by passing each call straight to an injected EnumBindDAO, with the
 * class-level annotation selecting the BASE data source. The DAO must be set through the setter
 * before any of the three operations runs, since none of them checks it for null.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.dao.EnumBindDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;

import java.util.List;

@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumBindManagerImpl implements EnumBindManager {

    /**
     * Set through setEnumBindDAO; each public operation delegates to it unchanged and lets its
     * BusinessException propagate.
     */
    private EnumBindDAO enumBindDAO;

    public EnumBindDAO getEnumBindDAO() {
        return enumBindDAO;
    }

    public void setEnumBindDAO(EnumBindDAO enumBindDAO) {
        this.enumBindDAO = enumBindDAO;
    }

    @Override
    public void saveAllEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException {
        enumBindDAO.saveAllEnumBinds(ctpEnumBindList);
    }

    @Override
    public List<CtpEnumBind> selectAllEnumBinds(Long enumId) throws BusinessException {
        return enumBindDAO.selectAllEnumBinds(enumId);
    }

    @Override
    public void deleteEnumBinds(List<CtpEnumBind> ctpEnumBindList) throws BusinessException {
        enumBindDAO.deleteEnumBinds(ctpEnumBindList);
    }

}
