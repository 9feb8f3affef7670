package com.rentedex.cap4.form.util;

/**
 * The cap4 forms use the same charset rules as the other forms: this hands out the one
 * com.rentedex.ctp.form.util.FormCharset.
 */
public final class FormCharset {

    private FormCharset() {
    }

    public static com.rentedex.ctp.form.util.FormCharset getInstance() {
        return com.rentedex.ctp.form.util.FormCharset.getInstance();
    }
}
