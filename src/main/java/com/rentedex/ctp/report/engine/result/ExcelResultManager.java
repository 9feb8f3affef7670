/*
 * Builds an Excel workbook from a saved report design and its result data. exportExcel loads the
 * design and picks a path by design type. Query designs go to queryWorkBook, which streams paged
 * query results into an SXSSFWorkbook through workbookAddData. Stats, multi-stats and
 * scheduled-stats designs go to statsWorkBook, which fills an in-memory XSSFWorkbook with value
 * cells first and then with row-group labels, merged or not. Every path builds its sheet with
 * newSheet and its styles with newCellStyle and the style builders. All seven manager fields must
 * be injected through the setters before exportExcel is called.
 */
package com.rentedex.ctp.report.engine.result;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.MultstatsManager;
import com.rentedex.ctp.report.engine.manager.QueryManager;
import com.rentedex.ctp.report.engine.manager.SchStatsManager;
import com.rentedex.ctp.report.engine.manager.SchStatsStoreManager;
import com.rentedex.ctp.report.engine.manager.StatsManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.util.FormartUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelResultManager {
	
	private final Log logger = CtpLogFactory.getLog(this.getClass());
	/**
	 * Collaborators set through the setters below: designManager loads designs and design beans,
	 * queryManager and the stats managers fetch data, and dataSourceManager supplies names for the
	 * subtitle.
	 */
	private DesignManager designManager;
	private QueryManager queryManager;
	private DataSourceManager dataSourceManager;
	private StatsManager statsManager;
	private MultstatsManager multstatsManager;
	private SchStatsManager schStatsManager;
	private SchStatsStoreManager schStatsStoreManager;

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setQueryManager(QueryManager queryManager) {
		this.queryManager = queryManager;
	}

	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	public void setStatsManager(StatsManager statsManager) {
		this.statsManager = statsManager;
	}

	public void setMultstatsManager(MultstatsManager multstatsManager) {
		this.multstatsManager = multstatsManager;
	}

	public void setSchStatsManager(SchStatsManager schStatsManager) {
		this.schStatsManager = schStatsManager;
	}

	public void setSchStatsStoreManager(SchStatsStoreManager schStatsStoreManager) {
		this.schStatsStoreManager = schStatsStoreManager;
	}
    
    /**
     * Returns null when the design type matches none of the four branches. Cross results arrive as
     * an Object pair: index 0 holds the list of cross (column) header values and index 1 holds the
     * body rows, each row a map keyed by field key.
     */
    @SuppressWarnings("unchecked")
	public Workbook exportExcel(Map<String, Object> params) throws BusinessException {
    	ReportQueryParams queryParams  = ReportQueryParams.of(params);
    	ReportDesign reportDesign = designManager.getReportDesign(queryParams.getDesignId());
    	Workbook workBook = null;
    	// Compares against the enum constant's name, so the stored design type must match it
    	// exactly, case included.
    	if(reportDesign.getDesignType().equals(ReportConstants.DesignType.QUERY.name())){
    		workBook = queryWorkBook(queryParams,reportDesign);
    	}else if(StatsTableResultManager.isStats(reportDesign)){
    		StatsDesignBean statsDesignBean = designManager.getStatsDesignBean(reportDesign);
    		List<Map<String, Object>> bodyData = null;
    		List<Object> crossList = null;
    		if(statsDesignBean.isCross()){
    			Object[] datas = statsManager.getCrossStatsData(statsDesignBean, queryParams);
    			bodyData = (List<Map<String, Object>>) datas[1];
    			crossList = (List<Object>) datas[0];
    		}else{
    			bodyData =  statsManager.getStatsData(statsDesignBean, queryParams);
    		}
    		workBook =  statsWorkBook(statsDesignBean, bodyData, crossList,statsDesignBean.getTitle(),getSubTitle(reportDesign));
    	}else if(StatsTableResultManager.isMultstats(reportDesign)){
    		MultStatsDesignBean multStatsDesignBean  = designManager.getMultstatsDesignBean(reportDesign);
    		List<Map<String, Object>> bodyData = null;
    		List<Object> crossList = null;
    		if(multStatsDesignBean.isCross()){
    			Object[] datas = multstatsManager.getCrossStatsData(multStatsDesignBean, queryParams);
    			bodyData = (List<Map<String, Object>>) datas[1];
    			crossList = (List<Object>) datas[0];
    		}else{
    			bodyData =  multstatsManager.getStatsData(multStatsDesignBean, queryParams);
    		}
			workBook = statsWorkBook(multStatsDesignBean, bodyData, crossList,multStatsDesignBean.getTitle(),getSubTitle(reportDesign));
    	}else if(StatsTableResultManager.isSchstats(reportDesign)){
    		// A scheduled report exports the data stored by its latest run, not a live query.
    		ScheduleStatsLog designLog = schStatsManager.getLastDesign(queryParams.getDesignId(), queryParams);
    		// No stored run exists, so an empty workbook is built from the current multi-stats
    		// design. Only the title and header rows are filled.
    		if(designLog == null){
    			//直接返回空的
    			ReportDesign design2 = designManager.getReportDesign(queryParams.getDesignId());
    			MultStatsDesignBean multBean  = designManager.getMultstatsDesignBean(design2);
    			workBook = statsWorkBook(multBean, new ArrayList<Map<String, Object>>(), Collections.emptyList(),multBean.getTitle(),getSubTitle(reportDesign));
    		}else{
    			// The design is rebuilt from the stored run so that the column layout matches the
    			// stored data. The title comes from the run and the subtitle from the current
    			// design.
    			ReportDesign design = SchStatsUtil.covertDesign(designLog);
    			MultStatsDesignBean multBean  = designManager.getMultstatsDesignBean(design);
        		try {
        			if(multBean.isCross()){
            			Object[] datas =  schStatsStoreManager.getCrossStatsData(designLog);
            			
            			workBook = statsWorkBook(multBean, (List<Map<String, Object>>)datas[1], (List<Object>)datas[0],designLog.getTitle(),getSubTitle(reportDesign));
        			}else{
            			List<Map<String, Object>> datas =  schStatsStoreManager.getStatsData(designLog);
            			workBook = statsWorkBook(multBean, datas, Collections.emptyList(),designLog.getTitle(),getSubTitle(reportDesign));
        			}
		        } catch (Exception e) {
		        	logger.error("导出静态报表出错：",e);
		        	throw new BusinessException(e);
		        }
    		}
    	}
    	
    	return workBook;
    }
    
    /**
     * Writes the title on row 0, the subtitle on row 1, field aliases on row 2 and data from row 3
     * on, one column per exported field.
     */
    private Workbook queryWorkBook(ReportQueryParams queryParams,ReportDesign reportDesign) throws BusinessException{
    	QueryDesignBean queryDesignBean = designManager.getQueryDesignBean(reportDesign);
    	// Keeps the design's field order but drops hidden fields and image-type fields. Formula
    	// fields have no backing Field, so they skip the image check.
    	List<DisplayField> displayFields = Lists.newArrayListWithExpectedSize(queryDesignBean.getDisplayFields().size());
    	for(Map.Entry<String, DisplayField> entry : queryDesignBean.getDisplayFields().entrySet()) {
    		DisplayField displayField = entry.getValue();
    		if(displayField.isHideField())
    			continue;
    		if((displayField instanceof FormulaField) == false){
    			Field field = queryDesignBean.getField(displayField);
        		if(ReportConstants.FieldComType.IMAGE.equals(field.getComType())){
        			continue;
        		}
    		}
    		
    		displayFields.add(displayField);
    	}
    	// An SXSSFWorkbook keeps only a window of recent rows in memory and flushes older ones.
    	// Rows must therefore be created in ascending order and are not revisited, which is why no
    	// data-row merges are made on this path.
    	Workbook workbook  = new SXSSFWorkbook();
    	SXSSFSheet sheet = (SXSSFSheet) newSheet(workbook,reportDesign.getTitle(),displayFields.size());
    	// 标题
    	SXSSFRow titleRow = sheet.createRow(0);
    	titleRow.setHeightInPoints(25);
    	Font fontTitle = workbook.createFont();
    	fontTitle.setBold(true);
    	fontTitle.setFontHeightInPoints((short) 16);
    	CellStyle titleCellStyle = newCellStyle(workbook);
    	titleCellStyle.setFont(fontTitle);
    	SXSSFCell titleCell = titleRow.createCell(0);
    	titleCell.setCellValue(reportDesign.getTitle());
    	titleCell.setCellStyle(titleCellStyle);
    	
    	SXSSFRow subTitleRow = sheet.createRow(1);
    	CellStyle subTitleStyle  =newCellStyle(workbook);
    	subTitleStyle.setAlignment(HorizontalAlignment.RIGHT);
    	SXSSFCell subtitlecell = subTitleRow.createCell(0);
    	subtitlecell.setCellValue(getSubTitle(reportDesign));
    	subtitlecell.setCellStyle(subTitleStyle);
    	
    	// 表头
    	SXSSFRow headerRow = sheet.createRow(2);
    	int len = displayFields.size();
    	for(int i = 0; i < len; i++){
    		DisplayField displayField = displayFields.get(i);
    		SXSSFCell headerCell = headerRow.createCell(i);
    		headerCell.setCellValue(displayField.getAliasDisplay());
    	}
    	// Title and subtitle are merged across all columns only when there are at least two
    	// columns, because a one-cell region is not a valid merge in POI.
    	if(displayFields.size() > 1){
    		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, displayFields.size() - 1));
    		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, displayFields.size() - 1));
    	}
    	// 指定每列样式
    	Map<String, CellStyle> styles = initStyles(workbook,queryDesignBean,displayFields);
    	
    	int rowIndex = 3;
    	// 表格数据
    	
    	int page = 1;
    	// Results are fetched in pages of 10000 rows. The first request also asks for the total
    	// row count, which sets how many more pages are read.
    	int size = 10000;
    	int total = 0;
    	FlipInfo fi = new FlipInfo(page, size);
    	fi.setNeedTotal(true);
    	queryParams.setFlipInfo(fi);
    	
    	FlipInfo pageInfo = queryManager.findReportResult(queryDesignBean, queryParams);
    	List<Map<String, Object>> data = pageInfo.getData();
    	total = pageInfo.getTotal();
    	workbookAddData(sheet,styles,data,rowIndex,queryDesignBean,displayFields);
    	
    	// With a total of 25000, page 1 fills rows 3 to 10002, page 2 starts at row 10003 and page
    	// 3 at row 20003. The loop stops when 3 times 10000 is no longer below 25000. Advancing
    	// rowIndex by the full page size relies on every page but the last being full.
    	while(page*size<total){
    		page++;
    		fi = new FlipInfo(page, size);
    		queryParams.setFlipInfo(fi);
        	pageInfo = queryManager.findReportResult(queryDesignBean, queryParams);
        	data = pageInfo.getData();
        	rowIndex +=size;
        	workbookAddData(sheet,styles,data,rowIndex,queryDesignBean,displayFields);
    	}
    	return workbook;
    }
    
    /**
     * Writes one sheet row per result map, starting at rowIndex, with cells in the same column
     * order as displayFields.
     */
    private void workbookAddData(SXSSFSheet sheet,Map<String, CellStyle> styles,List<Map<String, Object>> data,int rowIndex,QueryDesignBean queryDesignBean,List<DisplayField> displayFields){
    	for(Map<String, Object> map : data) {
    		SXSSFRow dataRow = sheet.createRow(rowIndex++);
    		int len = displayFields.size();
    		for(int i = 0 ; i < len; i ++){
    			DisplayField displayField = displayFields.get(i);
    			// A formula cell is computed from its referenced fields. Each referenced value is
    			// first formatted with its export digits and format, falling back to the display
    			// ones, and then passed to FormulaUtil.eval under the reference's key.
    			if(displayField instanceof FormulaField) {
    				FormulaField formulaField = (FormulaField) displayField;
    				Map<String, Object> params = Maps.newHashMap();
    				for(DisplayField refField : formulaField.getRefFields()){
    					String key = refField.key();
    					Object value = map.get(key);
    					Field field = queryDesignBean.getField(refField);
    					Integer digitNum = defaultIfNull(refField.getExportDigitNum(),refField.getDigitNum());
                        String formatType = defaultIfNull(refField.getExportFormatType(),
								refField.getFormatType());
                        Object showValue = ResultUtil.format(field, digitNum, formatType,
    							value);
    					params.put(key, QueryTableResultManager.getQueryFormatValue(field, refField, value, showValue));
    				}
    				Object value = FormulaUtil.eval(formulaField, params);
    				// Number-typed formula results are formatted with the formula's export
    				// settings, and other results become their string form. A null result becomes
    				// an empty string, so a formula cell is always created.
    				if(value != null){
    					if(ReportConstants.ValueType.numberValue.name().equals(formulaField.getValueType())){
    						value =   FormartUtils.formatNumber(value, formulaField.getExportFormatType(),formulaField.getExportDigitNum());
    					}else {
							value = value.toString();
						}
    				}
    				SXSSFCell dataCell = dataRow.createCell(i);
    				dataCell.setCellStyle(styles.get(displayField.key()));
    				dataCell.setCellValue(ObjectUtils.defaultIfNull(value, "").toString());
    			}else{
    				// Plain fields get a cell only when the row has a value, so null values leave
    				// the cell absent rather than blank.
    				Object value = map.get(displayField.key());
    				if(value != null) {
    					SXSSFCell dataCell = dataRow.createCell(i);
    					dataCell.setCellStyle(styles.get(displayField.key()));
    					Field field = queryDesignBean.getField(displayField);
                        // Values are formatted to strings with the export digits and format type,
                        // falling back to the display settings when the export ones are null, and
                        // then stored as text.
                        value = ResultUtil.format(field,
								defaultIfNull(displayField.getExportDigitNum(),
										displayField.getDigitNum()),
								defaultIfNull(displayField.getExportFormatType(),
										displayField.getFormatType()),
								value);
    					dataCell.setCellValue(ObjectUtils.defaultIfNull(value, "").toString());
					}
    			}
    		} 
    	}
    }
    
    
    
    /**
     * Returns an XSSFWorkbook whose rows stay in memory, because the group-label pass below goes
     * back to earlier rows with getRow and adds vertical merges. Value cells are written first;
     * group columns 0 to groupSize-1 are filled afterwards by the merge or non-merge block.
     */
    @SuppressWarnings("deprecation")
	private XSSFWorkbook statsWorkBook(AbstractStatsDesignBean statsbean,List<Map<String, Object>>  bodyData,List<Object> crossList,String exceltitle,String subTitle){
		List<HeaderField> rowHeaders = statsbean.getRowHeaders();
		int groupSize = rowHeaders.size();
		List<DisplayField> statsFields = statsbean.getStatsFields();
		int statsFieldSize = statsFields.size();

		// currentRow tracks the header row index. It starts at 1, just below the title, and moves
		// down when a subtitle is written.
		int currentRow = 1;
		XSSFWorkbook workbook = new XSSFWorkbook();
		// 指定每列样式
		Map<String, CellStyle> statsFieldcellStyles = initStatsFieldStyles(workbook,	statsbean);

		XSSFSheet sheet = null;
		Font fontTitle = workbook.createFont();
		fontTitle.setBold(true);
		fontTitle.setFontHeightInPoints((short) 16);
		CellStyle titleCellStyle = newCellStyle(workbook);
		titleCellStyle.setFont(fontTitle);

		// Cross layout puts the group columns first, then one block of statsFieldSize columns per
		// cross value, then an optional column-total block.
		if (statsbean.isCross()) {
			int crossSize = crossList.size();
			// For example, 2 group fields, 3 cross values and 2 stats fields give 2 + 3*2 = 8
			// columns. With column totals on and one of the two stats fields excluded, one more
			// column brings the total to 9.
			int colSize = groupSize + (crossSize * statsFieldSize);
			if (statsbean.isColumnMerge()) {
				List<DisplayField> colList = Lists.newArrayList(statsbean.getStatsFields());
				Map<String, SimpleField> map = statsbean.getColumnMergeExclude();
				int ccSize = 0;
				for (DisplayField df : colList) {
					if (!map.containsKey(df.key()))
						ccSize++;
				}
				colSize += ccSize;
			}
			sheet = (XSSFSheet) newSheet(workbook, exceltitle, colSize);
			// 标题
			XSSFRow title = sheet.createRow(0);
			title.setHeightInPoints(25);

			XSSFCell titlecell = title.createCell(0);
			titlecell.setCellValue(exceltitle);
			titlecell.setCellStyle(titleCellStyle);
			if (colSize - 1 > 0) {
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colSize - 1));
			}
			// With a subtitle the header starts on row 2 instead of row 1.
			if(subTitle!=null){
				++currentRow;
				XSSFRow subtitleRow = sheet.createRow(1);
				title.setHeightInPoints(25);
				XSSFCell subtitlecell = subtitleRow.createCell(0);
				subtitlecell.setCellValue(subTitle);
				CellStyle subTitleStyle  =newCellStyle(workbook);
				subTitleStyle.setAlignment(HorizontalAlignment.RIGHT);
				subtitlecell.setCellStyle(subTitleStyle);
				if (colSize - 1 > 0) {
					sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, colSize - 1));
				}
			}
			// 分组列
			XSSFRow titleRow = sheet.createRow(currentRow);
			for (int i = 0; i < groupSize; i++) {
				HeaderField rowHeader = rowHeaders.get(i);
				XSSFCell groupCell = titleRow.createCell(i);
				groupCell.setCellValue(rowHeader.getAliasDisplay());
				// With several stats fields the header spans two rows (cross values above, stats
				// names below), so each group label is merged over both rows.
				if (statsFieldSize > 1) {
					int firstRow = currentRow;
					int lastRow = currentRow + 1;
					int firstCol = i;
					int lastCol = i;
					sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
				}
			}
			// 交叉标题
			HeaderField crossHeader = statsbean.getColHeader();
			Field crossField = statsbean.getField(crossHeader);
			ReportConstants.FieldComType comType = crossField.getComType();
			XSSFRow subtitleRow = sheet.createRow(currentRow + 1);
			for (int i = 0; i < crossSize; i++) {
				Object crossFiled = crossList.get(i);
				XSSFCell crossCell = titleRow.createCell((i * statsFieldSize) + groupSize);
				Object cellV = ResultUtil.formartGroupFiled(crossHeader, crossField, comType, crossFiled)[0];
				crossCell.setCellValue((String) cellV);
				// 统计列
				for (int j = 0; j < statsFieldSize; j++) {
					// 统计列
					XSSFCell statsCell = subtitleRow.createCell(groupSize + (statsFieldSize * i) + j);
					statsCell.setCellValue(statsFields.get(j).getAliasDisplay());
				}

				// The cross label is merged across its whole block. For groupSize 2 and 2 stats
				// fields, cross value 1 covers columns 4 to 5.
				if (statsFieldSize > 1) {
					int firstRow = currentRow;
					int lastRow = currentRow;
					int firstCol = groupSize + (statsFieldSize * i);
					int lastCol = groupSize + (statsFieldSize * (i + 1)) - 1;
					sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
				}

			}
			
			// 列合计
			if(statsbean.isColumnMerge() && !bodyData.isEmpty() && (statsFieldSize>statsbean.getColumnMergeExclude().size())){
					XSSFCell crossCell = titleRow.createCell((crossSize * statsFieldSize) + groupSize);
					crossCell.setCellValue("列合计");
				int cindex = 0;
				for (int j = 0; j < statsFieldSize; j++) {
					if(!statsbean.isExcludeMerge(statsFields.get(j))){
						XSSFCell statsCell = subtitleRow.createCell(groupSize +(crossSize * statsFieldSize) + cindex);
						statsCell.setCellValue(statsFields.get(j).getAliasDisplay());
						cindex++;
					}
				}
					if (statsFieldSize > 1) {
							int firstRow = currentRow;
							int lastRow = currentRow;
							int firstCol = groupSize +(crossSize * statsFieldSize);
							int lastCol = colSize-1;
							// The merge is skipped when the total block is a single column.
							if(firstCol<lastCol){
								sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
							}

					}
			}
			
			
			// The data rows move down one extra row only when the second header row carries
			// several stats names. With one stats field the first data row index is currentRow +
			// 1.
			if(statsFieldSize>1){
				++currentRow;
			}
			int start = 1;
			//预处理key，防止重复字符串生成
			Map<Integer,  Map<Integer, String>> keyMap = new HashMap<Integer,  Map<Integer, String>>(statsFieldSize);
			String keyFormat = "col_%d_%s";
			for (int i = 0; i < statsFieldSize; i++) {
				Map<Integer, String> colKeyMap = new HashMap<Integer, String>(crossSize);
				for (int j = 0; j < crossSize; j++) {
					String key = String.format(keyFormat, j,statsFields.get(i).key());
					colKeyMap.put(j, key);
				}
				keyMap.put(i, colKeyMap);
			}
			for (Map<String, Object> map : bodyData) {
				XSSFRow dataRow = sheet.createRow((currentRow + start));
				int dispalyIndex = 0;
				int colMergeIndex =0;
				for (int i = 0; i < statsFieldSize; i++) {
					DisplayField displayField = statsFields.get(i);
					CellStyle cellStyle = statsFieldcellStyles.get(displayField.key());
					for (int j = 0; j < crossSize; j++) {
						String key = keyMap.get(i).get(j);
						Object rowValue = map.get(key);
						// Stats field i under cross value j goes to column groupSize +
						// statsFieldSize*j + i. With groupSize 2 and 2 stats fields, field 0 of
						// cross value 1 lands in column 4.
						XSSFCell cell = dataRow.createCell(groupSize + (statsFieldSize * j) + dispalyIndex);
						cell.setCellStyle(cellStyle);
						// A null value leaves a styled but empty cell.
						if(rowValue!=null){
							if (displayField instanceof StatsField) {
								String calcType = ((StatsField) displayField).getCalcType();
								// earliest and latest results are written as dates, and tmax and
								// tmin as formatted text from the underlying field. Other stats
								// and formula values go through setNumValue.
								if (CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)) {
									setDateValue(displayField, rowValue, cell);
								} else if (CalcType.tmax.name().equals(calcType) || CalcType.tmin.name().equals(calcType)) {
									Field hField = statsbean.getField(displayField);
									cell.setCellValue(ResultUtil.formartFiled(hField, hField.getComType(), rowValue));
								} else {
									setNumValue(displayField, rowValue, cell);
								}
							} else if (displayField instanceof FormulaField) {
								setNumValue(displayField, rowValue, cell);
							}
						}
					
					}
					//处理列合计
					if (statsbean.isColumnMerge() && !statsbean.isExcludeMerge(displayField)) {
						Object rowValue = map.get(displayField.key());
						XSSFCell cell = dataRow.createCell(groupSize + (statsFieldSize * crossSize) + colMergeIndex);
						cell.setCellStyle(cellStyle);
						if(rowValue!=null){
							if (displayField instanceof StatsField) {
						   
								String calcType = ((StatsField) displayField).getCalcType();
								if (CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)) {
									setDateValue(displayField, rowValue, cell);
								} else if (CalcType.tmax.name().equals(calcType) || CalcType.tmin.name().equals(calcType)) {
									Field hField = statsbean.getField(displayField);
									cell.setCellValue(ResultUtil.formartFiled(hField, hField.getComType(), rowValue));
								} else {
									setNumValue(displayField, rowValue, cell);
								}
							} else if (displayField instanceof FormulaField) {
								setNumValue(displayField, rowValue, cell);
							}
						
						}
					
						colMergeIndex++;
					}
					
					++dispalyIndex;
				}
				++start;
			}

		} else {
			// Without cross values the sheet has one column per group field followed by one per
			// stats field, under a single header row.
			int colSize = groupSize + statsFieldSize;
			sheet = (XSSFSheet) newSheet(workbook, exceltitle, colSize);
			// 标题
			XSSFRow title = sheet.createRow(0);
			title.setHeightInPoints(25);
			XSSFCell titleCell = title.createCell(0);
			titleCell.setCellStyle(titleCellStyle);
			titleCell.setCellValue(exceltitle);
			if (colSize > 1) {
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, colSize - 1));
			}
			// The subtitle row and its merge both sit at row 1 here, because currentRow is still 1
			// until it is incremented below.
			if(subTitle!=null){
				CellStyle subTitleStyle  =newCellStyle(workbook);
				subTitleStyle.setAlignment(HorizontalAlignment.RIGHT);
				XSSFRow subtitleRow = sheet.createRow(1);
				title.setHeightInPoints(25);
				XSSFCell subtitlecell = subtitleRow.createCell(0);
				subtitlecell.setCellValue(subTitle);
				subtitlecell.setCellStyle(subTitleStyle);
				if (colSize > 1) {
					sheet.addMergedRegion(new CellRangeAddress(currentRow, currentRow, 0, colSize - 1));
				}
				++currentRow;
			}
			// 分组列
			XSSFRow titleRow = sheet.createRow(currentRow);
			for (int i = 0; i < groupSize; i++) {
				HeaderField rowHeader = rowHeaders.get(i);
				XSSFCell groupCell = titleRow.createCell(i);
				groupCell.setCellValue(rowHeader.getAliasDisplay());

			}
			for (int j = 0; j < statsFieldSize; j++) {
				// 统计列
				DisplayField statsField = statsFields.get(j);
				XSSFCell statsCell = titleRow.createCell(j + groupSize);
				statsCell.setCellValue(statsField.getAliasDisplay());
			}
			int start = 1;
			// Only stats columns are written here. Group columns are filled by the merge or
			// non-merge block that follows.
			for (Map<String, Object> map : bodyData) {
				XSSFRow dataRow = sheet.createRow((currentRow + start));
				int dispalyIndex = 0;
				// 统计列
				for (DisplayField displayField : statsFields) {
					Object rowValue = map.get(displayField.key());
					XSSFCell statsCell = dataRow.createCell(groupSize + dispalyIndex);
					statsCell.setCellStyle(statsFieldcellStyles.get(displayField.key()));
					if(rowValue!=null){
						if (displayField instanceof StatsField) {
							String calcType = ((StatsField) displayField).getCalcType();
							if (CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)) {
								setDateValue(displayField, rowValue, statsCell);
							} else if (CalcType.tmax.name().equals(calcType) || CalcType.tmin.name().equals(calcType)) {
								Field hField = statsbean.getField(displayField);
								statsCell.setCellValue(ResultUtil.formartFiled(hField, hField.getComType(), rowValue));
							} else {
								setNumValue(displayField, rowValue, statsCell);
							}
						
						} else if(displayField instanceof FormulaField){
							setNumValue(displayField, rowValue, statsCell);
						}
					
					}
					
					++dispalyIndex;
				}
				++start;
			}

		}
		// Moving currentRow on by one makes it the index of the first data row, so bodyData row j
		// lives on sheet row currentRow + j.
		if(statsbean.isGroupMerge()){//字段合并单元格
			// 除去第一行交叉标题行
			++currentRow;

			// 遍历行标题
			for (int i = groupSize - 1; i >= 0; i--) {
				HeaderField rowHeader = statsbean.getRowHeaders().get(i);
				Field hField = statsbean.getField(rowHeader);
				String currentColKey = rowHeader.key();

				// lastIndex is the bodyData index where the current run starts, and currentValue
				// is the text to write at that row when the run closes.
				int lastIndex = 0;
				String currentValue = null;
				Object currentSValue = null;
				int dataSize = bodyData.size();
				for (int j = 0; j < dataSize; j++) {
					Map<String, Object> map = bodyData.get(j);
					Object thisValue = map.get(currentColKey);
					String thisShowvalue = null;
					Object[] thisRS = ResultUtil.formartGroupFiled(rowHeader, hField,
							hField.getComType(), thisValue);
					if (thisRS != null && thisRS.length > 0) {
						thisShowvalue = (String) thisRS[0];
					}
					// The innermost column gets no merges. A rowType "1" row (grand total) gets
					// "合计" in column 0, a rowType "0" row whose rowSumKey names this column gets
					// "小计", and other rows get their formatted value.
					if (i == groupSize - 1) {
						XSSFRow dataRow = sheet.getRow((currentRow + j));
						if (dataRow == null) {
							dataRow = sheet.createRow((currentRow + j));
						}
						if ("1".equals(map.get("rowType"))) {
							XSSFCell cell = dataRow.createCell(0);
							cell.setCellValue("合计");
						} else {
							if (currentColKey.equals(map.get("rowSumKey")) && "0".equals(map.get("rowType"))) {
								XSSFCell cell = dataRow.createCell(i);
								cell.setCellValue("小计");
							} else {
								XSSFCell cell = dataRow.createCell(i);
								cell.setCellValue(thisShowvalue);
							}
						}
					} else {
						// This row is the subtotal for this column. The run that ended on the row
						// above is closed by writing its value at the run's first row and merging
						// it if it spans more than one row. This row is then labelled "小计", and
						// the next run starts at j + 1 with its value read ahead from that row.
						if (currentColKey.equals(map.get("rowSumKey")) && "0".equals(map.get("rowType"))) {
							int firstRow = currentRow + lastIndex;
							int lastRow = currentRow + j - 1;

							XSSFRow lastDataRow = sheet.getRow(currentRow + lastIndex);
							if (lastDataRow == null) {
								lastDataRow = sheet.createRow((currentRow + lastIndex));
							}
							XSSFCell lastCell = lastDataRow.createCell(i);
							lastCell.setCellValue(currentValue);
							if (firstRow < lastRow) {
								sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, i, i));
							}

							XSSFRow dataRow = sheet.getRow(currentRow + j);
							if (dataRow == null) {
								dataRow = sheet.createRow((currentRow + j));
							}
							XSSFCell dataCell = dataRow.createCell(i);
							dataCell.setCellValue("小计");

							// 更新最外层当前所有group的lastValue
							lastIndex = j + 1;
							Map<String, Object> nextData = bodyData.get(lastIndex);
							currentSValue = nextData.get(currentColKey);
							Object[] rs = ResultUtil.formartGroupFiled(rowHeader, hField,
									hField.getComType(), currentSValue);
							if (rs != null && rs.length > 0) {
								currentValue = (String) rs[0];
							}
						} else {

							// 判断上一个父group中如有小计，则这里就不要合并了
							if ("0".equals(map.get("rowType"))) {
								for (int colNum = groupSize - 1; colNum >= 0; colNum--) {
									HeaderField rowHeader1 = rowHeaders.get(colNum);
									String thiskey = rowHeader1.key();
									if (thiskey.equals(map.get("rowSumKey"))) {
										if (i >= colNum) {
											// 更新最外层当前所有group的lastValue
											lastIndex = j + 1;
											Map<String, Object> nextData = bodyData
													.get(lastIndex);
											currentSValue = nextData.get(currentColKey);
											Object[] rs = ResultUtil.formartGroupFiled(
													rowHeader, hField, hField.getComType(),
													currentSValue);
											if (rs != null && rs.length > 0) {
												currentValue = (String) rs[0];
											}
										}
										break;
									}
								}
								continue;
							}

							// 上过一级的大组标有合计的不需要合并
							if ("1".equals(map.get("rowType"))) {
								if(i==0){
									int firstRow = currentRow + lastIndex;
									int lastRow = currentRow + j-1;
	
									XSSFRow lastDataRow = sheet.getRow(currentRow + lastIndex);
									if (lastDataRow == null) {
										lastDataRow = sheet.createRow((currentRow + lastIndex));
									}
									XSSFCell lastCell = lastDataRow.createCell(i);
									lastCell.setCellValue(currentValue);
									if (firstRow < lastRow) {
										sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, i, i));
									}
								}
								continue;
							}

							// Two rows belong to the same run only if this column and every column
							// outside it are equal to those of the run's first row. Comparing the
							// raw values keeps the same inner value under different outer groups
							// from merging.
							boolean equal = true;
							if (j != 0) {
								Map<String, Object> lastData = bodyData.get(lastIndex);
								for (int colNum = i; colNum >= 0; colNum--) {
									HeaderField thisRH = rowHeaders.get(colNum);
									String thiskey = thisRH.key();

									Object thisVar = map.get(thiskey);
									Object lastVar = lastData.get(thiskey);

									if (!ObjectUtils.equals(lastVar, thisVar)) {
										equal = false;
										break;
									}
								}
							} else {
								equal = false;
							}

							// When the run breaks, the finished run's value is written at its
							// first row and merged down to the row above, and a new run starts at
							// j. For column 0 values A, A, B: rows 0 to 1 merge under A and a run
							// for B starts at row 2.
							if (!equal || ("1".equals(map.get("rowType")))) {
								if (j != 0 && lastIndex != j) {
									int firstRow = currentRow + lastIndex;
									int lastRow = currentRow + j - 1;

									XSSFRow lastDataRow = sheet.getRow(currentRow + lastIndex);
									if (lastDataRow == null) {
										lastDataRow = sheet.createRow((currentRow + lastIndex));
									}
									XSSFCell lastCell = lastDataRow.createCell(i);
									lastCell.setCellValue(currentValue);
									if (firstRow != lastRow) {
										sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, i, i));
									}
								}

								lastIndex = j;
								currentValue = thisShowvalue;
								currentSValue = thisValue;
							}

							// 最后一个
							if (j + 1 == dataSize) {
								int firstRow = currentRow + lastIndex;
								int lastRow = currentRow + j;
								XSSFRow lastDataRow = sheet.getRow(currentRow + lastIndex);
								if (lastDataRow == null) {
									lastDataRow = sheet.createRow((currentRow + lastIndex));
								}
								XSSFCell lastCell = lastDataRow.createCell(i);

								lastCell.setCellValue(currentValue);
								if (firstRow != lastRow) {
									sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, i, i));
								}
							}
						}
					}
				}
			}
		}else{//字段不合并单元格
			// The data rows already exist from the value pass, so getRow returns them. Each row's
			// group values go in columns 0 to groupSize-1, except that a grand-total row gets "合计"
			// in column 0.
			int start = 1;
			for (Map<String, Object> map : bodyData) {
				XSSFRow dataRow = sheet.getRow((currentRow + start));
				if(dataRow==null){
					dataRow = sheet.createRow((currentRow + start));
				}
				int dispalyIndex = 0;
				List<HeaderField> rows = statsbean.getRowHeaders();
				for (HeaderField headerField : rows) {
					if(map.containsKey("rowType") && "1".equals(map.get("rowType")) && dispalyIndex==0){
						XSSFCell cell = dataRow.createCell(dispalyIndex);
						cell.setCellValue("合计");
					}else{
						Object rowValue = map.get(headerField.key());
						Field hField = statsbean.getField(headerField);
						Object[] value= ResultUtil.formartGroupFiled(headerField, hField, hField.getComType(), rowValue);
						XSSFCell cell = dataRow.createCell(dispalyIndex);
						cell.setCellValue((String) value[0]);
					}
					++dispalyIndex;
				}
				++start;
			}
		}
		return workbook;
	}

    /**
     * Builds one style per displayed field, keyed by field key. Every style starts from
     * newCellStyle's text format, and only the cases below override that format.
     */
    private Map<String, CellStyle> initStyles(Workbook workbook,AbstractDesignBean statsbean, List<DisplayField> statFields) {
		if (CollectionUtils.isEmpty(statFields)) {
			return Collections.emptyMap();
		}
		DataFormat format = workbook.createDataFormat();
		Map<String, CellStyle> map = new HashMap<String, CellStyle>(statFields.size());

		for (DisplayField displayField : statFields) {
			CellStyle cellStyle = newCellStyle(workbook);
			if(displayField instanceof FormulaField){
				FormulaField formulaField = (FormulaField) displayField;
				// Number formulas get a numeric format only when export digits are set. Otherwise
				// they keep the text format.
				if(ReportConstants.ValueType.numberValue.name().equals(formulaField.getValueType()) && displayField.getExportDigitNum() != null){
					initNumStyle(displayField.getExportDigitNum(), displayField.getExportFormatType(), cellStyle, workbook);
				}
				
			}else{
				
				Field field = statsbean.getField(displayField);
				
				switch (field.getComType()) {
					case TEXT:
						// Non-VARCHAR text fields with export digits are treated as numbers.
						if(!ReportConstants.FieldType.VARCHAR.name().equalsIgnoreCase(field.getDbType()) && displayField.getExportDigitNum() != null){
							initNumStyle(displayField.getExportDigitNum(), displayField.getExportFormatType(), cellStyle, workbook);
						}
						break;
					case DATE:
						// A date field keeps the text format when an export format type is given,
						// because that value is then stored as preformatted text.
						if(StringUtils.isBlank(displayField.getExportFormatType())){
							cellStyle.setDataFormat(format.getFormat("yyyy-m-d"));
						}
						break;
					case DATETIME:
						cellStyle.setDataFormat(format.getFormat("yyyy-m-d H:mm"));
						break;
					case RADIO:
					case SELECT:
					case IMAGEENUM:
						// Enum-like fields backed by a non-VARCHAR column show their stored code
						// as a whole number.
						if(!ReportConstants.FieldType.VARCHAR.name().equalsIgnoreCase(field.getDbType())){
							cellStyle.setDataFormat(format.getFormat("0"));
						}
						break;
					default:
						break;
					}
			}
			
			map.put(displayField.key(), cellStyle);
		}

		return map;
    }
    /**
     * Builds one style per stats field. Fields count as numbers unless their calc type is
     * earliest, latest, tmax or tmin.
     */
    private Map<String, CellStyle> initStatsFieldStyles(Workbook workbook, AbstractStatsDesignBean statsbean) {
        List<DisplayField> statFields = statsbean.getStatsFields();
        if (CollectionUtils.isEmpty(statFields)) { return Collections.emptyMap(); }
        Map<String, CellStyle> map = new HashMap<String, CellStyle>(statFields.size());

        for (DisplayField displayField : statFields){
            Integer digitNum = displayField.getExportDigitNum();
            String formatType = displayField.getExportFormatType();
            CellStyle cellStyle = newCellStyle(workbook);
            boolean isNumber = true;
            if(displayField instanceof StatsField){
            	String calcType = ((StatsField)displayField).getCalcType();
            	if(CalcType.earliest.name().equals(calcType)||CalcType.latest.name().equals(calcType)||
            			StringUtils.equals(CalcType.tmax.name(), calcType)||StringUtils.equals(CalcType.tmin.name(), calcType)){
            		isNumber = false;
            	}
            }
            if(isNumber){//数字类型
            	initNumStyle(digitNum, formatType, cellStyle, workbook);
            }else{//日期格式
            	DataFormat format = workbook.createDataFormat();
            	Field field = statsbean.getField(displayField);
            	ReportConstants.FieldComType  comp = field.getComType();
            	// Only earliest and latest over DATE or DATETIME fields get a date format. tmax
            	// and tmin keep the text format because their cells receive formatted strings. The
            	// cast to StatsField holds because isNumber is false only for StatsField.
            	if(ReportConstants.FieldComType.DATE.equals(comp)||ReportConstants.FieldComType.DATETIME.equals(comp)){
            		//自定义日期格式
            		String calcType = ((StatsField)displayField).getCalcType();
                	if(StringUtils.equals(CalcType.earliest.name(), calcType)||StringUtils.equals(CalcType.latest.name(), calcType)){
                		if(ReportConstants.FieldComType.DATE.equals(comp)){
                    		cellStyle.setDataFormat(format.getFormat("yyyy-MM-dd"));
                		}else{
                    		cellStyle.setDataFormat(format.getFormat("yyyy-MM-dd HH:mm"));
                		}
                	}
            	}
            }
        	map.put(displayField.key(), cellStyle);
        }
        return map;

    }

    /**
     * Every style created in this class starts centred, wrapped and hidden, with the built-in
     * "text" format. Callers replace the format where a number or date display is wanted.
     */
    private CellStyle newCellStyle(Workbook workbook) {
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setWrapText(true);
        cellStyle.setHidden(true);
        //文本
        short dataformat = workbook.createDataFormat().getFormat("text");
        cellStyle.setDataFormat(dataformat);
        return cellStyle;
    }

    /**
     * digitNum is unboxed, so it must be non-null. For percent, two digits are taken off the
     * count: format_hundred with 4 gives "0.00%", and 2 or fewer gives "0%". format_thousand with
     * 2 gives "#,##0.00". A format type containing both names gives a grouped percent, and
     * anything else gives plain "0" or "0.000"-style formats.
     */
    private void initNumStyle(Integer digitNum,String formatType,CellStyle cellStyle,Workbook workbook){
        DataFormat format = workbook.createDataFormat();
        if ("format_hundred".equalsIgnoreCase(formatType)) {
            if (digitNum <= 2) {
                cellStyle.setDataFormat(format.getFormat("0%"));
            } else {
                cellStyle.setDataFormat(format.getFormat(this.getFormat("0", digitNum - 2) + "%"));
            }
        } else if ("format_thousand".equalsIgnoreCase(formatType)) {
            if (digitNum == 0) {
                cellStyle.setDataFormat(format.getFormat("#,##0"));
            } else {
                cellStyle.setDataFormat(format.getFormat(this.getFormat("#,##0", digitNum)));
            }
        } else if (StringUtils.isNotBlank(formatType) && formatType.indexOf("format_hundred") > -1 && formatType.indexOf("format_thousand") > -1) {
            if (digitNum <= 2) {
                cellStyle.setDataFormat(format.getFormat("#,##0%"));
            } else {   
                cellStyle.setDataFormat(format.getFormat(this.getFormat("#,##0", digitNum - 2) + "%"));
            }
        } else {
            if (digitNum == 0) {
                cellStyle.setDataFormat(format.getFormat("0"));
            } else {
                cellStyle.setDataFormat(format.getFormat(this.getFormat("0", digitNum)));
            }
        }
    }

    /**
     * Appends a decimal point and digitNum zeros to the pattern, so ("#,##0", 2) gives "#,##0.00".
     * A digitNum of 0 returns the pattern unchanged, and an empty pattern becomes "0" first.
     */
    private String getFormat(String pattern, Integer digitNum) {
        StringBuilder builder = new StringBuilder(pattern);
        if (builder.length() == 0) {
            builder.append("0");
        }
        for (int i = 0; i < digitNum; i++) {
            if (i == 0) {
                builder.append(".");
            }
            builder.append("0");
        }
        return builder.toString();
    }

    /**
     * The value must be a java.util.Date, or the cast throws ClassCastException. Display then
     * follows the cell's date format.
     */
    private void setDateValue(DisplayField displayField, Object rowValue1, Cell cell) {
        cell.setCellValue((Date) rowValue1);
    }

    private  Sheet newSheet(Workbook workbook, String name, int columnSize) {
    	 // Excel sheet names: at most 31 chars, no leading/trailing quote, none of / : * ? \ [ ]
    	 String sheetname = "sheet1";
    	 // A blank name leaves the default "sheet1". A 40-character title is cut to its first 31
    	 // characters, and then leading and trailing quotes and the forbidden characters are
    	 // replaced with "_".
    	 if(Strings.isNotBlank(name)){
    		 if(name.length()>31){
    			 sheetname = name.substring(0, 31);
    		 }else{
    			 sheetname = name;
    		 }
    		
    		 if(sheetname.startsWith("'")){
    			 sheetname = sheetname.replaceFirst("'", "_");
    		 }
    		 if(sheetname.endsWith("'")){
    			 sheetname = sheetname.substring(0, sheetname.length()-1)+"_";
    		 }
    		 sheetname = sheetname.replaceAll("[/:*?\\\\\\[\\]]", "_");
    	 }
        Sheet sheet = workbook.createSheet(sheetname);
        sheet.setHorizontallyCenter(true);
        // Fit-to-page is turned on, which the fit width and height below depend on.
        sheet.setAutobreaks(true);
        sheet.setFitToPage(true);
        // One shared base style is set as the default for every used column, so cells created
        // without an explicit style still get centred text formatting.
        CellStyle baseStyle = newCellStyle(workbook);
        for (int i = 0; i < columnSize; i++) {
            sheet.setDefaultColumnStyle(i, baseStyle);
        }
        if (sheet instanceof HSSFSheet) {
            HSSFSheet s = (HSSFSheet) sheet;
            s.setGridsPrinted(true);
        }
        // Setup the general print options
        PrintSetup print = sheet.getPrintSetup();
        print.setPaperSize((short) 9);// A4
        // With fit-to-page on, a fit of one page wide and one page high scales the printout to a
        // single A4 page.
        print.setFitHeight((short) 1);
        print.setFitWidth((short) 1);
        return sheet;
    }
    /**
     * Numbers are written as numeric cells so that the style's number format applies. Unrecognised
     * types are formatted to text with the field's display format and digits.
     */
    private void setNumValue(DisplayField displayField, Object rowValue,Cell statsCell){
    	// A Long is stored as its decimal string, and the cell's style is switched to format 0
    	// (General). The style comes from the per-field map, so this change applies to every cell
    	// of that field.
    	if(rowValue instanceof Long){//超出int范围，转换为string存，数字格式正常显示
    		statsCell.setCellValue(rowValue==null?"":rowValue.toString());
    		statsCell.getCellStyle().setDataFormat((short)0);
    	}else if(rowValue instanceof Integer){
    		statsCell.setCellValue(((Integer)rowValue).intValue());
    	}else if(rowValue instanceof Double){
    		statsCell.setCellValue(((Double)rowValue).doubleValue());
    		statsCell.setCellType(CellType.NUMERIC);
    	}else if(rowValue instanceof Float){
    		statsCell.setCellValue(((Float)rowValue).floatValue());
    		statsCell.setCellType(CellType.NUMERIC);
    	}else if(rowValue instanceof Byte){
    		statsCell.setCellValue(((Byte)rowValue).byteValue());
    	}else if(rowValue instanceof BigDecimal){
    		statsCell.setCellValue(((BigDecimal)rowValue).doubleValue());
    		statsCell.setCellType(CellType.NUMERIC);
    	}else{
    		String value = FormartUtils.formatNumber(rowValue, displayField.getFormatType(), displayField.getDigitNum());
    		statsCell.setCellValue(value);
    	}
    }


	/**
	 * The subtitle combines the names of the design's data sources with the current time,
	 * formatted as "yyyy-MM-dd HH:mm:ss", through the localized template
	 * "reportengine.result.subTitle".
	 */
	private String getSubTitle(ReportDesign reportDesign) throws BusinessException{
		String formNames = dataSourceManager.getDataSourceNames(reportDesign.getCategory(), reportDesign.getFormmainIds());
		return ResourceUtil.getString("reportengine.result.subTitle",formNames,Datetimes.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * Returns t1 unless it is null, in which case t2 is returned, possibly also null. Used to
	 * prefer export settings over display settings.
	 */
	private <T> T defaultIfNull(T t1,T t2){
		if(t1==null){
			return t2;
		}else{
			return t1;
		}
	}
}
