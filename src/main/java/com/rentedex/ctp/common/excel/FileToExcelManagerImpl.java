package com.rentedex.ctp.common.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 用 POI 写出、读入 Excel（.xls 为 97-2003 格式，其它为 .xlsx），以及写出 CSV。
 * 每个 DataRecord 一个工作表：标题行、副标题行、表头（列名一行，或多行带跨行跨列的表头），然后是各行数据。
 */
public class FileToExcelManagerImpl implements FileToExcelManager {
	private static final Log log = CtpLogFactory.getLog(FileToExcelManagerImpl.class);

	private static boolean isXls(String fileName) {
		return fileName != null && fileName.toLowerCase().endsWith(".xls");
	}

	private static String withExtension(String fileName) {
		String n = fileName == null ? "export" : fileName;
		String l = n.toLowerCase();
		return l.endsWith(".xls") || l.endsWith(".xlsx") ? n : n + ".xlsx";
	}

	Workbook toWorkbook(String fileName, DataRecord... records) {
		Workbook wb = isXls(fileName) ? new HSSFWorkbook() : new XSSFWorkbook();
		CellStyle titleStyle = wb.createCellStyle();
		Font bold = wb.createFont();
		bold.setBold(true);
		titleStyle.setFont(bold);
		titleStyle.setAlignment(HorizontalAlignment.CENTER);
		CellStyle headStyle = wb.createCellStyle();
		headStyle.setFont(bold);
		headStyle.setAlignment(HorizontalAlignment.CENTER);
		CellStyle wrap = wb.createCellStyle();
		wrap.setWrapText(true);
		int n = 0;
		for (DataRecord r : records) {
			if (r == null) {
				continue;
			}
			n++;
			String name = r.getSheetName() == null || r.getSheetName().trim().length() == 0 ? "sheet" + n : r.getSheetName();
			name = name.replaceAll("[\\\\/?*\\[\\]:]", "_");
			if (name.length() > 31) {
				name = name.substring(0, 31);
			}
			if (wb.getSheet(name) != null) {
				name = (name.length() > 28 ? name.substring(0, 28) : name) + "_" + n;
			}
			writeSheet(wb.createSheet(name), r, titleStyle, headStyle, wrap);
		}
		if (wb.getNumberOfSheets() == 0) {
			wb.createSheet("sheet1");
		}
		return wb;
	}

	private void writeSheet(Sheet sheet, DataRecord r, CellStyle titleStyle, CellStyle headStyle, CellStyle wrap) {
		int columns = r.getColumnName() == null ? 0 : r.getColumnName().length;
		for (List<DataCell> head : r.getDataHeadList()) {
			int c = 0;
			for (DataCell cell : head) {
				c += Math.max(1, cell.getColSpan());
			}
			columns = Math.max(columns, c);
		}
		for (DataRow row : r.getRows()) {
			columns = Math.max(columns, row.getCells().size());
		}
		int last = Math.max(0, columns - 1);
		int rowNo = 0;
		if (r.getTitle() != null) {
			Cell c = sheet.createRow(rowNo).createCell(0);
			c.setCellValue(r.getTitle());
			c.setCellStyle(titleStyle);
			if (last > 0) {
				sheet.addMergedRegion(new CellRangeAddress(rowNo, rowNo, 0, last));
			}
			rowNo++;
		}
		if (r.getSubTitle() != null) {
			Cell c = sheet.createRow(rowNo).createCell(0);
			c.setCellValue(r.getSubTitle());
			c.setCellStyle(wrap);
			if (last > 0) {
				sheet.addMergedRegion(new CellRangeAddress(rowNo, rowNo, 0, last));
			}
			rowNo++;
		}
		if (!r.getDataHeadList().isEmpty()) {
			rowNo = writeHead(sheet, r.getDataHeadList(), rowNo, headStyle);
		} else if (r.getColumnName() != null) {
			Row row = sheet.createRow(rowNo++);
			for (int i = 0; i < r.getColumnName().length; i++) {
				Cell c = row.createCell(i);
				c.setCellValue(r.getColumnName()[i]);
				c.setCellStyle(headStyle);
			}
		}
		for (DataRow dr : r.getRows()) {
			Row row = sheet.createRow(rowNo++);
			int i = 0;
			for (DataCell dc : dr.getCells()) {
				Cell c = row.createCell(i++);
				writeCell(c, dc);
				dc.afterCellRender(c);
			}
		}
		for (int i = 0; i < columns; i++) {
			if (r.getColumnWith() != null && i < r.getColumnWith().length) {
				sheet.setColumnWidth(i, Math.min(255, r.getColumnWith()[i]) * 256);
			} else {
				sheet.setColumnWidth(i, 20 * 256);
			}
		}
	}

	/** 多行表头：依次放入各单元格，跳过上面各行跨下来的位置，跨行跨列的合并 */
	private int writeHead(Sheet sheet, List<List<DataCell>> heads, int firstRow, CellStyle headStyle) {
		List<boolean[]> taken = new ArrayList<boolean[]>();
		int rowNo = firstRow;
		for (List<DataCell> head : heads) {
			int r = rowNo - firstRow;
			Row row = sheet.getRow(rowNo) == null ? sheet.createRow(rowNo) : sheet.getRow(rowNo);
			int col = 0;
			for (DataCell cell : head) {
				while (isTaken(taken, r, col)) {
					col++;
				}
				int rs = Math.max(1, cell.getRowSpan()), cs = Math.max(1, cell.getColSpan());
				Cell c = row.createCell(col);
				c.setCellValue(cell.getContent() == null ? "" : cell.getContent());
				c.setCellStyle(headStyle);
				if (rs > 1 || cs > 1) {
					sheet.addMergedRegion(new CellRangeAddress(rowNo, rowNo + rs - 1, col, col + cs - 1));
				}
				for (int i = 0; i < rs; i++) {
					for (int j = 0; j < cs; j++) {
						take(taken, r + i, col + j);
					}
				}
				col += cs;
			}
			rowNo++;
		}
		return Math.max(rowNo, firstRow + taken.size());
	}

	private static boolean isTaken(List<boolean[]> taken, int r, int c) {
		return r < taken.size() && c < taken.get(r).length && taken.get(r)[c];
	}

	private static void take(List<boolean[]> taken, int r, int c) {
		while (taken.size() <= r) {
			taken.add(new boolean[0]);
		}
		boolean[] a = taken.get(r);
		if (a.length <= c) {
			boolean[] b = new boolean[c + 16];
			System.arraycopy(a, 0, b, 0, a.length);
			a = b;
			taken.set(r, a);
		}
		a[c] = true;
	}

	private static void writeCell(Cell c, DataCell dc) {
		String v = dc.getContent();
		if (v == null) {
			c.setCellValue("");
			return;
		}
		if (dc.getType() == DataCell.TYPE_NUMBER) {
			try {
				c.setCellValue(Double.parseDouble(v.trim()));
				return;
			} catch (NumberFormatException e) {
				// not a number: written as text below
			}
		}
		c.setCellValue(v);
	}

	private static void setDownloadHeaders(HttpServletResponse response, String fileName, String contentType) throws IOException {
		response.reset();
		response.setContentType(contentType);
		String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
	}

	@Override
	public void save(HttpServletResponse response, String fileName, DataRecord... dataRecords) throws Exception {
		String name = withExtension(fileName);
		setDownloadHeaders(response, name, isXls(name) ? "application/vnd.ms-excel"
				: "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		Workbook wb = toWorkbook(name, dataRecords);
		OutputStream out = response.getOutputStream();
		try {
			wb.write(out);
			out.flush();
		} finally {
			wb.close();
		}
	}

	@Override
	public void saveExcelInBase(String filePath, String fileName, DataRecord titleContent) {
		String name = withExtension(fileName);
		File dir = new File(filePath);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			log.error("无法建立目录: " + dir);
			return;
		}
		try {
			Workbook wb = toWorkbook(name, titleContent);
			try {
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					wb.write(out);
				} finally {
					out.close();
				}
			} finally {
				wb.close();
			}
		} catch (IOException e) {
			log.error("保存 Excel 失败: " + name, e);
		}
	}

	@Override
	public void saveAsCSV(HttpServletResponse response, String fileName, DataRecord dataRecord) {
		String name = fileName == null ? "export.csv" : fileName.toLowerCase().endsWith(".csv") ? fileName : fileName + ".csv";
		try {
			setDownloadHeaders(response, name, "text/csv;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			PrintWriter w = response.getWriter();
			// The byte order mark lets Excel read the file as UTF-8.
			w.write('\ufeff');
			if (dataRecord.getColumnName() != null) {
				w.write(csvLine(dataRecord.getColumnName()));
			}
			for (DataRow row : dataRecord.getRows()) {
				String[] values = new String[row.getCells().size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.getCells().get(i).getContent();
				}
				w.write(csvLine(values));
			}
			w.flush();
		} catch (IOException e) {
			log.error("导出 CSV 失败: " + name, e);
		}
	}

	static String csvLine(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			String v = values[i] == null ? "" : values[i];
			if (v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			}
			sb.append(v);
		}
		return sb.append("\r\n").toString();
	}

	private static Workbook open(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return WorkbookFactory.create(in);
		} finally {
			in.close();
		}
	}

	/** 工作表的各行（每行为各单元格显示的文本，空行为空列表） */
	private static List<List<String>> read(Sheet sheet) {
		DataFormatter f = new DataFormatter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			List<String> cells = new ArrayList<String>();
			if (row != null) {
				for (int c = 0; c < row.getLastCellNum(); c++) {
					Cell cell = row.getCell(c);
					cells.add(cell == null ? "" : f.formatCellValue(cell).trim());
				}
			}
			rows.add(cells);
		}
		return rows;
	}

	@Override
	public List<String> readExcelTitleList(CtpAbstractFile attachmentFile) throws Exception {
		List<List<String>> rows = readExcel(attachmentFile);
		return rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
	}

	@Override
	public List<List<String>> readExcel(CtpAbstractFile file) throws Exception {
		Workbook wb = open(file);
		try {
			return read(wb.getSheetAt(0));
		} finally {
			wb.close();
		}
	}

	@Override
	public List<List<String>> readExcel(CtpAbstractFile file, String sheetName) throws Exception {
		return readExcelBySheets(file, sheetName);
	}

	@Override
	public List<List<List<String>>> readExcelBySheets(CtpAbstractFile file) throws Exception {
		Workbook wb = open(file);
		try {
			List<List<List<String>>> result = new ArrayList<List<List<String>>>();
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				result.add(read(wb.getSheetAt(i)));
			}
			return result;
		} finally {
			wb.close();
		}
	}

	@Override
	public List<List<List<String>>> readExcelBySheets(CtpAbstractFile file, int... sheetIndex) throws Exception {
		Workbook wb = open(file);
		try {
			List<List<List<String>>> result = new ArrayList<List<List<String>>>();
			for (int i : sheetIndex) {
				if (i >= 0 && i < wb.getNumberOfSheets()) {
					result.add(read(wb.getSheetAt(i)));
				}
			}
			return result;
		} finally {
			wb.close();
		}
	}

	@Override
	public List<List<String>> readExcelBySheets(CtpAbstractFile file, String sheetName) throws Exception {
		Workbook wb = open(file);
		try {
			Sheet s = wb.getSheet(sheetName);
			return s == null ? new ArrayList<List<String>>() : read(s);
		} finally {
			wb.close();
		}
	}

	/**
	 * 按模板导入：各工作表的数据行（跳过第一行表头），全部放入一个列表
	 */
	@Override
	public List<Object> readExcelAllContentBySheets(CtpAbstractFile file, String key, int... sheetIndex) throws Exception {
		List<Object> result = new ArrayList<Object>();
		for (List<List<String>> sheet : readExcelBySheets(file, sheetIndex)) {
			for (int i = 1; i < sheet.size(); i++) {
				result.add(sheet.get(i));
			}
		}
		return result;
	}
}
