package com.rentedex.ctp.common.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * The text of WPS documents (.wps text and .et sheets, which are stored in the formats of Word and
 * Excel 97-2003), for the full-text search.
 */
public class WPSFileParser {

	public String getWPSWordContent(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			WordExtractor extractor = new WordExtractor(in);
			try {
				return OfficeExtractor.docTextFilter(extractor.getText());
			} finally {
				extractor.close();
			}
		} finally {
			in.close();
		}
	}

	public String getWPSExcelContent(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			ExcelExtractor extractor = new ExcelExtractor(workbook);
			try {
				extractor.setIncludeSheetNames(true);
				return extractor.getText();
			} finally {
				extractor.close();
			}
		} finally {
			in.close();
		}
	}
}
