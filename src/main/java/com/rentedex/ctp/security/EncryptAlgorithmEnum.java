/*
 * Lists every supported algorithm, each pairing a ciphertext header mark with a factory for its
 * coder. Each constant creates its coder once on first use and then reuses it. Lookups find a
 * constant either by its name, which is the value stored in configuration, or by a ciphertext
 * prefix, raw or Base64-encoded.
 */
package com.rentedex.ctp.security;

import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.security.algorithm.AbstractEncryptCoder;
import com.rentedex.ctp.security.algorithm.EncryptCoderAESImpl;
import com.rentedex.ctp.security.algorithm.EncryptCoderDESV01Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderEmptyImpl;
import com.rentedex.ctp.security.algorithm.EncryptCoderFMSM3Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderFMSM4Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderNumberImpl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSM4Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSM4V03Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSansecSM3Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSansecSM4Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSha1Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderSha256;
import com.rentedex.ctp.security.algorithm.EncryptCoderSm3Impl;
import com.rentedex.ctp.security.algorithm.EncryptCoderXorV02Impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * 加密算法枚举
 */
public enum EncryptAlgorithmEnum {
	/**
	 * 弱安全算法
	 */
	@Deprecated
	SYS_SHA1("$SHA-1$", EncryptCoderSha1Impl::new),
	SYS_SM3("$SM3$", EncryptCoderSm3Impl::new),
	SYS_NUMBER("todoBetter", EncryptCoderNumberImpl::new),
	@Deprecated
	SYS_DES_V_1("rentedex attachment encrypt v01", EncryptCoderDESV01Impl::new),
	@Deprecated
	SYS_XOR_V_2("rentedex attachment encrypt v02", EncryptCoderXorV02Impl::new),
	@Deprecated
	SYS_SM4_V_3_OLD("rentedex attachment encrypt v03", EncryptCoderSM4V03Impl::new),
	SYS_SM4_V_3("$09$", EncryptCoderSM4Impl::new),
	SYS_SHA256("$10$", EncryptCoderSha256::new),
	SYS_AES("$11$", EncryptCoderAESImpl::new),
	FM_SM3("$21$", EncryptCoderFMSM3Impl::new),
	FM_SM4("$22$", EncryptCoderFMSM4Impl::new),
	SAN_SM3("$41$", EncryptCoderSansecSM3Impl::new),
	SAN_SM4("$42$", EncryptCoderSansecSM4Impl::new),
	EMPTY_CODER("it's tab", EncryptCoderEmptyImpl::new),
	;
	/**
	 * Caches the longest mark string itself, despite the name; it is filled on first call to
	 * maxLengthMark.
	 */
	private static String MAX_MARK_LENGTH = null;
	private String config;
	private String value;
	/**
	 * Volatile so that the double-checked creation in getEncryptCoder publishes a fully built
	 * coder to other threads.
	 */
	private volatile AbstractEncryptCoder encryptCoder;
	/**
	 * Called at most once per constant, under that constant's lock.
	 */
	private SupplierExtend<AbstractEncryptCoder> factory;

	public String getConfig() {
		return config;
	}

	public String getValue() {
		return value;
	}

	public AbstractEncryptCoder getEncryptCoder() throws CoderException {
		if (Objects.isNull(encryptCoder)) {
			// Locks on the constant itself, so creating one algorithm never blocks the creation of
			// another.
			synchronized (this) {
				if (Objects.isNull(encryptCoder)) {
					encryptCoder = getFactory().get();
				}
			}
		}
		// Every call, including those that hit the cache, passes the coder through
		// AlgorithmHystrix.check before it is returned.
		return AlgorithmHystrix.check(encryptCoder);
	}

	private SupplierExtend<AbstractEncryptCoder> getFactory() throws CoderException {
		if (Objects.isNull(factory)) {
			// A constant built without a factory fails when first used rather than at class load.
			throw new CoderException(String.format("encrypt algorithm[%s] not implement!", name()));
		}
		return factory;
	}

	/**
	 * Returns the longest value, not its length. Only a strictly longer mark replaces the current
	 * one, so on a tie the earlier constant wins. The three "rentedex attachment encrypt v0x" marks
	 * are all 29 characters, so SYS_DES_V_1's mark is kept.
	 */
	public static String maxLengthMark() {
		if (Objects.nonNull(MAX_MARK_LENGTH)) {
			return MAX_MARK_LENGTH;
		}
		String algorithmMark = null;
		for (EncryptAlgorithmEnum algorithmMarkEnum : EncryptAlgorithmEnum.values()) {
			String enumValue = algorithmMarkEnum.getValue();
			if (Objects.isNull(algorithmMark) || algorithmMark.length() < enumValue.length()) {
				algorithmMark = enumValue;
			}
		}
		MAX_MARK_LENGTH = algorithmMark;
		return algorithmMark;
	}

	/**
	 * 根据config获得加密器
	 *
	 * @param config 加密算法存到数据库的值,也就是枚举名
	 * @throws CoderException
	 */
	public static AbstractEncryptCoder getEncryptCoderByConfig(String config) throws CoderException {
		// The config value equals the enum name, e.g. "SYS_AES" resolves to the AES coder; an
		// unknown name throws CoderException.
		return Stream.of(EncryptAlgorithmEnum.values())
				.filter(encryptAlgorithmEnum -> Objects.equals(encryptAlgorithmEnum.getConfig(), config)).findAny()
				.orElseThrow(() -> new CoderException(String.format("encrypt algorithm[%s] not implement!", config)))
				.getEncryptCoder();
	}

	/**
	 * 根据mark获得加密器
	 *
	 * @param mark 密文头部,标记密文算法的字符串
	 */
	public static AbstractEncryptCoder getEncryptCoderByMark(String mark) throws CoderException {
		// Matching uses startsWith, so a mark longer than the header, such as a whole ciphertext,
		// still matches its leading mark.
		Optional<EncryptAlgorithmEnum> algorithmEnum = Stream.of(EncryptAlgorithmEnum.values())
			.filter(encryptAlgorithmEnum -> mark.startsWith(encryptAlgorithmEnum.getValue())).findAny();
		if (algorithmEnum.isPresent()) {
			return algorithmEnum.get().getEncryptCoder();
		}
		// Base64 text always has a length that is a multiple of 4, so any other length cannot be
		// an encoded header.
		if (mark.length() % 4 != 0) {
			throw new CoderException("mark length not match any,it is not a base64 encode string");
		}
		// May throw IllegalArgumentException on characters outside the Base64 alphabet;
		// EncryptCoderFactory catches it and falls back.
		byte[] decode = Base64.getDecoder().decode(mark);
		String decodeStr = new String(decode, StandardCharsets.UTF_8);
		// An unmatched decoded header throws RuntimeException rather than CoderException.
		return Stream.of(EncryptAlgorithmEnum.values())
			.filter(encryptAlgorithmEnum -> decodeStr.startsWith(encryptAlgorithmEnum.getValue()))
			.findAny()
			.orElseThrow(() -> new RuntimeException(String.format("encrypt algorithm header[%s] not found!", decodeStr)))
			.getEncryptCoder();
	}


	EncryptAlgorithmEnum(String value, SupplierExtend<AbstractEncryptCoder> factory) {
		this.value = value;
		this.factory = factory;
		// The config value is always the constant's own name.
		this.config = name();
	}


}
