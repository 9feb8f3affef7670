/*
 * Passes each call unchanged to an EnumBindDAO, with no checks of its own, so empty or null lists
 * behave as the DAO handles them.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.dao.EnumBindDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;

import java.util.List;

public class EnumBindManagerImpl implements EnumBindManager {
	/**
	 * Must be injected through setEnumBindDAO before any method is called, or each call throws
	 * NullPointerException.
	 */
	private EnumBindDAO enumBindDAO;
	
	public EnumBindDAO getEnumBindDAO() {
		return enumBindDAO;
	}

	public void setEnumBindDAO(EnumBindDAO enumBindDAO) {
		this.enumBindDAO = enumBindDAO;
	}

	@Override
	public void saveAllEnumBinds(List<CtpEnumBind> ctpEnumBind) throws BusinessException {
		enumBindDAO.saveAllEnumBinds(ctpEnumBind);
	}

	@Override
	public List<CtpEnumBind> selectAllEnumBinds(Long enumId) throws BusinessException {
		return enumBindDAO.selectAllEnumBinds(enumId);
	}

	@Override
	public void deleteEnumBinds(List<CtpEnumBind> ctpEnumBind) throws BusinessException {
		enumBindDAO.deleteEnumBinds(ctpEnumBind);
	}
}
