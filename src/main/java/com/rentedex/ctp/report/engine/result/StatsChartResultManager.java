/*
 * Builds chart payloads (bar, line, pie, radar, funnel) for statistics report designs. Each public
 * method loads the design the current user may see, checks that its data sources exist, then picks
 * a design bean and a query source by design type: live queries for plain and multi statistics,
 * and stored run logs or a live preview for scheduled statistics. setChartResultFields then gives
 * every chart column a sequential cell key, and the returned field-key-to-cell-key map is how each
 * result row is re-keyed into a ChartResult. Cross designs produce one series per column-header
 * value, and pie charts fold tail rows into an "other" slice.
 */
package com.rentedex.ctp.report.engine.result;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.manager.AbstractReportResultManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.SchStatsManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.util.OrderUtil;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.util.ParamUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 统计图形数据展现类
 *
 */
public class StatsChartResultManager {
	/**
	 * Type codes written into FieldWrap.type for row headers, the cross column header and stats
	 * fields.
	 */
	private static final String HEAD_FIELD_TYPE="H";
	private static final String CROSS_FIELD_TYPE="C";
	private static final String STAT_FIELD_TYPE="S";
	
	/**
	 * Collaborators are set through the setters below and dereferenced directly by every chart
	 * method, so all four must be set before any chart is built.
	 */
	private DesignManager designManager;
	/**
	 * statsManager serves STATISTICS designs, multstatsManager serves MULTSTATS designs and
	 * scheduled previews, and schStatsManager serves stored scheduled runs.
	 */
	private AbstractReportResultManager statsManager;
	private AbstractReportResultManager multstatsManager;
	private SchStatsManager schStatsManager;
	
	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setStatsManager(AbstractReportResultManager statsManager) {
		this.statsManager = statsManager;
	}

	public void setMultstatsManager(AbstractReportResultManager multstatsManager) {
		this.multstatsManager = multstatsManager;
	}

	public void setSchStatsManager(SchStatsManager schStatsManager) {
		this.schStatsManager = schStatsManager;
	}

	/**
	 * Bar chart: loads and checks the design, fetches result rows, lays out the columns, then
	 * stores one row list per series. Series "0" holds a plain design's rows; a cross design gets
	 * series "0" to "n-1", one per column value.
	 */
	@SuppressWarnings("unchecked")
	public ChartResult getStatsBarResult(Map<String,Object> params) throws BusinessException{
		Long designId = ParamUtil.getLong(params, "designId");
    	Long userId = AppContext.currentUserId();
    	List<Map<String, Object>> userConditions = (List<Map<String, Object>>) params.get("userConditions");
    	//组装参数...
    	ReportQueryParams rParams = new ReportQueryParams();
    	rParams.put("designId", designId);
    	rParams.put("userId", userId);
    	rParams.put("userConditions", userConditions);
    	ReportDesign design = this.designManager.getReportDesignByAuth(designId, userId);
    	ChartResult chartResult = new ChartResult();    	
    	//判断是否已存在数据源
    	Map<String, Object> ret = this.designManager.hasAllDataSource(design);
    	// The check map carries a Boolean "success" and two message parts; on failure both parts
    	// are joined into the message and no data is fetched, so the result has success false and
    	// empty fields.
    	if(!((Boolean)ret.get("success"))){
    		chartResult.setSuccess(false);
    		chartResult.setMsg(ret.get("msg").toString() + ret.get("msg2"));
    	}else{
    		AbstractStatsDesignBean bean = null;
	    	Map<String, Object> chartData = null;
        	//获取bean
        	if(ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getStatsDesignBean(design);
	        	chartData = this.statsManager.getChartData(bean, rParams);
        	}else if(ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getMultstatsDesignBean(design);
	        	chartData = this.multstatsManager.getChartData(bean, rParams);
	        }else if(ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())){
	        	//定时统计，这里获取快照，缓存结果
				Long schstatsStoreId = MapUtils.getLong(params, "schstatsStoreId");
				// With a snapshot id the stored log of that run is charted; covertDesign turns the
				// log into a design so the ordinary multi-stats bean builder can be reused.
				if(schstatsStoreId != null) {
					ScheduleStatsLog designLog = schStatsManager.getScheduleStatsLog(MapUtils.getLong(params, "schstatsStoreId"));
					ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
					bean = designManager.getMultstatsDesignBean(schDesign);
					chartData = schStatsManager.getChartData(bean, designLog);		
				}else{	
					String viewModel = MapUtils.getString(params, "viewModel");				
					// Without a snapshot id, "preview" runs a live query the same way as
					// MULTSTATS; any other view model charts the latest stored run of the design.
					if("preview".equals(viewModel)) {						
			        	bean = this.designManager.getMultstatsDesignBean(design);
	                	chartData = this.multstatsManager.getChartData(bean, rParams);
					} else {
						ScheduleStatsLog designLog = schStatsManager.getLastDesign(designId);
						ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
						bean = designManager.getMultstatsDesignBean(schDesign);
						chartData = schStatsManager.getChartData(bean, designLog); 
					}			
				}
	        }
			
        	//再次获取查询结果
	    	List<Map<String, Object>> data = (List<Map<String, Object>>) chartData.get("data");
	    	// An empty result returns early with success still true and no fields or data, so
	    	// callers tell "no rows" from "failed" by the success flag.
	    	if(data.size()==0){
	    		return chartResult;
	    	}
	    	
	    	//设置需要显示的列（H,S）
	    	Map<String, String> fieldMap = this.setChartResultFields(chartResult, bean, params);
	    	
	    	// colData holds the distinct column-header values; series i reads stats from keys
	    	// prefixed "col_i_", so two column values give series "0" and "1" over the same row
	    	// headers.
	    	if(bean.isCross()){//如果是交叉表，则需要分割数据
	        	List<Object> crossList = (List<Object>) chartData.get("colData");
	        	this.setChartResultColData(chartResult, bean, crossList, params);
	        	
	        	for(int i=0, j=crossList.size(); i<j; i++){
	        		List<Map<String, CellValue>> list = getChartDataList(data, bean, String.format("col_%d_", i), fieldMap);
	            	chartResult.putData(String.valueOf(i), list);
	        	}
        	}else{
        		// A plain design has a single series "0" whose stats are read under their bare
        		// field keys.
        		List<Map<String, CellValue>> list = this.getChartDataList(data, bean, "", fieldMap);
	       		chartResult.putData("0", list);
        	}
        	return chartResult;
    	}
		return chartResult;
	}
	
	/**
	 * Turns each result row into a map from cell key to CellValue. Row headers get a formatted
	 * display (element 0 of formartGroupFiled's result) plus the raw value; stats cells carry only
	 * the raw value, read under beforKey followed by the field key, so for series 1 and field key
	 * k the row's "col_1_k" entry is used. Row header keys always have a cell key because
	 * setChartResultFields registers every row header.
	 */
	private List<Map<String,CellValue>> getChartDataList(List<Map<String, Object>> data, AbstractStatsDesignBean bean, String beforKey, Map<String, String> fieldMap){
		List<Map<String, CellValue>> list = Lists.newArrayList();
		
    	for(int i=0, j=data.size(); i<j; i++){
    		Map<String, Object> dMap = data.get(i);
    		Map<String, CellValue> rowMap = Maps.newHashMap();
    		for(int m=0, n=bean.getRowHeaders().size(); m<n; m++){
    			HeaderField header = bean.getRowHeaders().get(m);
    			Object realValue = dMap.get(header.key());    
    			Field hField = bean.getField(header);
    			Object[] value = ResultUtil.formartGroupFiled(header, hField, hField.getComType(), realValue);
        		CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_DISPLAY, value[0]);
        		cell.put(CellValue.KEY_VALUE, realValue);
        		rowMap.put(fieldMap.get(header.key()), cell);
    		}
    		for(int m=0, n=bean.getStatsFields().size(); m<n; m++){
    			DisplayField field = bean.getStatsFields().get(m);
    			// Stats fields left out through showFields have no cell key and produce no cell.
    			if(fieldMap.get(field.key()) == null){
    				continue;
    			}
    			Object realValue = dMap.get(String.format("%s%s", beforKey, field.key()));
        		CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_VALUE, realValue);
        		rowMap.put(fieldMap.get(field.key()), cell);
    		}
    		list.add(rowMap);
    	}
		return list;
	}
	
	/**
	 * Line charts use exactly the bar layout, so this only delegates.
	 */
	@SuppressWarnings("unchecked")
	public ChartResult getStatsLineResult(Map<String,Object> params) throws BusinessException{
		return this.getStatsBarResult(params);
	}
	
	/**
	 * Pie chart: same loading and column layout as the bar chart, but builds one slice list per
	 * shown stats field, each sorted by that field and capped at maxRow slices (default 8) with
	 * the tail merged into "other".
	 */
	@SuppressWarnings("unchecked")
	public ChartResult getStatsPieResult(Map<String,Object> params) throws BusinessException{
		Long designId = ParamUtil.getLong(params, "designId");
    	Long userId = AppContext.currentUserId();
    	List<Map<String, Object>> userConditions = (List<Map<String, Object>>) params.get("userConditions");
    	//组装参数...
    	ReportQueryParams rParams = new ReportQueryParams();
    	rParams.put("designId", designId);
    	rParams.put("userId", userId);
    	rParams.put("userConditions", userConditions);
    	ReportDesign design = this.designManager.getReportDesignByAuth(designId, userId);
    	ChartResult chartResult = new ChartResult();    	
    	//判断是否已存在数据源
    	Map<String, Object> ret = this.designManager.hasAllDataSource(design);
    	if(!((Boolean)ret.get("success"))){
    		chartResult.setSuccess(false);
    		chartResult.setMsg(ret.get("msg").toString() + ret.get("msg2"));
    	}else{
    		AbstractStatsDesignBean bean = null;
	    	Map<String, Object> chartData = null;
        	//获取bean
        	if(ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getStatsDesignBean(design);
	        	chartData = this.statsManager.getChartData(bean, rParams);
        	}else if(ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getMultstatsDesignBean(design);
	        	chartData = this.multstatsManager.getChartData(bean, rParams);
	        }else if(ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())){
	        	//定时统计，这里获取快照，缓存结果
	        	Long schstatsStoreId = MapUtils.getLong(params, "schstatsStoreId");
				if(schstatsStoreId != null) {
					ScheduleStatsLog designLog = schStatsManager.getScheduleStatsLog(MapUtils.getLong(params, "schstatsStoreId"));
					ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
					bean = designManager.getMultstatsDesignBean(schDesign);
					chartData = schStatsManager.getChartData(bean, designLog);		
				}else{	
					String viewModel = MapUtils.getString(params, "viewModel");				
					if("preview".equals(viewModel)) {						
						bean = this.designManager.getMultstatsDesignBean(design);
		        		chartData = this.multstatsManager.getChartData(bean, rParams);
					} else {
						ScheduleStatsLog designLog = schStatsManager.getLastDesign(designId);
						ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
						bean = designManager.getMultstatsDesignBean(schDesign);
						chartData = schStatsManager.getChartData(bean, designLog); 
					}			
				}
	        }
			
	    	List<Map<String, Object>> data = (List<Map<String, Object>>) chartData.get("data");
	    	if(data.size()==0){
	    		return chartResult;
	    	}
	    	
	    	//设置需要显示的列
	    	Map<String, String> fieldMap = this.setChartResultFields(chartResult, bean, params);
	    			
	    	//饼图的最大显示数量，默认8
	    	Integer maxRow = ParamUtil.getInt(params, "maxRow", 8);
	    	
	    	if(data.size()>0){
	    		if(bean.isCross()){//如果是交叉表，则需要分割数据
		        	List<Object> crossList = (List<Object>) chartData.get("colData");
		        	this.setChartResultColData(chartResult, bean, crossList, params);

		        	// Cross pie: one slice list per pair of column index and shown stats field,
		        	// stored under "m_cellKey"; column 1 with a stats cell key "2" is stored as
		        	// "1_2" and reads values under "col_1_" plus the field key.
		        	for(int m=0, n=crossList.size(); m<n; m++){
		        		for(int i=0, j=bean.getStatsFields().size(); i<j; i++){
		        			DisplayField statsField = bean.getStatsFields().get(i);
		        			if(fieldMap.get(statsField.key()) == null){
		        				continue;
		        			}
		                	String key = String.format("col_%d_%s", m, statsField.key());

		                	// getPieDataList sorts the shared data list in place, so each stats
		                	// field re-sorts the same rows before its own slices are taken.
		                	List<Map<String, CellValue>> list = getPieDataList(data, bean, statsField, key, maxRow, fieldMap);
			            	chartResult.putData(m + "_" + fieldMap.get(statsField.key()), list);
	                	}
		        	}
	        	}else{
	        		// Plain pie: each shown stats field's slice list is stored under that field's
	        		// cell key and read under its bare field key.
	        		for(int i=0, j=bean.getStatsFields().size(); i<j; i++){
	        			DisplayField statsField = bean.getStatsFields().get(i);
	        			if(fieldMap.get(statsField.key()) == null){
	        				continue;
	        			}
	        			List<Map<String, CellValue>> list = getPieDataList(data, bean, statsField, statsField.key(), maxRow, fieldMap);
	    	            chartResult.putData(fieldMap.get(statsField.key()), list);
	        		}
	        	}
    		}		
    		return chartResult;
    	}
		return chartResult;
	}
	/**
	 * Radar chart: keeps only the first maxRow rows (default 8) in query order, then uses the bar
	 * layout of series "0" or one series per column value.
	 */
	@SuppressWarnings("unchecked")
	public ChartResult getStatsRadarResult(Map<String,Object> params) throws BusinessException{
		Long designId = ParamUtil.getLong(params, "designId");
    	Long userId = AppContext.currentUserId();
    	List<Map<String, Object>> userConditions = (List<Map<String, Object>>) params.get("userConditions");
    	//组装参数...
    	ReportQueryParams rParams = new ReportQueryParams();
    	rParams.put("designId", designId);
    	rParams.put("userId", userId);
    	rParams.put("userConditions", userConditions);
    	ReportDesign design = this.designManager.getReportDesignByAuth(designId, userId);
    	ChartResult chartResult = new ChartResult();
    	//判断是否已存在数据源
    	Map<String, Object> ret = this.designManager.hasAllDataSource(design);
    	if(!((Boolean)ret.get("success"))){
    		chartResult.setSuccess(false);
    		chartResult.setMsg(ret.get("msg").toString() + ret.get("msg2"));
    	}else{
    		AbstractStatsDesignBean bean = null;
	    	Map<String, Object> chartData = null;
        	//获取bean
        	if(ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getStatsDesignBean(design);
	        	chartData = this.statsManager.getChartData(bean, rParams);
        	}else if(ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getMultstatsDesignBean(design);
	        	chartData = this.multstatsManager.getChartData(bean, rParams);
	        }else if(ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())){
	        	//定时统计，这里获取快照，缓存结果
	        	Long schstatsStoreId = MapUtils.getLong(params, "schstatsStoreId");
				if(schstatsStoreId != null) {
					ScheduleStatsLog designLog = schStatsManager.getScheduleStatsLog(MapUtils.getLong(params, "schstatsStoreId"));
					ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
					bean = designManager.getMultstatsDesignBean(schDesign);
					chartData = schStatsManager.getChartData(bean, designLog);		
				}else{	
					String viewModel = MapUtils.getString(params, "viewModel");				
					if("preview".equals(viewModel)) {						
			        	bean = this.designManager.getMultstatsDesignBean(design);
	                	chartData = this.multstatsManager.getChartData(bean, rParams);
					} else {
						ScheduleStatsLog designLog = schStatsManager.getLastDesign(designId);
						ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
						bean = designManager.getMultstatsDesignBean(schDesign);
						chartData = schStatsManager.getChartData(bean, designLog); 
					}			
				}
	        }
			
	    	List<Map<String, Object>> data = (List<Map<String, Object>>) chartData.get("data");
	    	if(data.size()==0){
	    		return chartResult;
	    	}
	    	//设置需要显示的列
	    	Map<String, String> fieldMap = this.setChartResultFields(chartResult, bean, params);
    			
	    	//最大显示数量，默认8
	    	Integer maxRow = ParamUtil.getInt(params, "maxRow", 8);
	    	
	    	// subList is a view over the fetched list; rows past maxRow are dropped rather than
	    	// summed, so 12 rows with maxRow 8 keep rows 0 to 7.
	    	data = data.size() > maxRow ? data.subList(0, maxRow) : data;
	    	
	    	if(bean.isCross()){//如果是交叉表，则需要分割数据
	        	List<Object> crossList = (List<Object>) chartData.get("colData");
	        	this.setChartResultColData(chartResult, bean, crossList, params);
	        	
	        	for(int i=0, j=crossList.size(); i<j; i++){
	        		List<Map<String, CellValue>> list = this.getChartDataList(data, bean, String.format("col_%d_", i), fieldMap);
	            	chartResult.putData(String.valueOf(i), list);
	        	}
        	}else{
				List<Map<String, CellValue>> list = this.getChartDataList(data, bean, "", fieldMap);
	       		chartResult.putData("0", list);
        	}
    	}
		return chartResult;
	}
	
	
	/**
	 * Builds pie slices for one stats field read under dataKey. Rows are sorted by that key; with
	 * more than maxRow rows the first maxRow-1 become slices and all remaining rows are summed
	 * into one "other" slice, so exactly maxRow entries come back. For 10 rows and maxRow 8, rows
	 * 0 to 6 are slices and rows 7, 8 and 9 are summed. Otherwise every row becomes a slice.
	 * Missing or unconvertible values count as 0 through MapUtils.getDouble.
	 */
	private List<Map<String, CellValue>> getPieDataList(List<Map<String, Object>> data, AbstractStatsDesignBean bean, DisplayField statsField, String dataKey, Integer maxRow, Map<String, String> fieldMap){
		List<Map<String, CellValue>> list = Lists.newArrayList();
		
		//根据图形字段进行排序
    	Collections.sort(data, OrderUtil.<Map<String, Object>>getMapKeyOrdering(dataKey));
		
		int dataSize = data.size();
		Double otherVal = 0d;
		Double statsVal = 0d;
		
		if(dataSize > maxRow) {
			// Summing starts at index maxRow-1 so that the "other" slice takes the place of the
			// last regular slice.
			for(int i = maxRow - 1, j = data.size();i < j;i++) {
				Map<String, Object> dMap = data.get(i);
				otherVal += MapUtils.getDouble(dMap, dataKey, 0d);
			}
			// Regular slices carry the same formatted row header cells as bar rows, plus a single
			// value cell for this stats field.
			for(int i = 0, j = maxRow - 1;i<j;i++) {
				Map<String, Object> dMap = data.get(i);
				//Map(图形字段key,值真实值)
				statsVal = MapUtils.getDouble(dMap, dataKey, 0d);
				//Map<CellKey,(显示值，值)>
				Map<String, CellValue> rowMap = Maps.newHashMap();
								
				//循环row类别头
				for(HeaderField header : bean.getRowHeaders()){
					Object realValue = dMap.get(header.key());
					Field hField = bean.getField(header);
					Object[] value = ResultUtil.formartGroupFiled(header, hField, hField.getComType(), realValue);
	        		CellValue cell = new CellValue();
	        		cell.put(CellValue.KEY_DISPLAY, value[0]);
	        		cell.put(CellValue.KEY_VALUE, realValue);
	        		rowMap.put(fieldMap.get(header.key()), cell);
				}
				
				//循环统计值
				CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_VALUE, statsVal);
        		rowMap.put(fieldMap.get(statsField.key()), cell);

				list.add(rowMap);
			}
			//其他
			Map<String, CellValue> rowMap = Maps.newHashMap();
			CellValue cell = new CellValue();
    		cell.put(CellValue.KEY_DISPLAY, "其他");
    		rowMap.put("other", cell);
    		
    		cell = new CellValue();
    		cell.put(CellValue.KEY_VALUE, otherVal);
    		rowMap.put(fieldMap.get(statsField.key()), cell);
			
			list.add(rowMap);
			
	    	return list;
		}
		
    	// At or below maxRow rows, each sorted row becomes its own slice and nothing is merged.
    	for(int i = 0, j = dataSize;i < j; i++){
    		Map<String, Object> dMap = data.get(i);
    		//Map(图形字段key,值真实值)
    		statsVal = MapUtils.getDouble(dMap, dataKey, 0d);
    		//Map<CellKey,(显示值，值)>
    		Map<String, CellValue> rowMap = Maps.newHashMap();
    				    		
    		//循环row类别头
    		for(HeaderField header : bean.getRowHeaders()){
				Object realValue = dMap.get(header.key());  
				Field hField = bean.getField(header);
				Object[] value = ResultUtil.formartGroupFiled(header, hField, hField.getComType(), realValue);
        		CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_DISPLAY, value[0]);
        		cell.put(CellValue.KEY_VALUE, realValue);
        		rowMap.put(fieldMap.get(header.key()), cell);
			}
    		
    		//循环统计值
    		CellValue cell = new CellValue();
    		cell.put(CellValue.KEY_VALUE, statsVal);
    		rowMap.put(fieldMap.get(statsField.key()), cell);

    		list.add(rowMap);
    	}
    	return list;
	}
	
	/**
	 * Assigns consecutive cell keys from "0": row headers first, then stats fields, then, for
	 * cross designs, the column header last, adding a FieldWrap for each so the fields list
	 * follows cell-key order. With two row headers, one of three stats fields chosen in showFields
	 * and a cross design, the headers get "0" and "1", the stat "2" and the column header "3".
	 * Returns field key to cell key; unchosen stats fields are absent.
	 */
	private Map<String, String> setChartResultFields(ChartResult chartResult, AbstractStatsDesignBean bean, Map<String, Object> params){
		Map<String, String> fieldMap = Maps.newHashMap();
		int index=0;
    	
    	for(HeaderField f : bean.getRowHeaders()){
    		String cellKey = String.valueOf(index);
    		//目前fieldMap只是做数据和字段对应用的。
    		fieldMap.put(f.key(), cellKey);
    		FieldWrap fw = new FieldWrap(f.getAliasDisplay(), f.key(), cellKey, HEAD_FIELD_TYPE);
    		chartResult.addFieldWrap(fw);
    		
    		index ++;
    	}
    	// The key's presence alone switches to filtering, so an empty list shows no stats fields
    	// at all.
    	if(params.containsKey("showFields")){//图表显示条件、选择的列
    		List<String> showFields = (List<String>)params.get("showFields");
    		for(DisplayField f : bean.getStatsFields()){
    			// Chosen fields keep the bean's stats field order, not the order of showFields.
    			if(showFields.indexOf(f.key())==-1){
    				continue;
    			}
            	String cellKey = String.valueOf(index);
        		fieldMap.put(f.key(), cellKey);
        		FieldWrap fw = new FieldWrap(f.getAliasDisplay(), f.key(), cellKey, STAT_FIELD_TYPE);
        		// Only StatsField instances carry a calculation type; other display fields leave
        		// it null.
        		if(f instanceof StatsField){
        			//如：min,max,avg...
        			fw.setCalcType(((StatsField)f).getCalcType());
        		}
        		fw.setPenetratable(f.isPenetrateEnable());
        		fw.setDigitNum(f.getDigitNum());
        		chartResult.addFieldWrap(fw);
        		
        		index ++;
            }
    	}else{
        	for(DisplayField f : bean.getStatsFields()){
    			String cellKey = String.valueOf(index);
        		fieldMap.put(f.key(), cellKey);
        		FieldWrap fw = new FieldWrap(f.getAliasDisplay(), f.key(), cellKey, STAT_FIELD_TYPE);
        		if(f instanceof StatsField){
        			//如：min,max,avg...
        			fw.setCalcType(((StatsField)f).getCalcType());
        		}
        		fw.setPenetratable(f.isPenetrateEnable());
        		fw.setDigitNum(f.getDigitNum());
        		chartResult.addFieldWrap(fw);
        		
        		index ++;
            }
    	}
    	
    	// The column header gets its own cell key after the stats fields, although no data row
    	// holds a value under it.
    	if(bean.isCross()){
        	//交叉表的列表头作为一个单元格处理
        	HeaderField f = bean.getColHeader();
			String cellKey = String.valueOf(index);
			fieldMap.put(f.key(), cellKey);
    		FieldWrap fw = new FieldWrap(f.getAliasDisplay(), f.key(), cellKey, CROSS_FIELD_TYPE);
    		chartResult.addFieldWrap(fw);
    		
    		index ++;
        }
    	return fieldMap;
	}
	
	//没有field数据
    private void setChartResultColData(ChartResult chartResult, AbstractStatsDesignBean bean, List<Object> crossList, Map<String, Object> params){
    	int i = 0;
    	if(params.containsKey("crossSelect")) {//图表显示条件、选择的列
    		int crossSelect = MapUtils.getIntValue(params, "crossSelect");
    		for(Object obj : crossList){
            	//循环列值
            	HeaderField colHead = bean.getColHeader();
            	Field hField = bean.getField(colHead);
				Object[] value = ResultUtil.formartGroupFiled(colHead, hField, hField.getComType(), obj);
            	CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_DISPLAY, value[0]);
        		cell.put(CellValue.KEY_VALUE, obj);
        		// The comparison runs before the post-increment below, so the flag and the stored
        		// index refer to the same position.
        		if(crossSelect == i)
        			cell.put(CellValue.KEY_SELECTED, true);
            	cell.put(CellValue.KEY_INDEX, i++);
        		chartResult.addColData(cell);
    		}
    	} else {
    		for(Object obj : crossList){
            	//循环列值
            	HeaderField colHead = bean.getColHeader();
            	Field hField = bean.getField(colHead);
				Object[] value = ResultUtil.formartGroupFiled(colHead, hField, hField.getComType(), obj);
            	CellValue cell = new CellValue();
        		cell.put(CellValue.KEY_DISPLAY, value[0]);
        		cell.put(CellValue.KEY_VALUE, obj);
        		cell.put(CellValue.KEY_INDEX, i++);
        		chartResult.addColData(cell);
        	}
    	}
    	
    }

    /**
     * Response object returned by every chart method; success starts true and is set false only
     * when the data-source check fails. It is an inner class, so each instance holds a reference
     * to the enclosing manager.
     */
    class ChartResult implements Serializable{
		private static final long serialVersionUID = 1L;

		private Boolean success = true;
		private String msg;
		private List<FieldWrap> fields = Lists.newArrayList();
		/**
		 * Series key to row list; keys are "0" to "n-1" for bar, line, radar and funnel, and a
		 * cell key or "m_cellKey" for pie.
		 */
		private Map<String, List<Map<String, CellValue>>> data = Maps.newHashMap();
		/**
		 * Filled only for cross designs, one entry per column-header value.
		 */
		private List<CellValue> colData = Lists.newArrayList();
		
		public void addFieldWrap(FieldWrap fieldWrap) {
			this.fields.add(fieldWrap);
		}
		public void putData(String key, List<Map<String, CellValue>> list) {
			this.data.put(key, list);
		}
		public void addColData(CellValue crossValue) {
			this.colData.add(crossValue);
		}
		public Boolean getSuccess() {
			return success;
		}
		public void setSuccess(Boolean success) {
			this.success = success;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public List<FieldWrap> getFields() {
			return fields;
		}
		public void setFields(List<FieldWrap> fields) {
			this.fields = fields;
		}
		public Map<String, List<Map<String, CellValue>>> getData() {
			return data;
		}
		public void setData(Map<String, List<Map<String, CellValue>>> data) {
			this.data = data;
		}
		public List<CellValue> getColData() {
			return colData;
		}
		public void setColData(List<CellValue> colData) {
			this.colData = colData;
		}
	}
    /**
     * 单个字段的包装类
     *
     */
    class FieldWrap implements Serializable{
    	private static final long serialVersionUID = 1L;
		private String display;//显示
    	private String fieldKey;//字段key
    	private String cellKey;//单元格key
    	private String type;//类型：H head、S Stats、C Cross head
    	
    	/**
    	 * Set only on stats-field wraps; header and column-header wraps keep these null.
    	 */
    	private String calcType;
    	private Boolean penetratable;
    	private Integer digitNum;
    	
    	public FieldWrap(){
    		
    	}
    	public FieldWrap(String display, String fieldKey, String cellKey, String type){
    		this.display = display;
    		this.fieldKey = fieldKey;
    		this.cellKey = cellKey;
    		this.type = type;
    	}
    	
		public String getDisplay() {
			return display;
		}
		public void setDisplay(String display) {
			this.display = display;
		}
		public String getFieldKey() {
			return fieldKey;
		}
		public void setFieldKey(String fieldKey) {
			this.fieldKey = fieldKey;
		}
		public String getCellKey() {
			return cellKey;
		}
		public void setCellKey(String cellKey) {
			this.cellKey = cellKey;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getCalcType() {
			return calcType;
		}
		public void setCalcType(String calcType) {
			this.calcType = calcType;
		}
		public Boolean getPenetratable() {
			return penetratable;
		}
		public void setPenetratable(Boolean penetratable) {
			this.penetratable = penetratable;
		}
		public Integer getDigitNum() {
			return digitNum;
		}
		public void setDigitNum(Integer digitNum) {
			this.digitNum = digitNum;
		}
    }
    
    /**
     * Cell stored in row maps and colData under short keys: "d" display text, "v" raw value, "i"
     * column position and "s" selected flag. Header cells hold d and v, stats cells only v, column
     * cells d, v, i and sometimes s, and the pie "other" label cell only d.
     */
    class CellValue extends HashMap<String, Object> implements Serializable{
    	private static final long serialVersionUID = 1L;
    	
        private static final String KEY_DISPLAY = "d";
        private static final String KEY_VALUE = "v";
        private static final String KEY_INDEX = "i";
        private static final String KEY_SELECTED = "s";
    }

	/**
	 * Funnel chart: identical to the radar flow except that maxRow defaults to 10.
	 */
	@SuppressWarnings("unchecked")
	public ChartResult getStatsFunnelResult(Map<String,Object> params) throws BusinessException{
		Long designId = ParamUtil.getLong(params, "designId");
    	Long userId = AppContext.currentUserId();
    	List<Map<String, Object>> userConditions = (List<Map<String, Object>>) params.get("userConditions");
    	//组装参数...
    	ReportQueryParams rParams = new ReportQueryParams();
    	rParams.put("designId", designId);
    	rParams.put("userId", userId);
    	rParams.put("userConditions", userConditions);
    	ReportDesign design = this.designManager.getReportDesignByAuth(designId, userId);
    	ChartResult chartResult = new ChartResult();    	
    	//判断是否已存在数据源
    	Map<String, Object> ret = this.designManager.hasAllDataSource(design);
    	if(!((Boolean)ret.get("success"))){
    		chartResult.setSuccess(false);
    		chartResult.setMsg(ret.get("msg").toString() + ret.get("msg2"));
    	}else{
    		AbstractStatsDesignBean bean = null;
	    	Map<String, Object> chartData = null;
        	//获取bean
        	if(ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getStatsDesignBean(design);
	        	chartData = this.statsManager.getChartData(bean, rParams);
        	}else if(ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())){
	        	bean = this.designManager.getMultstatsDesignBean(design);
	        	chartData = this.multstatsManager.getChartData(bean, rParams);
	        }else if(ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(design.getDesignType())){
	        	//定时统计，这里获取快照，缓存结果
				Long schstatsStoreId = MapUtils.getLong(params, "schstatsStoreId");
				if(schstatsStoreId != null){					
					ScheduleStatsLog designLog = schStatsManager.getScheduleStatsLog(MapUtils.getLong(params, "schstatsStoreId"));
					ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
					bean = designManager.getMultstatsDesignBean(schDesign);
					chartData = schStatsManager.getChartData(bean, designLog);		
				}else{	
					String viewModel = MapUtils.getString(params, "viewModel");				
					if("preview".equals(viewModel)) {						
						bean = this.designManager.getMultstatsDesignBean(design);
	                	chartData = this.multstatsManager.getChartData(bean, rParams);	
					} else {
						ScheduleStatsLog designLog = schStatsManager.getLastDesign(designId);
						ReportDesign schDesign = SchStatsUtil.covertDesign(designLog);
						bean = designManager.getMultstatsDesignBean(schDesign);
						chartData = schStatsManager.getChartData(bean, designLog); 
					}			
				}
	        }
			
	    	List<Map<String, Object>> data = (List<Map<String, Object>>) chartData.get("data");
	    	if(data.size()==0){
	    		return chartResult;
	    	}
	    	//设置需要显示的列
	    	Map<String, String> fieldMap = this.setChartResultFields(chartResult, bean, params);
    			
	    	//最大显示数量，默认10
	    	Integer maxRow = ParamUtil.getInt(params, "maxRow", 10);
	    	
	    	// Rows beyond the first maxRow in query order are dropped before any series is built.
	    	data = data.size() > maxRow ? data.subList(0, maxRow) : data;
	    	
	    	if(bean.isCross()){//如果是交叉表，则需要分割数据
	        	List<Object> crossList = (List<Object>) chartData.get("colData");
	        	this.setChartResultColData(chartResult, bean, crossList, params);
	        	
	        	for(int i=0, j=crossList.size(); i<j; i++){
	        		List<Map<String, CellValue>> list = this.getChartDataList(data, bean, String.format("col_%d_", i), fieldMap);
	            	chartResult.putData(String.valueOf(i), list);
	        	}
        	}else{
				List<Map<String, CellValue>> list = this.getChartDataList(data, bean, "", fieldMap);
	       		chartResult.putData("0", list);
        	}
    	}
		return chartResult;
	}
}
