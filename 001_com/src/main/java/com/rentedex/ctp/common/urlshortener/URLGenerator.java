package com.rentedex.ctp.common.urlshortener;

/**
 * URL隐藏变量符号化调整，根据序号进行编码，不是随机编码<br>
 *
 */
public final class URLGenerator {

	/** The mapping characters **/
	public static final String ALPHABET = "4z3h5dys7p8w9bvfjck6m2ngqertx";
	public static final int BASE = ALPHABET.length();

	/**
	 * Encodes num using this alphabet.
	 * 
	 * @param num
	 * @return
	 */
	public static String encode(int num) {
		// Digits are prepended, most significant first. A num of zero or less yields an empty
		// string.
		StringBuilder sb = new StringBuilder();
		while (num > 0) {
			sb.insert(0, ALPHABET.charAt(num % BASE));
			num /= BASE;
		}
		return sb.toString();
	}

	/**
	 * 反编译
	 * @param code
	 * @return
	 */
	public static int decode(String code) {
		int num = 0;
		// Reverses encode for strings it produced. A character not in ALPHABET adds -1 for that
		// digit, and long codes can overflow int.
		for (int i = 0; i < code.length(); i++)
			num = num * BASE + ALPHABET.indexOf(code.charAt(i));
		return num;
	}

	private URLGenerator() {
	}

}
