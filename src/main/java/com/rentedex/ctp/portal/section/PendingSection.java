package com.rentedex.ctp.portal.section;


// generated-skeleton
public class PendingSection {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
