/*
 * Service contract for enum bindings: save or delete a batch of CtpEnumBind entries, and list the
 * bindings of one enum by id.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;

import java.util.List;

public interface EnumBindManager {
	void saveAllEnumBinds(List<CtpEnumBind> ctpEnumBind) throws BusinessException;
	List<CtpEnumBind> selectAllEnumBinds(Long enumId) throws BusinessException;
	void deleteEnumBinds(List<CtpEnumBind> ctpEnumBind) throws BusinessException;
}
