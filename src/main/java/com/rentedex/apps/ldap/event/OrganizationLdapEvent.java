package com.rentedex.apps.ldap.event;

import com.rentedex.ctp.organization.bo.V3xOrgMember;

/**
 * Passes changes of members on to the directory (bean "organizationLdapEvent", plug-in "ldap").
 */
public interface OrganizationLdapEvent {

    /** writes the member's new password to the directory */
    void changePassword(V3xOrgMember oldMember, V3xOrgMember newMember) throws Exception;
}
