package com.rentedex.ctp.form.util;

/**
 * Charset of the form definitions: the form XML, the files the form module writes and the text
 * read from the database. All of them are UTF-8, and Java strings are Unicode, so the
 * conversions hand the text on unchanged.
 */
public class FormCharset {

    private static final String CHARSET = "UTF-8";

    private static final FormCharset INSTANCE = new FormCharset();

    private FormCharset() {
    }

    public static FormCharset getInstance() {
        return INSTANCE;
    }

    /** Text read from the form's own XML, as a Java string. */
    public String selfXML2JDK(String text) {
        return text;
    }

    /** A Java string, as text for the form's own XML. */
    public String jdk2SelfXML(String text) {
        return text;
    }

    /** Text read from the database, as a Java string. */
    public String dBOut2JDK(String text) {
        return text;
    }

    /** Encoding declared in the form's own XML documents. */
    public String getSelfXML() {
        return CHARSET;
    }

    /** Encoding of the files the form module writes. */
    public String getJDKFile() {
        return CHARSET;
    }

    /** Encoding used to read the form files. */
    public String getSystemDefaultCharset() {
        return CHARSET;
    }
}
