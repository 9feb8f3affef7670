package com.rentedex.ctp.common.parser;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

/**
 * The text of Office documents (Word, Excel, PowerPoint, Visio; the old binary formats and the
 * OOXML ones), for the full-text search.
 */
public class OfficeExtractor {

	private static final Log log = LogFactory.getLog(OfficeExtractor.class);

	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	/** The file's text, or null when it cannot be read. The MIME type is not needed: the content tells. */
	public String getContentString(String... mimeType) {
		if (file == null) {
			return null;
		}
		POITextExtractor extractor = null;
		try {
			extractor = ExtractorFactory.createExtractor(file);
			return docTextFilter(extractor.getText());
		} catch (Exception e) {
			log.warn("Office 文档内容读取失败: " + file.getName(), e);
			return null;
		} finally {
			if (extractor != null) {
				try {
					extractor.close();
				} catch (Exception e) {
					// nothing more to read
				}
			}
		}
	}

	/**
	 * Drops what Word text carries besides the words: the control characters of fields and
	 * embedded objects (all control characters but tab and line breaks).
	 */
	public static String docTextFilter(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
