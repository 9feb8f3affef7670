package com.rentedex.ctp.form.util.cab;

import java.io.IOException;

/**
 * A block compressor of a cab folder (CabDeflater for MSZIP): set up once with the mode and the
 * sink of its compressed blocks, then fed blocks, flushed, and reset between folders.
 */
interface CabCompressor {

    void init(int mode, CabInternalCompressorInterface compressorOutput) throws CabException;

    void compress(byte[] data, int off, int len) throws CabException, IOException;

    void flush() throws CabException;

    void reset(int mode) throws CabException;
}
