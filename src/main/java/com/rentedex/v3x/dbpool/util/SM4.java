package com.rentedex.v3x.dbpool.util;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * 国密 SM4 分组加解密（ECB 模式），分组运算由 BouncyCastle 的 SM4Engine 完成。
 * 上下文的 isPadding 为真时，加密前按 PKCS#7 填充到 16 字节的整数倍，解密后去掉填充；
 * 为假时数据长度须已是 16 的整数倍。
 */
public class SM4 {
	private static final int BLOCK_SIZE = 16;

	/** 设置加密密钥（16 字节），上下文转为加密模式 */
	public void setkeyEnc(SM4Context ctx, byte[] key) {
		setKey(ctx, key, 1);
	}

	/** 设置解密密钥（16 字节），上下文转为解密模式 */
	public void setkeyDec(SM4Context ctx, byte[] key) {
		setKey(ctx, key, 0);
	}

	private void setKey(SM4Context ctx, byte[] key, int mode) {
		if (key == null || key.length != BLOCK_SIZE) {
			throw new IllegalArgumentException("SM4 key must be 16 bytes");
		}
		ctx.mode = mode;
		ctx.key = key.clone();
	}

	/** 按上下文的模式对 input 做 ECB 加密或解密 */
	public byte[] cryptEcb(SM4Context ctx, byte[] input) {
		if (ctx.key == null) {
			throw new IllegalStateException("SM4 key not set");
		}
		boolean encrypt = ctx.mode == 1;
		byte[] data = ctx.isPadding && encrypt ? pad(input) : input;
		if (data.length % BLOCK_SIZE != 0) {
			throw new IllegalArgumentException("SM4 input length must be a multiple of 16");
		}
		SM4Engine engine = new SM4Engine();
		engine.init(encrypt, new KeyParameter(ctx.key));
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += BLOCK_SIZE) {
			engine.processBlock(data, i, out, i);
		}
		return ctx.isPadding && !encrypt ? unpad(out) : out;
	}

	private static byte[] pad(byte[] input) {
		int p = BLOCK_SIZE - input.length % BLOCK_SIZE;
		byte[] out = Arrays.copyOf(input, input.length + p);
		Arrays.fill(out, input.length, out.length, (byte) p);
		return out;
	}

	private static byte[] unpad(byte[] input) {
		int p = input.length == 0 ? 0 : input[input.length - 1] & 0xff;
		if (p < 1 || p > BLOCK_SIZE) {
			throw new IllegalArgumentException("bad SM4 padding");
		}
		return Arrays.copyOf(input, input.length - p);
	}
}
