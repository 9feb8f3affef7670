package com.rentedex.ctp.portal.section.util;

import java.util.Map;

// generated-skeleton
public class SectionPortletFunction {


    public static boolean isAllowedUserUsed(Map<String,String> arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
