package com.rentedex.ctp.portal.manager;


// generated-skeleton
public class SpaceOwnerMenuFactory {


    public void getSelectorsBySpaceType(String arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
