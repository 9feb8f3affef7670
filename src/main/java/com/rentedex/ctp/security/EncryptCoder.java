package com.rentedex.ctp.security;

import com.rentedex.ctp.common.encrypt.CoderException;

/**
 * 加密器
 */
public interface EncryptCoder {
	/**
	 * @param data : 明文
	 * @return : 密文
	 */
	byte[] encrypt(byte[] data) throws CoderException;

	/**
	 * @param str : 明文
	 * @return : 密文
	 */
	String encrypt(String str) throws CoderException;

	/**
	 * @param data : 明文
	 * @return : 密文
	 */
	double encrypt(double data, long type) throws CoderException;

	/**
	 * @param data : 密文
	 * @return : 明文
	 */
	byte[] decrypt(byte[] data) throws CoderException;

	/**
	 * @param data : 密文
	 * @return : 明文
	 */
	double decrypt(double data, long type, int lineCount) throws CoderException;

	/**
	 * String counterpart of decrypt(byte[]): takes ciphertext and returns plaintext.
	 */
	String decrypt(String str) throws CoderException;

	/**
	 * The returned string is what signatureCheck expects as its signature argument for the same
	 * source bytes.
	 */
	String signature(byte[] source) throws CoderException;

	boolean signatureCheck(byte[] source, String signature) throws CoderException;


	String signature(String strVale, String strSigVal) throws CoderException;

	boolean signatureCheck(String source, String signature, String publicKey) throws CoderException;
}
