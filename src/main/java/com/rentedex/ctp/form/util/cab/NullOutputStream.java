/*
 * OutputStream that discards every byte written and does nothing on flush or close.
 */
package com.rentedex.ctp.form.util.cab;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
    public void close() {
    }

    public NullOutputStream() {
    }

    public void write(byte[] data) {
    }

    public void write(byte[] data, int off, int len) {
    }

    public void write(int b) {
    }

    public void flush() {
    }
}
