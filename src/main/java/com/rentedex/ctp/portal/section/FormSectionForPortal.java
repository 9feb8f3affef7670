package com.rentedex.ctp.portal.section;


// generated-skeleton
public class FormSectionForPortal {

    public void init() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
