package com.rentedex.ctp.portal.section;


// generated-skeleton
public class SentSection {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
