package com.rentedex.ctp.common.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * v02加、解密算法：每个字节与密钥字节循环异或（加密、解密同一运算）。
 * 加密结果以 V02_TEXT 标记开头；解密的输入是去掉标记后的密文。
 */
public class TV02Coder implements ICoder {
	private byte[] key;

	@Override
	public void initKey(String key) {
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void encode(InputStream in, OutputStream out) throws CoderException {
		try {
			out.write(V02_TEXT.getBytes(StandardCharsets.ISO_8859_1));
			xor(in, out);
		} catch (IOException e) {
			throw new CoderException("使用v02加密算法时出现错误", e);
		}
	}

	@Override
	public void decode(InputStream in, OutputStream out) throws CoderException {
		try {
			xor(in, out);
		} catch (IOException e) {
			throw new CoderException("使用v02解密算法时出现错误", e);
		}
	}

	@Override
	public String decodeStr(byte[] encData) throws CoderException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(new ByteArrayInputStream(encData), out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private void xor(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_LEN];
		long pos = 0;
		int n;
		while ((n = in.read(buffer)) > 0) {
			for (int i = 0; i < n; i++, pos++) {
				buffer[i] ^= key[(int) (pos % key.length)];
			}
			out.write(buffer, 0, n);
		}
		out.flush();
	}
}
