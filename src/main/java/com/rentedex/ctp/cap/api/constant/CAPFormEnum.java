package com.rentedex.ctp.cap.api.constant;

/**
 * Constants of the CAP form API.
 */
public final class CAPFormEnum {
    private CAPFormEnum() {
    }

    /** The form engine generation a form belongs to. */
    public enum FormVersion {
        THREE, FOUR
    }

    /** How a form is saved; no kind is named by the callers of this build. */
    public enum SaveType {
    }
}
