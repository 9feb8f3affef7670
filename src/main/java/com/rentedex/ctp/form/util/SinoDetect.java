package com.rentedex.ctp.form.util;

/**
 * 判断字节流的编码，结果为编码表中的序号：0 GB2312，1 GBK，2 HZ，3 BIG5，4 EUC-TW，5 ISO_2022_CN，
 * 6 UTF8，7 UNICODE，8 ASCII，9 OTHER（与调用方的编码表一致）。
 */
public class SinoDetect {

	public static final int GB2312 = 0;
	public static final int GBK = 1;
	public static final int HZ = 2;
	public static final int BIG5 = 3;
	public static final int ISO2022CN = 5;
	public static final int UTF8 = 6;
	public static final int UNICODE = 7;
	public static final int ASCII = 8;
	public static final int OTHER = 9;

	public int detectEncoding(byte[] bytes) {
		if (bytes.length >= 2 && ((bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF || (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)) {
			return UNICODE;
		}
		boolean ascii = true;
		for (byte b : bytes) {
			if ((b & 0x80) != 0) {
				ascii = false;
				break;
			}
		}
		if (ascii) {
			String text = new String(bytes);
			if (text.contains("~{") && text.contains("~}")) {
				return HZ;
			}
			if (text.contains("\u001B$)A") || text.contains("\u001B$)G")) {
				return ISO2022CN;
			}
			return ASCII;
		}
		if (isUtf8(bytes)) {
			return UTF8;
		}
		int gb2312 = 0;
		int gbk = 0;
		int big5 = 0;
		for (int i = 0; i < bytes.length - 1; i++) {
			int lead = bytes[i] & 0xFF;
			int trail = bytes[i + 1] & 0xFF;
			if (lead < 0x81) {
				continue;
			}
			if (lead >= 0xA1 && lead <= 0xF7 && trail >= 0xA1 && trail <= 0xFE) {
				gb2312++;
			} else if (lead <= 0xFE && trail >= 0x40 && trail <= 0xFE && trail != 0x7F) {
				gbk++;
			}
			if (lead >= 0xA1 && lead <= 0xF9 && (trail >= 0x40 && trail <= 0x7E)) {
				big5++;
			}
			i++;
		}
		if (gb2312 == 0 && gbk == 0 && big5 == 0) {
			return OTHER;
		}
		if (big5 > gbk && big5 > gb2312) {
			return BIG5;
		}
		return gbk > 0 ? GBK : GB2312;
	}

	private static boolean isUtf8(byte[] bytes) {
		int i = 0;
		boolean multi = false;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			int n;
			if (b < 0x80) {
				n = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				n = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				n = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				n = 3;
			} else {
				return false;
			}
			if (i + n >= bytes.length && n > 0) {
				return false;
			}
			for (int k = 1; k <= n; k++) {
				if ((bytes[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			multi |= n > 0;
			i += n + 1;
		}
		return multi;
	}
}
