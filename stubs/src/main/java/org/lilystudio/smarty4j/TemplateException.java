/*
 * Stand-in written for this build of an unavailable outside library (the smarty4j template engine,
 * not on Maven Central). The engine is not rebuilt: a template that can not be read.
 */
package org.lilystudio.smarty4j;

public class TemplateException extends Exception {
    private static final long serialVersionUID = 1L;

    public TemplateException(String message) {
        super(message);
    }
}
