package com.rentedex.ctp.portal.section;


// generated-skeleton
public class TrackSection {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
