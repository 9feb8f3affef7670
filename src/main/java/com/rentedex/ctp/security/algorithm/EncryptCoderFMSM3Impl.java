/*
 * Signature-only coder that computes SM3 digests, or HMAC-SM3 when a seed is given, through the
 * provider named by JCE. It returns the header mark plus the raw output as Base64. Checks
 * recompute the signature and compare the Base64 strings. Encrypt and decrypt are left to the base
 * class, so they throw.
 */
package com.rentedex.ctp.security.algorithm;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptAlgorithmEnum;
import com.rentedex.ctp.util.Strings;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;

public class EncryptCoderFMSM3Impl extends AbstractEncryptCoder {
    private static final String JCE = "FishermanJCE";
    private static Log LOG = CtpLogFactory.getLog(EncryptCoderFMSM3Impl.class);

    @Override
    byte[] getHeaderMark() {
        return str2Bytes(EncryptAlgorithmEnum.FM_SM3.getValue());
    }

    @Override
    public String signature(byte[] data) throws CoderException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SM3", JCE);
            messageDigest.update(data);
            byte[] output = messageDigest.digest();
            byte[] headerMark = getHeaderMark();
            // SM3 yields 32 bytes, so the encoded value is the bytes of the mark followed by those
            // 32 bytes.
            return Base64.getEncoder().encodeToString(mergeBytes(headerMark, output));
        } catch (Exception e) {
            LOG.error(e);
            throw new CoderException("use MessageDigest signature failed!");
        }
    }

    @Override
    public boolean signatureCheck(byte[] data, String signature) throws CoderException {
        String current = this.signature(data);
        return Strings.equals(signature, current);
    }

    @Override
    public String signature(String data, String seed) throws CoderException {
        // A blank seed falls back to the plain digest, so a check must use the same seed, blank or
        // not, as the signature it verifies.
        if (Strings.isBlank(seed)) {
            return this.signature(str2Bytes(data));
        }
        try {
            // The key material is the UTF-8 bytes of the seed, and the keyed and plain forms carry
            // the same header mark.
            SecretKey secretKey = new SecretKeySpec(str2Bytes(seed), "HmacMD5");
            Mac mac = Mac.getInstance("HMACSM3", JCE);
            mac.init(secretKey);
            mac.update(str2Bytes(data));
            byte[] output = mac.doFinal();
            return Base64.getEncoder().encodeToString(mergeBytes(getHeaderMark(), output));
        } catch (Exception e) {
            LOG.error(e);
            throw new CoderException("use Mac signature failed!");
        }
    }

    @Override
    public boolean signatureCheck(String data, String signature, String seed) throws CoderException {
        String current = this.signature(data, seed);
        return Strings.equals(signature, current);
    }
}
