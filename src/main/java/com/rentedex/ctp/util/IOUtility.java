package com.rentedex.ctp.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 流的复制、读取与关闭。
 */
public final class IOUtility {

	private IOUtility() {
	}

	/** @return 复制的字节数 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return IOUtils.copyLarge(in, out);
	}

	public static long copy(byte[] data, OutputStream out) throws IOException {
		return copy(new ByteArrayInputStream(data), out);
	}

	public static void copy(File src, File dest) throws IOException {
		FileUtils.copyFile(src, dest);
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	/** 按平台缺省编码读成文本 */
	public static String toString(InputStream in) throws IOException {
		return IOUtils.toString(in, Charset.defaultCharset());
	}

	public static String toString(InputStream in, String encoding) throws IOException {
		return IOUtils.toString(in, encoding);
	}

	/** flush 并关闭，忽略关闭时的错误 */
	public static void shutdownStream(OutputStream out) {
		if (out != null) {
			try {
				out.flush();
			} catch (IOException e) {
				// closing below still runs
			}
			IOUtils.closeQuietly(out);
		}
	}
}
