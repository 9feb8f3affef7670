package com.rentedex.apps.collaboration.constants;

/**
 * Constants of the collaborations.
 */
public class ColConstant {

    /** how a collaboration is sent */
    public enum SendType {
        /** automatically (a form trigger or a timed job) */
        auto
    }
}
