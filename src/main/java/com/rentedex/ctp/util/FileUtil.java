package com.rentedex.ctp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 文件与目录的常用操作。出错时记日志并返回 false，不抛出。
 */
public final class FileUtil {
	private static final Log log = CtpLogFactory.getLog(FileUtil.class);

	private FileUtil() {
	}

	/** file 是否在 directory 之下（按规范路径，防止 ../ 越出目录） */
	public static boolean inDirectory(File file, File directory) {
		if (file == null || directory == null) {
			return false;
		}
		try {
			String f = file.getCanonicalPath();
			String d = directory.getCanonicalPath();
			return f.equals(d) || f.startsWith(d.endsWith(File.separator) ? d : d + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** 建立目录（含上级目录） */
	public static boolean makeDir(String path) {
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	/** 去掉最后一个扩展名：a.b.zip -> a.b */
	public static String getFileNameWithoutSuffix(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}

	/** 清空目录中的内容，目录本身保留（不存在时建立） */
	public static boolean clearFolder(File folder) {
		try {
			if (folder.isDirectory()) {
				FileUtils.cleanDirectory(folder);
				return true;
			}
			return folder.mkdirs();
		} catch (IOException e) {
			log.error("清空目录失败: " + folder, e);
			return false;
		}
	}

	public static boolean copyFile(File src, File dest) {
		try {
			FileUtils.copyFile(src, dest);
			return true;
		} catch (IOException e) {
			log.error("复制文件失败: " + src + " -> " + dest, e);
			return false;
		}
	}

	/** 删除文件或目录（含其中内容） */
	public static boolean deleteFile(File file) {
		return file != null && (!file.exists() || FileUtils.deleteQuietly(file));
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	/** 把内容（UTF-8）写入文件，覆盖原内容 */
	public static boolean addContent(File file, String content) {
		try {
			FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			log.error("写文件失败: " + file, e);
			return false;
		}
	}

	/** 按扩展名取 MIME 类型，不认识的为 application/octet-stream */
	public static String getMimeType(String fileName) {
		String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName.toLowerCase());
		if (type == null && fileName != null) {
			String ext = FilenameUtils.getExtension(fileName).toLowerCase();
			if ("doc".equals(ext)) {
				type = "application/msword";
			} else if ("xls".equals(ext)) {
				type = "application/vnd.ms-excel";
			} else if ("ppt".equals(ext)) {
				type = "application/vnd.ms-powerpoint";
			} else if ("pdf".equals(ext)) {
				type = "application/pdf";
			} else if ("docx".equals(ext)) {
				type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			} else if ("xlsx".equals(ext)) {
				type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			} else if ("pptx".equals(ext)) {
				type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
			}
		}
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * 文本文件的编码：有 BOM 时按 BOM；否则开头 64KB 是合法 UTF-8 时为 UTF-8，不然为 GBK
	 */
	public static String detectEncoding(String path) throws IOException {
		byte[] head = new byte[65536];
		int n;
		InputStream in = new FileInputStream(path);
		try {
			n = in.read(head);
		} finally {
			in.close();
		}
		if (n >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
			return "UTF-8";
		}
		if (n >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
			return "UTF-16BE";
		}
		if (n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
			return "UTF-16LE";
		}
		if (n <= 0) {
			return "UTF-8";
		}
		// The last few bytes may be a character cut in two by the read, so they are left out.
		int len = n;
		if (n == head.length) {
			int i = n - 1;
			while (i > n - 4 && (head[i] & 0xc0) == 0x80) {
				i--;
			}
			if ((head[i] & 0xc0) == 0xc0) {
				len = i;
			}
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(head, 0, len));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	/**
	 * 下载时 Content-Disposition 中的文件名：IE/Edge 用 URL 编码，其它浏览器用 UTF-8 字节的 ISO-8859-1 形式
	 */
	public static String getDownloadFileName(HttpServletRequest request, String fileName) {
		if (fileName == null) {
			return "";
		}
		String agent = request == null ? null : request.getHeader("User-Agent");
		try {
			if (agent != null && (agent.contains("MSIE") || agent.contains("Trident") || agent.contains("Edge"))) {
				return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
			}
			return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return fileName;
		}
	}
}
