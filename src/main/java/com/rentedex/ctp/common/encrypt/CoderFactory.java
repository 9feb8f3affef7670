package com.rentedex.ctp.common.encrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * 附件的读出：开头带有加密标记（"rentedex attachment encrypt v0x"）的内容交给
 * com.rentedex.ctp.security.EncryptCoderFactory 按标记选出的算法解密，其它原样输出。
 */
public final class CoderFactory {
	/** 各版本加密附件开头的标记的共同前缀 */
	static final String MARK_PREFIX = "rentedex attachment encrypt v";
	private static final int MARK_LENGTH = ICoder.V01_TEXT.length();

	private static final CoderFactory INSTANCE = new CoderFactory();

	private CoderFactory() {
	}

	public static CoderFactory getInstance() {
		return INSTANCE;
	}

	static boolean isEncrypted(byte[] head, int length) {
		return length >= MARK_LENGTH && new String(head, 0, MARK_LENGTH, StandardCharsets.ISO_8859_1).startsWith(MARK_PREFIX);
	}

	/**
	 * 解密整段内容。EncryptCoderFactory 由反射取得（同 JSONUtil 之于 TimeZoneUtil），
	 * 本类不依赖其所在的安全模块。
	 */
	private static byte[] decrypt(byte[] data) throws CoderException {
		try {
			Class<?> c = Class.forName("com.rentedex.ctp.security.EncryptCoderFactory");
			Object factory = c.getMethod("getInstance").invoke(null);
			Object coder = c.getMethod("getByCipher", byte[].class).invoke(factory, (Object) data);
			Method decrypt = coder.getClass().getMethod("decrypt", byte[].class);
			return (byte[]) decrypt.invoke(coder, (Object) data);
		} catch (Exception e) {
			throw new CoderException("decrypt attachment failed", e);
		}
	}

	/** 把附件内容（加密的先解密）写到 out */
	public void download(InputStream in, OutputStream out) throws CoderException {
		try {
			BufferedInputStream bin = new BufferedInputStream(in);
			bin.mark(MARK_LENGTH);
			byte[] head = new byte[MARK_LENGTH];
			int n = IOUtils.read(bin, head);
			bin.reset();
			if (isEncrypted(head, n)) {
				out.write(decrypt(IOUtils.toByteArray(bin)));
			} else {
				IOUtils.copyLarge(bin, out);
			}
			out.flush();
		} catch (IOException e) {
			throw new CoderException("read attachment failed", e);
		}
	}

	/** 附件内容（加密的先解密）按平台缺省编码转成文本 */
	public String download(byte[] data) throws CoderException {
		byte[] plain = isEncrypted(data, data.length) ? decrypt(data) : data;
		return new String(plain);
	}

	/**
	 * 把附件解密到临时目录中的一个新文件（未加密的复制过去）
	 * @return 该文件的路径
	 */
	public String decryptFileToTemp(String path) throws CoderException {
		File src = new File(path);
		try {
			File tmp = File.createTempFile("decrypt_", "_" + src.getName());
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(tmp);
			boolean ok = false;
			try {
				download(in, out);
				ok = true;
			} finally {
				in.close();
				out.close();
				if (!ok) {
					tmp.delete();
				}
			}
			return tmp.getAbsolutePath();
		} catch (IOException e) {
			throw new CoderException("decrypt to temp file failed: " + path, e);
		}
	}
}
