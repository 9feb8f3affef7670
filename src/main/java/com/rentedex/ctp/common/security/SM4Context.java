/*
 * Mutable SM4 settings: direction, a 32-entry subkey array allocated on construction, and padding
 * choice.
 */
package com.rentedex.ctp.common.security;

/**
 * SM4加密的上下文
 * 
 *
 */
public class SM4Context {
	public int mode = 1;	// 1 加密, 0 解密
    public long[] sk;
    public boolean isPadding = true;	// 是否填充

    public SM4Context() {
        this.mode = 1;
        this.sk = new long[32];
    }
}
