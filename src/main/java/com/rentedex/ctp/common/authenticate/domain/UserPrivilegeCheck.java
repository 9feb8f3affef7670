/*
 * Contract that the privilegeManager bean is cast to for menu resource-code checks.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface UserPrivilegeCheck {
    boolean hasMenuCode(String code) throws BusinessException;
}
