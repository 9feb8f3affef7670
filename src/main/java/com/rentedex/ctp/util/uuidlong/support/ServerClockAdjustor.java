package com.rentedex.ctp.util.uuidlong.support;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * id 生成用的本机时钟与网卡地址。
 */
public final class ServerClockAdjustor {

	private ServerClockAdjustor() {
	}

	/** 当前时间（毫秒） */
	public static long now() {
		return System.currentTimeMillis();
	}

	/** 本机各网卡（非回环、有硬件地址的）的地址，按网卡名排序 */
	private static List<byte[]> macs() {
		List<NetworkInterface> nis = new ArrayList<NetworkInterface>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isLoopback() && ni.getHardwareAddress() != null && ni.getHardwareAddress().length >= 2) {
					nis.add(ni);
				}
			}
		} catch (SocketException e) {
			return new ArrayList<byte[]>();
		}
		Collections.sort(nis, (a, b) -> a.getName().compareTo(b.getName()));
		List<byte[]> result = new ArrayList<byte[]>();
		for (NetworkInterface ni : nis) {
			try {
				result.add(ni.getHardwareAddress());
			} catch (SocketException e) {
				// interface went away: skipped
			}
		}
		return result;
	}

	/** 第一块网卡的地址；没有网卡时为 null */
	public static byte[] getMac() {
		List<byte[]> m = macs();
		return m.isEmpty() ? null : m.get(0);
	}

	/** 各网卡地址的十六进制形式 */
	public static List<String> getMacs() {
		List<String> result = new ArrayList<String>();
		for (byte[] m : macs()) {
			result.add(bytesToHexString(m));
		}
		return result;
	}

	/** 如 {0x0a, 0xff} 为 "0aff"；null 为 null */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
