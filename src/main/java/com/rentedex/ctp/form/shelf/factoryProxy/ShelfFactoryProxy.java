/*
 * Contract for publishing the form templates as attachments for one member; ShelfEdocUtil
 * implements it.
 */
package com.rentedex.ctp.form.shelf.factoryProxy;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

public interface ShelfFactoryProxy {
	public void saveV3xFile(V3xOrgMember member) throws BusinessException;
}
