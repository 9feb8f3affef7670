package com.rentedex.ctp.tool;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CheckstyleReportAnalyzer {
	private static final Log log = CtpLogFactory.getLog(CheckstyleReportAnalyzer.class);
	
	/**
	 * Mutable holder that parse fills through its setters; the three counts start at zero and the
	 * error list starts empty.
	 */
	static class Report {

		private List<String> errors = new ArrayList<String>();
		private String name;
		@Override
		public String toString(){
			// Tab-separated fields in order: name, file count, error count, warning count.
			return name + "\t" + fileCount + "\t" + errorCount+"\t" + warningCount;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void addError(String msg) {
			errors.add(msg);
		}
		/**
		 * Returns the list itself, so a caller's additions or removals change this report.
		 */
		public List<String> getErrors() {
			return errors;
		}
		private int errorCount = 0;
		public int getErrorCount() {
			return errorCount;
		}
		public void setErrorCount(int errorCount) {
			this.errorCount = errorCount;
		}

		public int getFileCount() {
			return fileCount;
		}
		public void setFileCount(int fileCount) {
			this.fileCount = fileCount;
		}
		public int getWarningCount() {
			return warningCount;
		}
		public void setWarningCount(int warningCount) {
			this.warningCount = warningCount;
		}
		private int fileCount = 0;
		private int warningCount = 0;
	}
	
	public static Report parse(String filename) {
		Report report = new Report();
		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// A parser that lacks one of these features only logs at debug level, and parsing
			// still goes ahead.
			if(log.isDebugEnabled()){
				log.debug(e.getMessage());
			}
		}
		Document document;
		try {
			CtpLocalFile file = new CtpLocalFile(filename);
			
			report.setName(file.getName().split("_")[1]);
			document = saxReader.read(file);
			Element root = document.getRootElement();
			
			int fileCount = 0;
			int errorCount = 0;
			int warningCount = 0;
			// Only direct children of the root named "file" are visited, while every child of each
			// one is checked for a severity attribute, whatever its tag.
			for (Object o : root.elements("file")) {
				Element file2 = (Element) o;
				
				for (Object oError : file2.elements()) {
					Element error = (Element) oError;
					String severity = error.attributeValue("severity");
					// Severities other than "warning" and "error" count toward neither total.
					if("warning".equals(severity)) {
						warningCount++;
					} 
					if("error".equals(severity)) {
						errorCount++;
						// Stores the source attribute once per error, duplicates included.
						report.addError(error.attributeValue("source"));
					}
					
				}
				
				fileCount++;
			}
			// Integer division of the file element count, so 5 elements give 2.
			report.setFileCount(fileCount / 2);
			report.setErrorCount(errorCount);
			report.setWarningCount(warningCount);
		} catch (DocumentException e) {
			if(log.isDebugEnabled()){
				log.debug(e.getMessage());
			}
			// Keeps the DocumentException as the cause, so callers see the failing file name and
			// the parser's message without handling a checked exception.
			throw new IllegalStateException("Cannot parse checkstyle report: " + filename, e);
		}
		return report;
	}
}
