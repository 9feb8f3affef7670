package com.rentedex.apps.index.bo;

import java.util.List;

/**
 * Who may find a record in the search index: the member ids.
 */
public class AuthorizationInfo {

    private List<Long> owner;

    public List<Long> getOwner() {
        return owner;
    }

    public void setOwner(List<Long> owner) {
        this.owner = owner;
    }

}
