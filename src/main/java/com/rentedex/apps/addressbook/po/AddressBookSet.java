package com.rentedex.apps.addressbook.po;

import java.util.Set;

/**
 * The address book settings of one unit: the members whose view is limited (view scope).
 */
public class AddressBookSet {

    private Long orgAccountId;
    private Set<Long> viewScopeMemberSet;

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    public Set<Long> getViewScopeMemberSet() {
        return viewScopeMemberSet;
    }

    public void setViewScopeMemberSet(Set<Long> viewScopeMemberSet) {
        this.viewScopeMemberSet = viewScopeMemberSet;
    }

}
