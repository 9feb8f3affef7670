/*
 * Writes report values into Apache POI cells with a number format picked from the cell's type
 * code. Codes fall in three bands: 100 to 110 for plain numbers, 200 to 208 for percentages and
 * 300 to 310 for thousands-grouped numbers, where the last digits give the decimal places.
 * getCellType maps a user-chosen format string into a band. afterCellRender builds or reuses one
 * CellStyle per type per workbook from a cache guarded by a single lock, and clearStyleMap empties
 * that cache.
 */
package com.rentedex.ctp.form.formreport.bo;

import com.rentedex.ctp.common.excel.DataCell;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;

public class ReportDataCell extends DataCell {

	/**
	 * Each code is its band's base plus the number of decimal places, e.g. NUMERIC_3 = 100 + 3 and
	 * PERCENT_2 = 200 + 2.
	 */
	public static final int NUMERIC_0 = 100;// 数字，0位小数

	public static final int NUMERIC_1 = 101;// 数字，1位小数

	public static final int NUMERIC_2 = 102;// 数字，2位小数

	public static final int NUMERIC_3 = 103;// 数字，3位小数

	public static final int NUMERIC_4 = 104;// 数字，4位小数

	public static final int NUMERIC_5 = 105;// 数字，5位小数

	public static final int NUMERIC_6 = 106;// 数字，6位小数

	public static final int NUMERIC_7 = 107;// 数字，7位小数

	public static final int NUMERIC_8 = 108;// 数字，8位小数

	public static final int NUMERIC_9 = 109;// 数字，9位小数

	public static final int NUMERIC_10 = 110;// 数字，10位小数

	public static final int PERCENT_0 = 200;// 百分比，0位小数

	public static final int PERCENT_1 = 201;// 百分比，1位小数

	public static final int PERCENT_2 = 202;// 百分比，2位小数

	public static final int PERCENT_3 = 203;// 百分比，3位小数

	public static final int PERCENT_4 = 204;// 百分比，4位小数

	public static final int PERCENT_5 = 205;// 百分比，5位小数

	public static final int PERCENT_6 = 206;// 百分比，6位小数

	public static final int PERCENT_7 = 207;// 百分比，7位小数

	public static final int PERCENT_8 = 208;// 百分比，8位小数

	public static final int THOUSANDTH_0 = 300;// 千分位，0位小数

	public static final int THOUSANDTH_1 = 301;

	public static final int THOUSANDTH_2 = 302;

	public static final int THOUSANDTH_3 = 303;

	public static final int THOUSANDTH_4 = 304;

	public static final int THOUSANDTH_5 = 305;

	public static final int THOUSANDTH_6 = 306;

	public static final int THOUSANDTH_7 = 307;

	public static final int THOUSANDTH_8 = 308;

	public static final int THOUSANDTH_9 = 309;

	public static final int THOUSANDTH_10 = 310;// 千分位，10位小数

	/**
	 * Public static map that clearStyleMap empties together with the per-workbook cache.
	 */
	public static final Map<Integer, CellStyle> cellStyleMap = new HashMap<Integer, CellStyle>();

	/**
	 * A POI style belongs to one workbook, so styles are cached per workbook, each entry mapping
	 * type code to its style; WeakHashMap lets an entry go once its workbook is no longer
	 * referenced elsewhere.
	 */
	private static final Map<Workbook, Map<Integer, CellStyle>> workbookStyleMap = new WeakHashMap<Workbook, Map<Integer, CellStyle>>();

	/**
	 * Clears both maps under the same lock that afterCellRender takes, so clearing cannot
	 * interleave with a cache lookup.
	 */
	public static void clearStyleMap() {
		synchronized (workbookStyleMap) {
			cellStyleMap.clear();
			workbookStyleMap.clear();
		}
	}

	/**
	 * 在渲染单元格后执行处理逻辑
	 * @param target 单元格
	 */
	@Override
	public void afterCellRender(Object target) {
		Cell cell = (Cell) target;
		Workbook workBook = cell.getSheet().getWorkbook();
		int _thisType = this.getType();
		CellStyle cellStyle;
		// Lookup and creation happen under one lock so two threads rendering the same workbook
		// share one style per type instead of each creating its own.
		synchronized (workbookStyleMap) {
			Map<Integer, CellStyle> styleMap = workbookStyleMap.get(workBook);
			if (null == styleMap) {
				styleMap = new HashMap<Integer, CellStyle>();
				workbookStyleMap.put(workBook, styleMap);
			}
			cellStyle = styleMap.get(_thisType);
			if (null == cellStyle) {
				cellStyle = workBook.createCellStyle();
				cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);// 设置垂直居中
				cellStyle.setHidden(true);
				cellStyle.setWrapText(true);// 列宽比较小的时候，自动换行
				// A style is built once per type and workbook: vertically centred, hidden,
				// wrapped, with the pattern from getFormateByType registered in the workbook's
				// DataFormat table.
				String formatStr = this.getFormateByType(_thisType);
				DataFormat df = workBook.createDataFormat();
				Short format = df.getFormat(formatStr);
				cellStyle.setDataFormat(format);
				styleMap.put(_thisType, cellStyle);
			}
		}
		cell.setCellStyle(cellStyle);
		// Content that parses as a double is stored as a number so the format applies, e.g. "0.5"
		// under PERCENT_1 shows as 50.0%; content that does not parse is written as text.
		try {
			cell.setCellValue(Double.parseDouble(this.getContent()));
		} catch (NumberFormatException e) {
			cell.setCellValue(this.getContent());
		}
	}

	/**
	 * Pattern per code: "##0" plus one "0" per decimal place, with "%" appended for percentages
	 * and "#,##0" for thousands grouping; unknown codes fall back to "##0". The switch reads
	 * this.getType(), the same value afterCellRender passes as type.
	 */
	private String getFormateByType(int type) {
		String formatStr = "";
		switch (this.getType()) {
			case ReportDataCell.NUMERIC_0:
				formatStr = "##0";
				break;
			case ReportDataCell.NUMERIC_1:
				formatStr = "##0.0";
				break;
			case ReportDataCell.NUMERIC_2:
				formatStr = "##0.00";
				break;
			case ReportDataCell.NUMERIC_3:
				formatStr = "##0.000";
				break;
			case ReportDataCell.NUMERIC_4:
				formatStr = "##0.0000";
				break;
			case ReportDataCell.NUMERIC_5:
				formatStr = "##0.00000";
				break;
			case ReportDataCell.NUMERIC_6:
				formatStr = "##0.000000";
				break;
			case ReportDataCell.NUMERIC_7:
				formatStr = "##0.0000000";
				break;
			case ReportDataCell.NUMERIC_8:
				formatStr = "##0.00000000";
				break;
			case ReportDataCell.NUMERIC_9:
				formatStr = "##0.000000000";
				break;
			case ReportDataCell.NUMERIC_10:
				formatStr = "##0.0000000000";
				break;
			case ReportDataCell.PERCENT_0:
				formatStr = "##0%";
				break;
			case ReportDataCell.PERCENT_1:
				formatStr = "##0.0%";
				break;
			case ReportDataCell.PERCENT_2:
				formatStr = "##0.00%";
				break;
			case ReportDataCell.PERCENT_3:
				formatStr = "##0.000%";
				break;
			case ReportDataCell.PERCENT_4:
				formatStr = "##0.0000%";
				break;
			case ReportDataCell.PERCENT_5:
				formatStr = "##0.00000%";
				break;
			case ReportDataCell.PERCENT_6:
				formatStr = "##0.000000%";
				break;
			case ReportDataCell.PERCENT_7:
				formatStr = "##0.0000000%";
				break;
			case ReportDataCell.PERCENT_8:
				formatStr = "##0.00000000%";
				break;
			case ReportDataCell.THOUSANDTH_0:
				formatStr = "#,##0";
				break;
			case ReportDataCell.THOUSANDTH_1:
				formatStr = "#,##0.0";
				break;
			case ReportDataCell.THOUSANDTH_2:
				formatStr = "#,##0.00";
				break;
			case ReportDataCell.THOUSANDTH_3:
				formatStr = "#,##0.000";
				break;
			case ReportDataCell.THOUSANDTH_4:
				formatStr = "#,##0.0000";
				break;
			case ReportDataCell.THOUSANDTH_5:
				formatStr = "#,##0.00000";
				break;
			case ReportDataCell.THOUSANDTH_6:
				formatStr = "#,##0.000000";
				break;
			case ReportDataCell.THOUSANDTH_7:
				formatStr = "#,##0.0000000";
				break;
			case ReportDataCell.THOUSANDTH_8:
				formatStr = "#,##0.00000000";
				break;
			case ReportDataCell.THOUSANDTH_9:
				formatStr = "#,##0.000000000";
				break;
			case ReportDataCell.THOUSANDTH_10:
				formatStr = "#,##0.0000000000";
				break;
			default:
				formatStr = "##0";
		}
		return formatStr;
	}

	/**
	 * 根据用户所选择的格式，将类型转化成100-199，200-299，300-399之间
	 * 
	 * @param format 用户选择的格式
	 * @param type 列上统计的类型
	 * @return 单元格类型
	 */
	public static int getCellType(String format, int type) {
		int retInt = 0;
		// For the percentage band the last character is dropped first, e.g. the % in "0.00%", so
		// only digits and the dot are counted.
		if (type==PERCENT_0){
			format = format.substring(0,format.length()-1);
		}
		// The decimal count is the length minus the position after the dot: "0.00" with NUMERIC_0
		// gives 4 - 2 = 2, so 102; "0.00%" with PERCENT_0 becomes "0.00" and gives 202; "#,##0"
		// has no dot and stays 300.
		if (format.indexOf('.') != -1) {
			retInt = type + format.length() - (format.indexOf('.') + 1);
		} else { // 表示整数0
			retInt = type;
		}
		return retInt;
	}
}
