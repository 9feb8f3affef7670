package com.rentedex.ctp.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CheckstyleReportAnalyzer {
	
	static class Report{
	    
        @Override
        public String toString() {
            return name + "\t" + fileCount + "\t" + errorCount + "\t" + warningCount;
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
	    public List<String> getErrors() {
            return errors;
        }
        private List<String> errors = new ArrayList<String>();
	    private String name;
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
		// setFeature can throw SAXException, which lands in the empty catch below and returns a
		// Report with no name and zero counts.
		try {
			// 禁止加载外部实体和DTD
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			File file = new File(filename);
			
			report.setName(file.getName().split("_")[1]);
			
			Document document = saxReader.read(file);
			
			Element root = document.getRootElement();

			int fileCount = 0;
			int errorCount = 0;
			int warningCount = 0;
			
			for (Object o : root.elements("file")) {
				Element eFile = (Element) o;
				// Every child is read whatever its tag; only severity "warning" or "error" is
				// counted and any other value is ignored.
				for (Object oError : eFile.elements()) {
					Element eError = (Element) oError;
					
					String severity = eError.attributeValue("severity");
					if ("warning".equals(severity)) {
						warningCount++;
					}
					if ("error".equals(severity)) {
						errorCount++;
						report.addError(eError.attributeValue("source"));
					}
				}
				fileCount++;
			}
			
			// The stored file count is half the number of file elements, rounded down by integer
			// division: 7 elements give 3.
			report.setFileCount(fileCount / 2);
			report.setErrorCount(errorCount);
			report.setWarningCount(warningCount);
			
		} catch (DocumentException e) {
		} catch (SAXException e) {
		}
		// On a parse failure the Report comes back with its name set but all counts zero and no
		// errors listed.
		return report;
	}
}
