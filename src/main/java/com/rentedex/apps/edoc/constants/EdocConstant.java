package com.rentedex.apps.edoc.constants;

/**
 * Constants of the official documents.
 */
public class EdocConstant {

    /** how a document is sent */
    public enum SendType {
        /** automatically (a form trigger) */
        auto
    }
}
