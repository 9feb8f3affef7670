/*
 * Generates SM2 key pairs and encrypts and decrypts text with BouncyCastle over the sm2p256v1
 * curve. The constructor loads the curve into domainParameters, which every operation then uses;
 * getInstance just builds a new instance. Keys travel as hex: the private scalar d and the
 * uncompressed public point. encrypt and decrypt each build a fresh SM2Engine in the layout the
 * request names, C1C3C2 unless C1C2C3 is asked for, so both sides must agree on it. Invalid
 * requests and engine failures are logged and return null.
 */
package com.rentedex.ctp.common.security.sm2;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.logging.Log;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2国密算法加解密,采用BC库中的算法实现
 * 
 *
 */
public class SM2 {

    private final static Log log = CtpLogFactory.getLog(SM2.class);

    private static final String CURVE_NAME = "sm2p256v1";

    private ECDomainParameters domainParameters;

    private X9ECParameters sm2ECParameters;

    public SM2(){
        sm2ECParameters = GMNamedCurves.getByName(CURVE_NAME);
        domainParameters = new ECDomainParameters(sm2ECParameters.getCurve(), sm2ECParameters.getG(),
            sm2ECParameters.getN());
    }

    public static SM2 getInstance(){
        return new SM2();
    }

    /**
     * 生成密钥对
     *
     * @return
     * @see SM2KeyPair
     */
    public SM2KeyPair generateKeyPair(){
        ECKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();
        // jdk的随机数生成算法
        SecureRandom secureRandom;
        try{
            // If SHA1PRNG is unavailable no key pair is made and null is returned.
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }catch(NoSuchAlgorithmException e){
            log.error("获取SHA1PRNG secureRandom失败, message: {}", e);
            return null;
        }
        keyPairGenerator.init(new ECKeyGenerationParameters(domainParameters, secureRandom));
        AsymmetricCipherKeyPair asymmetricCipherKeyPair = keyPairGenerator.generateKeyPair();
        BigInteger privateKey = ((ECPrivateKeyParameters)asymmetricCipherKeyPair.getPrivate()).getD();
        // 私钥由d经过hex编码得到
        String privateKeyHex = privateKey.toString(16);
        ECPoint ecPoint = ((ECPublicKeyParameters)asymmetricCipherKeyPair.getPublic()).getQ();
        // Uncompressed encoding: 04 then x and y, 65 bytes or 130 hex characters.
        String publicKeyHex = Hex.toHexString(ecPoint.getEncoded(false));
        return new SM2KeyPair(publicKeyHex, privateKeyHex);
    }

    /**
     * SM2加密
     *
     * @param encryptRequest
     * @return
     * @see EncryptRequest
     */
    public String encrypt(EncryptRequest encryptRequest){
        String cipher = null;
        if (null == encryptRequest){
            log.error("encryptRequest is null");
            return cipher;
        }
        String plaintext = encryptRequest.getPlaintext();
        String publicKey = encryptRequest.getPublicKey();
        SM2Mode sm2Mode = encryptRequest.getSm2Mode();
        // Blank plaintext, missing key or missing mode all yield null without touching the engine.
        if (null == plaintext || 0 == plaintext.length() || null == publicKey || null == sm2Mode){
            log.error("encrypt param is invalid");
            return cipher;
        }
        // Uses the platform default charset; decrypt turns bytes back into text with the same
        // default.
        byte[] plaintextBytes = plaintext.getBytes();
        // 公钥字节数组
        byte[] publicKeyBytes = Hex.decode(publicKey);
        // 公钥转换为椭圆曲线对象
        ECPoint ecPoint = sm2ECParameters.getCurve().decodePoint(publicKeyBytes);
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(ecPoint, domainParameters);
        // No random source is given here, so BC supplies its default one for the ephemeral key.
        ParametersWithRandom parametersWithRandom = new ParametersWithRandom(publicKeyParameters);
        SM2Engine.Mode mode = SM2Engine.Mode.C1C3C2;
        if (SM2Mode.C1C2C3.equals(sm2Mode)){
            mode = SM2Engine.Mode.C1C2C3;
        }
        SM2Engine sm2Engine = new SM2Engine(mode);
        // BC中的init(forEncryption, param)的第一个参数forEncryption，在SM2Engine实现中表示是否使用初始化后的key来进行sign或encrypt操作
        sm2Engine.init(true, parametersWithRandom);
        byte[] cipherBytes = null;
        try{
            cipherBytes = sm2Engine.processBlock(plaintextBytes, 0, plaintextBytes.length);
        }catch(InvalidCipherTextException e){
            log.error("encryption failed, message: {}", e);
            return cipher;
        }
        // Output is hex of the C1, C2 and C3 bytes in the chosen order, with C1 in uncompressed
        // form starting 04.
        cipher = Hex.toHexString(cipherBytes);
        return cipher;
    }

    /**
     * SM2解密
     *
     * @param decryptRequest
     * @return
     * @see DecryptRequest
     */
    public String decrypt(DecryptRequest decryptRequest){
        String plaintext = null;
        if (null == decryptRequest){
            log.error("decryptRequest is null");
            return plaintext;
        }
        // getCiphertext adds the 04 prefix when missing: with it, 65 + 32 + even-length C2 bytes
        // make an odd count, so the hex length leaves remainder 2 mod 4, e.g. 65+32+64=161 bytes,
        // 322 hex characters.
        String ciphertext = decryptRequest.getCiphertext();
        String privateKey = decryptRequest.getPrivateKey();
        SM2Mode sm2Mode = decryptRequest.getSm2Mode();
        if (null == ciphertext || 0 == ciphertext.length() || null == privateKey || null == sm2Mode){
            log.error("decrypt param is invalid");
            return plaintext;
        }
        byte[] cipherBytes = Hex.decode(ciphertext);
        // The key must be bare hex of d, as generateKeyPair produces.
        BigInteger privateKeyD = new BigInteger(privateKey, 16);
        ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(privateKeyD, domainParameters);
        // Must match the layout used when encrypting; otherwise C2 and C3 are read from the wrong
        // offsets and decryption fails.
        SM2Engine.Mode mode = SM2Engine.Mode.C1C3C2;
        if (SM2Mode.C1C2C3.equals(sm2Mode)){
            mode = SM2Engine.Mode.C1C2C3;
        }
        SM2Engine sm2Engine = new SM2Engine(mode);
        // BC中的init(forEncryption, param)的第一个参数forEncryption，在SM2Engine实现中表示是否使用初始化后的key来进行sign或encrypt操作
        sm2Engine.init(false, privateKeyParameters);
        byte[] bytes = null;
        try{
            bytes = sm2Engine.processBlock(cipherBytes, 0, cipherBytes.length);
        }catch(InvalidCipherTextException e){
            log.error("decryption failed, message: {}", e);
            return plaintext;
        }
        plaintext = new String(bytes);
        return plaintext;
    }

}
