package com.rentedex.ctp.common.security;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.SystemConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Check values for the ids and parameters that pages hand back (the "v" of a link: digest, verify,
 * and func_digest for the pages), and the security switches of the system configuration.
 * A check value is a SHA-256 over a secret that this server draws at start and the values, so a
 * page cannot make one up for another id.
 */
public class SecurityHelper {

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String SECRET;

	static {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		SECRET = toHex(b);
	}

	private SecurityHelper() {
	}

	/** The check value of the values params, in order. */
	public static String digest(Object... params) {
		StringBuilder sb = new StringBuilder(SECRET);
		if (params != null) {
			for (Object p : params) {
				sb.append('|').append(p);
			}
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return toHex(md.digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether v is the check value of data. */
	public static boolean verify(String data, String v) {
		return v != null && digest(data).equals(v);
	}

	// The page functions (fixed arities for the tag library).
	public static String func_digest(Object p1) {
		return digest(p1);
	}

	public static String func_digest(Object p1, Object p2) {
		return digest(p1, p2);
	}

	public static String func_digest(Object p1, Object p2, Object p3) {
		return digest(p1, p2, p3);
	}

	public static String func_digest(Object p1, Object p2, Object p3, Object p4) {
		return digest(p1, p2, p3, p4);
	}

	public static String func_digest(Object p1, Object p2, Object p3, Object p4, Object p5) {
		return digest(p1, p2, p3, p4, p5);
	}

	/** A random non-negative number. */
	public static int randomInt() {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	public static SystemConfig getSystemConfig() {
		return (SystemConfig) AppContext.getBean("systemConfig");
	}

	/** The national (SM) algorithms are on (configuration item gm_crypt_enable). */
	public static boolean isGmEnabled() {
		return SystemConfig.ENABLE.equals(getSystemConfig().get("gm_crypt_enable"));
	}

	/** The login page sends the password encrypted (configuration item cryptLoginPassword). */
	public static boolean isCryptPassword() {
		return SystemConfig.ENABLE.equals(getSystemConfig().get("cryptLoginPassword"));
	}

	/**
	 * The clear text of a value that the login page encrypted (DES, MessageEncoder) with the
	 * session id as key; null when it cannot be decrypted.
	 */
	public static String decrypt(String cryptData) {
		if (cryptData == null) {
			return null;
		}
		HttpServletRequest request = AppContext.getRawRequest();
		HttpSession session = request == null ? null : request.getSession(false);
		if (session == null) {
			return null;
		}
		try {
			return MessageEncoder.decrypt(cryptData, session.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
