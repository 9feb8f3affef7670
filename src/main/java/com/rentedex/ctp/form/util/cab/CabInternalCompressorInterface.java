/*
 * Package-private contract with one method that writes a compressed block from a byte array.
 */
package com.rentedex.ctp.form.util.cab;

import java.io.IOException;

interface CabInternalCompressorInterface {
    public void writeCompressedBlock( byte[] ar_bMap, int ar_iPos, int ar_iBytesToWrite, int ar_iTotalBytes ) throws IOException;
}
