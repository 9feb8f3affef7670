/*
 * Stream-based encryption contract: a key is supplied through initKey, encode and decode copy data
 * from an input stream to an output stream, and decodeStr turns encrypted bytes into a string,
 * with failures reported as CoderException.
 */
package com.rentedex.ctp.common.encrypt;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 加密解密 接口.
 *
 */
public interface ICoder {
	public static String V01_TEXT = "rentedex attachment encrypt v01";
	public static String V02_TEXT = "rentedex attachment encrypt v02";
	public static String VERSON01 = "V01";
	public static String VERSON02 = "V02";
	/**
	 * Buffer length constant shared by implementations; like every interface field it is
	 * implicitly static and final.
	 */
	public static int BUFFER_LEN = 8192;
	public void initKey(String key);

	public void encode(InputStream in, OutputStream out) throws CoderException;

	public void decode(InputStream in, OutputStream out) throws CoderException;
	
	/**
	 * 将加密数据解密为字符串.
	 * @param encData
	 * @return
	 * @throws CoderException
	 */
	public String decodeStr(byte[] encData) throws CoderException;
}
