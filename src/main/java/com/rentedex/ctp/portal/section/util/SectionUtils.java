package com.rentedex.ctp.portal.section.util;

import java.util.Map;

// generated-skeleton
public class SectionUtils {


    public static int getSectionCount(int arg0, Map<String,String> arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static String getPanel(String arg0, Map<String,String> arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static Object isNarrow(String arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static Map<String, String> getFragmentProp(Map<String,String> arg0, String arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static Object getImageFileWidthHeight(String arg0) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static String getSectionName(String arg0, Map<String,String> arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static String getSectionProperty(String arg0, Map<String,String> arg1, String arg2) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static String getColumnStyle(String arg0, Map<String,String> arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static Object getChessboardHeight(Map<String,String> arg0, String arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
