package com.rentedex.ctp.common.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * v01加、解密算法：DES（ECB，PKCS5 填充），密钥取 initKey 所给字符串的前 8 个字节。
 * 加密结果以 V01_TEXT 标记开头；解密的输入是去掉标记后的密文。
 */
public class TV01Coder implements ICoder {
	private String key;

	@Override
	public void initKey(String key) {
		this.key = key;
	}

	@Override
	public void encode(InputStream in, OutputStream out) throws CoderException {
		try {
			out.write(V01_TEXT.getBytes(StandardCharsets.ISO_8859_1));
			IOUtils.copyLarge(new CipherInputStream(in, cipher(Cipher.ENCRYPT_MODE)), out, new byte[BUFFER_LEN]);
			out.flush();
		} catch (Exception e) {
			throw new CoderException("使用v01加密算法时出现错误", e);
		}
	}

	@Override
	public void decode(InputStream in, OutputStream out) throws CoderException {
		try {
			IOUtils.copyLarge(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE)), out, new byte[BUFFER_LEN]);
			out.flush();
		} catch (Exception e) {
			throw new CoderException("使用v01解密算法时出现错误", e);
		}
	}

	@Override
	public String decodeStr(byte[] encData) throws CoderException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(new ByteArrayInputStream(encData), out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
