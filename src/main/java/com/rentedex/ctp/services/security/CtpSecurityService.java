/*
 * Declares one role check taking a user, a username and a set of type-and-id strings, failing
 * through BusinessException.
 */
package com.rentedex.ctp.services.security;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Set;

public interface CtpSecurityService {
    void validateRole(User user, String username, Set<String> typeAndIds) throws BusinessException;
}
