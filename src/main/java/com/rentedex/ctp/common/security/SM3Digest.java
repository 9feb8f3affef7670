package com.rentedex.ctp.common.security;

/**
 * SM3 摘要（国密杂凑算法），由 BouncyCastle 的实现完成计算。
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
