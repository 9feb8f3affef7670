package com.rentedex.apps.ldap.util;

import com.rentedex.apps.ldap.config.LDAPConfig;
import com.rentedex.apps.ldap.manager.LdapBindingMgr;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Helpers of the directory (LDAP/AD) binding.
 */
public class LdapUtils {

    /** whether the directory plug-in runs and a directory is set */
    public static boolean isLdapEnabled() {
        return AppContext.hasPlugin("ldap") && LDAPConfig.getInstance().getSys().getProperty("ldap.ad.enabled") != null;
    }

    /** whether the member is bound to a directory account */
    public static boolean isBind(Long memberId) throws BusinessException {
        LdapBindingMgr mgr = (LdapBindingMgr) AppContext.getBean("ldapBindingMgr");
        return mgr != null && memberId != null && mgr.isBind(memberId);
    }
}
