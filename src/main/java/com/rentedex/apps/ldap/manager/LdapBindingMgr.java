package com.rentedex.apps.ldap.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The bindings of members to directory (LDAP/AD) accounts (bean "ldapBindingMgr", plug-in "ldap").
 */
public interface LdapBindingMgr {

    /** the login name of the member bound to the directory account, or the name itself when none is bound */
    String getLoginName(String ldapLoginName) throws BusinessException;

    /** whether the member is bound to a directory account */
    boolean isBind(Long memberId) throws BusinessException;
}
