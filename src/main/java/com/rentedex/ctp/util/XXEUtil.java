package com.rentedex.ctp.util;

import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 防 XML 外部实体（XXE）攻击：解析器不加载外部实体与外部 DTD。
 */
public final class XXEUtil {
	private static final Log log = CtpLogFactory.getLog(XXEUtil.class);

	private static final String[][] FEATURES = {
			{"http://xml.org/sax/features/external-general-entities", "false"},
			{"http://xml.org/sax/features/external-parameter-entities", "false"},
			{"http://apache.org/xml/features/nonvalidating/load-external-dtd", "false"}};

	private XXEUtil() {
	}

	/** 关掉外部实体与外部 DTD；解析器不认识的特性跳过 */
	public static void prevent(XMLReader reader) {
		for (String[] f : FEATURES) {
			try {
				reader.setFeature(f[0], Boolean.parseBoolean(f[1]));
			} catch (SAXException e) {
				log.debug(f[0] + ": " + e.getMessage());
			}
		}
	}

	/** 解析 XML 文本，不加载外部实体 */
	public static Document safeParseText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		for (String[] f : FEATURES) {
			try {
				reader.setFeature(f[0], Boolean.parseBoolean(f[1]));
			} catch (SAXException e) {
				log.debug(f[0] + ": " + e.getMessage());
			}
		}
		return reader.read(new InputSource(new StringReader(text)));
	}
}
