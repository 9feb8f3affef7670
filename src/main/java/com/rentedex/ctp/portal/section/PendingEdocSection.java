package com.rentedex.ctp.portal.section;


// generated-skeleton
public class PendingEdocSection {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
