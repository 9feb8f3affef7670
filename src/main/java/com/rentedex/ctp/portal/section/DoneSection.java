package com.rentedex.ctp.portal.section;


// generated-skeleton
public class DoneSection {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
