package com.rentedex.ctp.portal.section;


// generated-skeleton
public class MyTempleteSection {

    public void initialize() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
