package com.rentedex.v3x.dbpool.util;

/**
 * SM4加密的上下文：模式（1 加密，0 解密）、是否填充，及 SM4 的 setkeyEnc/setkeyDec 设入的密钥。
 */
public class SM4Context extends com.rentedex.ctp.common.security.SM4Context {
	/** 128 位密钥，由 SM4.setkeyEnc / setkeyDec 设入 */
	byte[] key;
}
