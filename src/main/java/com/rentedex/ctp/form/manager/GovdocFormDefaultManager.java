/*
 * Declares insertion and deletion of a GovdocFormDefault record, each of which may raise
 * BusinessException.
 */
package com.rentedex.ctp.form.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.GovdocFormDefault;

public interface GovdocFormDefaultManager {

	public abstract void insertDefaultGovdoc(GovdocFormDefault govdovFormDefault) throws BusinessException;

	public abstract void deleteDefaultGovdoc(GovdocFormDefault govdovFormDefault) throws BusinessException;
}
