package com.rentedex.ctp.common.security;

import com.rentedex.v3x.dbpool.util.SM4;
import com.rentedex.v3x.dbpool.util.SM4Context;

/**
 * SM4 ECB 不填充的加解密：数据长度须为 16 的整数倍，密钥 16 字节。
 */
public final class SM4Util {

	public static byte[] encrypt2ByteNoPadding(byte[] data, byte[] key) {
		return crypt(data, key, true);
	}

	public static byte[] decrypt2ByteNoPadding(byte[] data, byte[] key) {
		return crypt(data, key, false);
	}

	private static byte[] crypt(byte[] data, byte[] key, boolean encrypt) {
		SM4 sm4 = new SM4();
		SM4Context ctx = new SM4Context();
		ctx.isPadding = false;
		if (encrypt) {
			sm4.setkeyEnc(ctx, key);
		} else {
			sm4.setkeyDec(ctx, key);
		}
		return sm4.cryptEcb(ctx, data);
	}

	private SM4Util() {
	}
}
