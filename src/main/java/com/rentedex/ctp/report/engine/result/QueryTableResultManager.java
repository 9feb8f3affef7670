/*
 * Turns the rows of a saved report design's query into display-ready table data. queryTableResult
 * builds column descriptors and a field-key-to-column-index mapping, runs the paged query through
 * QueryManager, then hands the rows to covertData. findResult4Cap runs the same query but converts
 * it in CAP mode, where cells are keyed by field key and the mapping is not read. covertData
 * formats each cell by component type, feeds getQueryFormatValue results into formula evaluation,
 * then evaluates condition-style expressions per row and merges the matching styles onto the
 * cells. The setters must supply the managers before either query method runs.
 */
package com.rentedex.ctp.report.engine.result;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.QueryManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.util.BeanUtil;
import com.rentedex.ctp.report.engine.util.ConditionStyleVO;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.FormartUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SysVarProvider;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;
import com.rentedex.ctp.util.FlipInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * UI表格形式显示查询以及显示
 *
 */
public class QueryTableResultManager {

	/**
	 * Used only to log failures while formatting map-control values.
	 */
	private static final Log logger = CtpLogFactory.getLog(QueryTableResultManager.class);
	
	/**
	 * Read by both query methods without a null check, so it must be injected first.
	 */
	private DesignManager designManager;
	
	private QueryManager queryManager;

	/**
	 * Used only for IMAGE fields, to load attachments by sub-reference.
	 */
	private AttachmentManager attachmentManager;

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}

	public void setQueryManager(QueryManager queryManager) {
		this.queryManager = queryManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	/**
	 * Builds the column list first, so the mapping is complete before covertData uses it as the
	 * row key for each visible cell. For example, visible a, hidden b and visible c give the
	 * mapping a→"0" and c→"1".
	 */
	@SuppressWarnings("unchecked")
	public TableResult queryTableResult(Map<String, Object> params) throws BusinessException {
		ReportQueryParams queryParams = ReportQueryParams.of(params);
		
		ReportDesign reportDesign = designManager.getReportDesign(queryParams.getDesignId());
		
		QueryDesignBean queryDesignBean = designManager.getQueryDesignBean(reportDesign);
		
		TableResult tableResult = new TableResult();
		// The values are column indexes as strings; in Engine mode covertData stores each cell
		// under its field's index instead of under the field key.
		Map<String, String> mapping = Maps.newHashMap();	// 自定义列头字段
		// Request-supplied descriptors are used as given: the design's hide flags and sort
		// settings are not consulted, and the column index comes from the client's dataIndex.
		if (params.containsKey("displayFields")) {	// 列头自定义（只包括非隐藏列）
			 List<Map<String, Object>> displayFields = (List<Map<String, Object>>)params.get("displayFields");
			if (CollectionUtils.isNotEmpty(displayFields)) {
				for (Map<String, Object> map : displayFields) {
					FieldWrap fieldWrap = BeanUtil.create(map, FieldWrap.class);
					tableResult.getFields().add(fieldWrap); 
					mapping.put(fieldWrap.getKey(), String.valueOf(fieldWrap.getDataIndex()));
				}
			}
		} else {
			// 解析displayfield
			int i = 0;
			for (Entry<String, DisplayField> entry : queryDesignBean.getDisplayFields().entrySet()) {
				String key = entry.getKey();
				DisplayField displayField = entry.getValue();
				
				// 不显示字段
				if (displayField.isHideField()) {
					continue;
				}
				// Post-increment stores the old value and leaves i one higher, which is why
				// dataIndex below is set to i - 1 so that it equals the mapping value.
				mapping.put(key, String.valueOf(i++));
				
				FieldWrap fieldWrap = new FieldWrap();
				fieldWrap.setKey(entry.getKey());
				fieldWrap.setDisplay(displayField.getAliasDisplay());
				fieldWrap.setFormatType(displayField.getFormatType());
					// Formula fields have no backing Field, so they are never sortable; other
					// fields are sortable unless their IsSort property is false, and a missing
					// property counts as true.
					if(!(displayField instanceof FormulaField)){
						Field field = queryDesignBean.getField(displayField);
						boolean enableSort = MapUtils.getBooleanValue(field.getProperties(), ReportConstants.AddtionProp.IsSort.key, true);
						if (enableSort) {
							fieldWrap.setFieldComType(field.getFieldComType());
							fieldWrap.setEnableSort(true);
						}
					}
					fieldWrap.setDataIndex(i - 1);
					tableResult.getFields().add(fieldWrap);
			}
		}
		
		tableResult.setPenetratable(queryDesignBean.getPenetrate().isEnable());
		
		// 查询
		FlipInfo pageInfo = queryManager.findReportResult(queryDesignBean, queryParams);
		
		tableResult.setPage(pageInfo.getPage());
		tableResult.setSize(pageInfo.getSize());
		tableResult.setPages(pageInfo.getPages());
		tableResult.setTotal(pageInfo.getTotal());

		List<Map<String, Object>> data = (List<Map<String, Object>>) pageInfo.getData();
		// Engine mode produces cell maps keyed by column index, matching the FieldWrap dataIndex
		// values sent in fields.
		List<Map<String, Object>> rsDatas = covertData(queryDesignBean, mapping, data, ReportConstants.ResultType.Engine);
		tableResult.setData(rsDatas);
		return tableResult;
	}

	/**
	 * Returns one map per row. In Engine mode each visible column index maps to a cell map holding
	 * the shown value, optional map coordinates and style. In CAP mode field keys map to raw shown
	 * values, and styles sit under key_cellStyleKey. Formula results are also written back into
	 * the caller's row maps.
	 */
	@SuppressWarnings({"unchecked", "unused"})
	private List<Map<String, Object>> covertData(QueryDesignBean queryDesignBean, Map<String, String> mapping, List<Map<String, Object>> data, ReportConstants.ResultType rsKey) throws BusinessException, NumberFormatException {
		List<Map<String, Object>> resultDatas = new ArrayList<Map<String, Object>>();

		// 条件样式公式(每个公式可能包括的样式数组，及字段和样式group的映射)
		List<ConditionStyleVO> constyleSets = Collections.emptyList();

		// 系统变量值
		List<Map<String, Object>> sysValues = new ArrayList<Map<String, Object>>();

		// 条件格式涉及到的字段
		List<String> fieldValueKeys = new ArrayList<String>();

		// 初始化条件格式
		if (queryDesignBean.isEnableConStyle()) {
			// Condition styles are parsed once per call; constyleSets and sysValues are parallel
			// lists that the row loop reads by the same index j.
			constyleSets = ConditionUtils.parseCondtion2Groovy(queryDesignBean.getConStyles(), queryDesignBean);
			for (ConditionStyleVO conditionStyleFormula : constyleSets) {
				// 系统变量值
				Map<String, Object> map = new HashMap<String, Object>();
				for (Entry<String, String> sysvarKey : conditionStyleFormula.getSysVarKeys().entrySet()) {
					// System variables are resolved once per call, so every row is evaluated
					// against the same values.
					map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
				}
				sysValues.add(map);
				// 条件格式涉及到的字段
				fieldValueKeys.addAll(conditionStyleFormula.getVarKeys());
			}
		}

		// 当前行值，只包括显示字段、公式字段
		Map<String, Object> fieldValues = Maps.newHashMap();

		// 公式字段
		List<FormulaField> formulaFields = queryDesignBean.getFormulaFields();

		boolean hasFormulaFields = formulaFields.size() > 0;

		int dataLength = data.size();
		// 遍历行
		for (int i = 0; i < dataLength; i++) {
			Map<String, Object> rowData = data.get(i);
			Map<String, Object> rowRsvalues = Maps.newHashMap();	// 一行的结果数据

			// 如果能穿透
			if (queryDesignBean.getPenetrate().isEnable()) {
				// The left part is stored under the row's penetrate key and the right part under
				// its params key.
				Pair<Boolean, Map<String, String>> pair = queryManager.getPenetrateParams(queryDesignBean, rowData);
				rowRsvalues.put(rsKey.rowPenetrateKey, pair.getLeft());
				rowRsvalues.put(rsKey.rowParamsKey, pair.getRight());
			}

			Map<String, Object> cellValue = null;

			// Recreated per row so formula inputs from one row never reach the next.
			Map<String, Object> formualRows = Maps.newHashMap();
			// 遍历字段

			for (Entry<String, DisplayField> entry : queryDesignBean.getDisplayFields().entrySet()) {
				String key = entry.getKey();
				DisplayField displayField = entry.getValue();
				Object value = rowData.get(key);
				cellValue = Maps.newHashMap();

				Object showValue = null;
				// Both stay null when the stored value is null, so such a cell is still emitted,
				// with a null shown value.
				Field field = null;
				if (value != null) {
					// A formula field with a stored value skips all output here; with a null value
					// it falls through and gets a null placeholder cell, which the formula pass
					// below overwrites.
					if (displayField instanceof FormulaField) {
						continue;
					} else {
						field = queryDesignBean.getField(displayField);

						String fieldComType = field.getFieldComType();
						// If the enum lookup returns null, the shown value stays null. CAP gets a
						// map of image id, text, enum id and enum value; Engine gets the text when
						// formatType is showName, otherwise the image id as a string.
						if (ReportConstants.FieldComType.IMAGEENUM.getComName().equals(fieldComType)) {
							CtpEnumItem enumItem = FormartUtils.getEnum(value);
							if (enumItem != null) {
								if (ReportConstants.ResultType.CAP.equals(rsKey)) {
									HashMap<String, Object> tmap = new HashMap<String, Object>();
									tmap.put("imageId", enumItem.getImageId());
									tmap.put("showvalue", enumItem.getShowvalue());
									tmap.put("enumId", value);
									tmap.put("enumValue", enumItem.getEnumvalue());
									showValue = tmap;
								} else {
									// 图标枚举按展示文字显示时，取枚举的展示值，否则取图标
									if (displayField.getFormatType().equals("showName")) {
										showValue = enumItem.getShowvalue();
									} else {
										showValue = enumItem.getImageId().toString();
									}
								}
							}
						} else if (ReportConstants.FieldComType.IMAGE.getComName().equals(fieldComType)) {
							// The value is parsed as a long sub-reference. CAP receives the whole
							// attachment list, while Engine shows only the first attachment's URL.
							List<Attachment> list = attachmentManager.getBySubReference(Lists.newArrayList(Long.valueOf(value.toString())));
							if (CollectionUtils.isNotEmpty(list)) {
								Attachment attachment = list.get(0);
								if (ReportConstants.ResultType.CAP.equals(rsKey)) {	// 列头
									showValue = list;
								} else {
									showValue= attachment.getFileUrl().toString();
								}
							}
						} else if (ReportConstants.FieldComType.MAP.getComName().equals(fieldComType)) { // 地图控件
							// Any exception from the handler is logged and the cell keeps a null
							// shown value, so one bad map value does not abort the whole query.
							try {
								CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(field.getCategory());
								@SuppressWarnings("rawtypes")
								Map mapObject = (Map) formater.format(field.getTableName(), field, value);
								if (MapUtils.isNotEmpty(mapObject)) {
									if (ReportConstants.ResultType.CAP.equals(rsKey)) {	// 列头
										showValue = mapObject;
									} else {
										// Engine mode shows the address as the cell value and
										// carries the coordinates and any attachments as extra
										// cell entries.
										showValue = mapObject.get("address");
										cellValue.put("longitude", mapObject.get("longitude"));
										cellValue.put("latitude", mapObject.get("latitude"));
										if (mapObject.containsKey("attachments")) {
											cellValue.put("attachments", mapObject.get("attachments"));
										}
									}
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						} else {
							// 格式化值
							showValue = ResultUtil.format(field, displayField.getDigitNum(), displayField.getFormatType(), value);
						}
					}
				}

				// 有公式字段，先放值
				if (hasFormulaFields) {
					// Formula inputs get a per-type value, so numeric text columns, for example,
					// reach the formulas as doubles.
					formualRows.put(key, getQueryFormatValue(field,displayField,value,showValue));
				}

				// 只取不是隐藏的字段
				if (!displayField.isHideField()) {
					if (ReportConstants.ResultType.CAP.equals(rsKey)) {
						rowRsvalues.put(key, showValue);
					} else {
						cellValue.put(rsKey.cellValueKey, showValue);	// 返回给前端的格式
						rowRsvalues.put(mapping.get(key), cellValue);
					}
				}

				// 条件格式值，给条件运算用的,都放进去
				if (queryDesignBean.isEnableConStyle()) {
					// Every display field, hidden or not, is made available to the condition
					// expressions.
					fieldValues.put(key, ConditionUtils.getFormulaValue(field, displayField, value, showValue));
				}
			}

			// 有公式字段，公式运行
			if (hasFormulaFields) {
				// Results are read back from formualRows under each formula's key once evaluation
				// finishes.
				FormulaUtil.eval(queryDesignBean.getFormulaFields(), formualRows);
				for (FormulaField formulaField : queryDesignBean.getFormulaFields()) {
					String key = formulaField.key();
					// 先把结果值返回给rowData，给条件格式用
					rowData.put(key, formualRows.get(key));
					Object value = rowData.get(key);
					cellValue = Maps.newHashMap();

					Object showValue = null;
					if (value != null) {
						// Numeric formulas are formatted with their format type and digit count;
						// any other result is shown through toString.
						if (ReportConstants.ValueType.numberValue.name().equals(formulaField.getValueType())) {
							showValue = FormartUtils.formatNumber(value, formulaField.getFormatType(), formulaField.getDigitNum());
						} else {	// 逻辑公式结果，应该是个布尔值
							showValue = value.toString();
						}
					}

					// 返回给前端的格式
					if (ReportConstants.ResultType.CAP.equals(rsKey)) {
						rowRsvalues.put(key, showValue);
					} else {
						cellValue.put(rsKey.cellValueKey, showValue);
						rowRsvalues.put(mapping.get(key), cellValue);
					}

					// 条件格式值，给条件运算用的,都放进去
					if (queryDesignBean.isEnableConStyle()) {
						// The field is null because a formula field has no backing Field.
						fieldValues.put(key, ConditionUtils.getFormulaValue(null, queryDesignBean.getDisplayFields().get(key), value, showValue));
					}
				}
			}

			// 解析条件格式公式，得到groovy代码拼接好的条件公式
			if (queryDesignBean.isEnableConStyle()) {
				// rownumber
				fieldValues.put("_system__rownumber", i + 1);	// 行号从1开始
				// 在map中补充条件格式涉及到的字段，后面有需要再填值，防止groovy计算时null问题
				for (String key : fieldValueKeys) {
					if (!fieldValues.containsKey(key)) {
						fieldValues.put(key, null);
					}
				}
				// 一行的条件格式集合，合并group
				Map<String, ConditionStyle.Style> styles = new HashMap<String, ConditionStyle.Style>();
				// 遍历多个条件格式
				int csvLength = constyleSets.size();
				// System-variable values put into the map by earlier conditions stay there for
				// later conditions within the same row.
				for (int j = 0; j < csvLength; j++) {
					// 系统变量值（逻辑表达式）
					fieldValues.putAll(sysValues.get(j));
					// 其他正常字段的值，已放入
					// 把容器的样式集合及字段和样式group的映射载入
					ConditionStyleVO vo = constyleSets.get(j);
					// 运算groovy表达式
					boolean rs = Boolean.valueOf(FormulaUtil.evalCondition(vo.getCondition(), fieldValues));
					// Only a true result applies styles; a false result leaves the row's styles
					// unchanged.
					if (rs) {
						// 如果满足条件，合并样式
						List<ConditionStyle.Style> styleList = vo.getStyleList();
						Map<String, Pair<Integer, String>> mapper = vo.getFieldStyleMapper();
						// Each mapper entry maps a field key to a pair whose left value indexes
						// styleList. When several conditions match, their styles merge into one
						// Style per field in condition order: condition 1 giving amount style 0
						// and condition 2 giving it style 1 merges both.
						for (Entry<String, Pair<Integer, String>> m : mapper.entrySet()) {
							String key = m.getKey();
							ConditionStyle.Style style = styles.get(key);
							if (style == null) {
								style = ConditionStyle.Style.empty();
								styles.put(key, style);
							}
							style.mergeThis(styleList.get(m.getValue().getLeft()));
						}
					}
				}

				// 把行的条件样式载入
				fieldValues.clear();
				for (Entry<String, ConditionStyle.Style> style : styles.entrySet()) {
					String key = style.getKey();
					if (ReportConstants.ResultType.CAP.equals(rsKey)) {
						// Styles for fields absent from the row, such as hidden ones, are dropped.
						if (!rowRsvalues.containsKey(key)) {
							continue;
						}
						rowRsvalues.put(key + "_"+ rsKey.cellStyleKey, style.getValue().toStyle());
					} else {
						String rkey = mapping.get(key);
						if (rkey ==  null) {	// 显示字段映射，FormulaField才是null
							continue;
						}
						// Assumes the entry at a mapped column index is the cell map created
						// above.
						Map<String, Object> cv = (Map<String, Object>) rowRsvalues.get(rkey);
						cv.put(rsKey.cellStyleKey, style.getValue().toStyle());
					}				
				}
			}

			resultDatas.add(rowRsvalues);
		}
		return resultDatas;
	}
	
	/**
	 * 查询reporetresult,图形列表
	 * @param queryParams
	 * @return
	 * @throws BusinessException 
	 */
	@SuppressWarnings("unchecked")
	public ReportResult findResult4Cap(ReportQueryParams queryParams) throws BusinessException {
		// Runs the same query as queryTableResult but converts it in CAP mode, so passing a null
		// mapping is harmless because that mode never reads it; canShow is always set to true.
		ReportDesign reportDesign = designManager.getReportDesign(queryParams.getDesignId());
		QueryDesignBean queryDesignBean = designManager.getQueryDesignBean(reportDesign);
		// 查询结果
		FlipInfo fi = queryManager.findReportResult(queryDesignBean, queryParams);
		List<Map<String, Object>> rsDatas = covertData(queryDesignBean, null, (List<Map<String, Object>>) fi.getData(), ReportConstants.ResultType.CAP); 
		ReportResult reportResult = new ReportResult();
		reportResult.put("canShow", true);
		reportResult.put("page", fi.getPage());
		reportResult.put("pages", fi.getPages());
		reportResult.put("size", fi.getSize());
		reportResult.put("total", fi.getTotal());
		reportResult.put("data", rsDatas);
		return reportResult;
	}
	
	/**
	 * Converts one cell into a formula input according to its component type, and returns null
	 * whenever value is null. For non-formula fields, field must be non-null. Selects and enum
	 * types fall back to an empty string. Numeric text becomes a double, for example "12.5"
	 * becomes 12.5 and BigDecimal 3.10 becomes 3.1. Header date fields keep their shown value.
	 */
	public static Object getQueryFormatValue(Field field,DisplayField displayField,Object value,Object showValue){
		Object target = null;
		if (value != null) {
			// 公式字段，单独处理
			if (displayField instanceof FormulaField) {
				target = showValue;
			} else {

				switch (field.getComType()) {
					case RADIO:
					case SELECT:
					{
						//下拉和单选字段无论是数值还是文本一律转为文本，确保前端展示下拉框的值
						target = showValue == null ? "" : showValue;
						break;
					}
					case CHECKBOX:
					{
						target = value;
						break;
					}
					case PROJECT:
					case IMAGEENUM:
					case CUSTOMENUM:
						target = showValue == null ? "" : showValue;
						break;
					case MEMBER:
					case MULTIMEMBER:
					case ACCOUNT:
					case MULTIACCOUNT:
					case DEPARTMENT:
					case MULTIDEPARTMENT:
					case POST:
					case MULTIPOST:
					case LEVEL:
					case MULTILEVEL:
						target = showValue;
						break;
					case TEXT:
					case TEXTAREA:
						if (ReportConstants.FieldType.VARCHAR.getKey().equals(field.getDbType())) {
							target = showValue;
						} else {
							if (value instanceof String) {
								// A non-numeric string throws NumberFormatException here, and that
								// exception propagates through covertData.
								target = Double.valueOf((String)value);
							} else if (value instanceof BigDecimal){
								BigDecimal bd = (BigDecimal) value;
								target = bd.doubleValue();
							} else if (value instanceof BigInteger) {
								BigInteger bd = (BigInteger) value;
								target = bd.doubleValue();
							} else {
								target = value;
							}
						}
						break;
					case DATE:
						if (displayField instanceof HeaderField) {
					        target = showValue;
					        break;
						}
				        //强制格式
				        target = FormartUtils.formatDate(value, "yyyy-mm-dd");
				        break;
				    case DATETIME:
				            if (displayField instanceof HeaderField) {
				        target = showValue;
				        break;
				    }
				        //强制格式
				        target = FormartUtils.formatDate(value, "yyyy-mm-dd-hh-mm");
				        break;
					// Map and image cells, and any unlisted type, give formulas a null input.
					case MAP:
					case IMAGE:
					default:
						break;
				}
			}
		}
		return target;
	}

	// 返回页面接受的数据结果
	public static class TableResult implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Column descriptors, in the order the columns are shown.
		 */
		private List<FieldWrap> fields = com.google.common.collect.Lists.newArrayList();

		private int page; // 当前页

		private int size;

		private int pages; // 总页数

		private int total;

		/**
		 * Rows produced by covertData, keyed by column index.
		 */
		private List<Map<String, Object>> data = Lists.newArrayList();

		private boolean penetratable; // 是否可以穿透

		public List<FieldWrap> getFields() {
			return fields;
		}

		public void setFields(List<FieldWrap> fields) {
			this.fields = fields;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getPages() {
			return pages;
		}

		public void setPages(int pages) {
			this.pages = pages;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public List<Map<String, Object>> getData() {
			return data;
		}

		public void setData(List<Map<String, Object>> data) {
			this.data = data;
		}

		public boolean isPenetratable() {
			return penetratable;
		}

		public void setPenetratable(boolean penetratable) {
			this.penetratable = penetratable;
		}
	}

	/**
	 * Column descriptor sent to the page, built either from the design or from a request map;
	 * dataIndex equals the mapping value under which the column's cells are stored.
	 */
	public static class FieldWrap implements Serializable {

		private static final long serialVersionUID = 1L;

		private String display;

		private String key;

		private String fieldComType;

		private String formatType;

		private boolean enableSort;

		private int dataIndex;

		/**
		 * Both flags default to true unless a request map sets them.
		 */
		private boolean showOrHide = true;

		private boolean autoWidth = true;

		private Integer width;

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getFieldComType() {
			return fieldComType;
		}

		public void setFieldComType(String fieldComType) {
			this.fieldComType = fieldComType;
		}

		public String getFormatType() {
			return formatType;
		}

		public void setFormatType(String formatType) {
			this.formatType = formatType;
		}

		public boolean isEnableSort() {
			return enableSort;
		}

		public void setEnableSort(boolean enableSort) {
			this.enableSort = enableSort;
		}

		public int getDataIndex() {
			return dataIndex;
		}

		public void setDataIndex(int dataIndex) {
			this.dataIndex = dataIndex;
		}

		public boolean isShowOrHide() {
			return showOrHide;
		}

		public void setShowOrHide(boolean showOrHide) {
			this.showOrHide = showOrHide;
		}

		public boolean isAutoWidth() {
			return autoWidth;
		}

		public void setAutoWidth(boolean autoWidth) {
			this.autoWidth = autoWidth;
		}

		public Integer getWidth() {
			return width;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

	}
}
