/*
 * Builds the ORDER BY clause and a matching GROUP BY list for a form statistics report from the
 * FormReportCfg given to the constructor, which supplies the report config, form bean, DB handle
 * and date map. refresh() must run before getSQL(). It uses the explicit sort columns, or else a
 * default order taken from the first summary column, the head's date column or the first non-cross
 * head column. Each order expression comes from getOrderSQL with the "{0} {1}," pattern, so the
 * pieces end in commas that are cut at the end. Sorting with summary data may replace the report
 * config's sort list with a filtered and extended copy.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSqlFactory;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.StatisticsColumn;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ReportHeadCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormReportOrderBySQL extends ReportSQLBean {

	private static final Log		logger			= LogFactory.getLog(FormReportOrderBySQL.class);
	private static final long		serialVersionUID	= -6197639332661757554L;
	private FormReportCfg			formReportCfg;
	private ReportCfg				reportCfg;
	private FormBean				formBean;
	private DBHandle				dbHande;
	/**
	 * Read by isDateColumn: any column code with a non-null entry here counts as a date column.
	 */
	private Map<String, String>		dateMap;
	/**
	 * Pattern for one order fragment: column, direction, then a trailing comma. For example, "t.a"
	 * and "desc" give "t.a desc,", and an empty direction gives "t.a ,".
	 */
	private static final String		orderBySQL			= "{0} {1},";

	public FormReportOrderBySQL(FormReportCfg formReportCfg) {
		this.formReportCfg = formReportCfg;
		reportCfg = formReportCfg.getReportCfg();
		formBean = formReportCfg.getFormBean();
		dbHande = formReportCfg.getDbHandle();
		dateMap = formReportCfg.getDateMap();
	}

	/**
	 * Calculation-type sort columns are first filtered into a fresh list, so a sort list made only
	 * of calculations falls back to the default order. A BusinessException is only logged, and sql
	 * keeps its previous value, which is empty on a new instance.
	 */
	public void refresh() {
		List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();
		for (ColumnCfg sortCfg : reportCfg.getSortList()) {
			if (ReportEnums.CalculationType.getEnumByKey(sortCfg.getCode()) == null)// skip calculation-type sort columns
				sortList.add(sortCfg);
		}
		try {
			if (CollectionUtils.isEmpty(sortList)) {
				sql = getDefaultOrderSql();
			} else {
				sql = getSortOrderSql(sortList);
			}

		} catch (BusinessException e) {
			if (logger.isErrorEnabled()) {
				logger.error("\u8868\u5355\u7edf\u8ba1\u6392\u5e8fOrder by\u5f02\u5e38!", e);
			}
		}
	}

	/**
	 * Starts empty, so getSQL returns a string even if refresh was never called or failed before
	 * assigning.
	 */
	String sql = "";

	@Override
	public String getSQL() {
		return FormReportUtils.removeLastChar(sql.trim());
	}

	@Override
	public Object getParams() {
		return null;
	}

	/**
	 * A lone sort column of the cross-data type produces no ORDER BY at all. Otherwise, when
	 * summary data exists, the first summary column is moved or inserted to the front before the
	 * clause is joined.
	 */
	private String getSortOrderSql(List<ColumnCfg> sortList) throws BusinessException {
		if (sortList.size() == 1 && DataTypeEnums.crossData.getKey().equals(sortList.get(0).getProperties().get("dataSortType"))) {
			return "";
		}
		List<SumDataCfg> sumDataList = reportCfg.getSumDataList();
		if (CollectionUtils.isNotEmpty(sumDataList)) {
			orderSortList(sortList, sumDataList);
		}
		return contactOrderSql(sortList);
	}

	StringBuilder	groupBySQL	= new StringBuilder("");

	/**
	 * Grouping follows the unfiltered sort list. Enum form fields of the field-data type group by
	 * their enum column and date columns by their date grouping; other form fields are left out.
	 * Non-form columns group by their select column unless their code is a calculation type. With
	 * no sort columns, only the head's date column is used, and only when there is no summary
	 * data.
	 */
	public String getGroupBySQL() {
		List<ColumnCfg> sortList = reportCfg.getSortList();
		StringBuilder groupSql = new StringBuilder();
		FormFieldBean fieldBean = null;
		String dataType = "";
		if (!CollectionUtils.isEmpty(sortList)) {
			for (ColumnCfg columnCfg : sortList) {
				fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());
				dataType = columnCfg.getProperties().getProperty("dataSortType");
				if (fieldBean != null) {
					if (DataTypeEnums.fieldData.getKey().equals(dataType) && formReportCfg.isFormEnum(fieldBean)) {
						groupSql.append(formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM, columnCfg) + ",");
					} else if (isDateColumn(columnCfg)) {
						groupSql.append(bindDateGroupBySQL(reportCfg, columnCfg));
					}
				} else {
					// not a form field: group by its select column unless it is a calculation type
					if (ReportEnums.CalculationType.getEnumByKey(columnCfg.getCode()) == null) {
						groupSql.append(formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg) + ",");
					}
				}
			}
		} else {
			ColumnCfg columnCfg = reportCfg.getReportHeadCfg().getDateColumnCfg();
			if (CollectionUtils.isEmpty(reportCfg.getSumDataList()) && columnCfg != null) {
				groupSql.append(bindDateGroupBySQL(reportCfg, columnCfg));
			}
		}
		// The first summary column's default order expression is reused as a group key by
		// stripping its "order by " prefix.
		if (CollectionUtils.isNotEmpty(reportCfg.getSumDataList())) {
			groupSql.append(getOrderCountSql().replace("order by ", ""));
		}
		return FormReportUtils.removeLastChar(groupSql.toString().trim());
	}

	/**
	 * <li>Builds the date grouping SQL (with a trailing comma) for a head column that has a date type;
	 * empty otherwise.
	 * 
	 * @param reportCfg
	 * @param columnCfg
	 * @return
	 */
	private String bindDateGroupBySQL(ReportCfg reportCfg, ColumnCfg columnCfg) {
		ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
		DBHandle dbHandle = formReportCfg.getDbHandle();
		List<ColumnCfg> headList = reportHeadCfg.getHeadList();
		String dateOrderSql = "";
		// Every head column with the same code is checked, so the last match that has a date type
		// decides the result.
		for (ColumnCfg cfg : headList) {
			if (cfg.getCode().equals(columnCfg.getCode())) {
				String dateType = cfg.getDateType();
				if (!StringUtil.checkNull(dateType)) {
					DataEnum dataEnum = DataEnum.findEnumByName(dateType);
					dateOrderSql = dbHandle.buildDateGroupSql(formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg), dataEnum) + ",";
				}
			}
		}
		return dateOrderSql;
	}

	/**
	 * Each sort column adds one comma-terminated fragment, chosen by whether it is a form field
	 * and by its dataSortType. A form field with any other dataSortType adds nothing.
	 */
	private String contactOrderSql(List<ColumnCfg> sortList) throws BusinessException {
		String orderBy = "";
		String dataType = "";
		StringBuilder orderSQL = new StringBuilder(" order by ");
		FormFieldBean fieldBean = null;
		for (ColumnCfg columnCfg : sortList) {
			orderBy = sortDirection(columnCfg.getProperties().getProperty("order_by"));
			dataType = columnCfg.getProperties().getProperty("dataSortType");
			fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());
			if (fieldBean != null) {// form field
				if (DataTypeEnums.fieldData.getKey().equals(dataType)) {
					if (formReportCfg.isFormEnum(fieldBean)) {// enum field
						orderSQL.append(getOrderSQL(orderBySQL, formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM, columnCfg), orderBy, columnCfg));
					} else {
						// A non-enum field that is a dated head column sorts by its date grouping:
						// the trailing comma is cut, the direction is appended and the comma
						// restored, so "expr," becomes "expr desc,".
						String orderBySql = bindDateGroupBySQL(reportCfg, columnCfg);
						if (StringUtil.checkNull(orderBySql)) {
							orderBySql = getOrderSQL(orderBySQL, formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg), orderBy, columnCfg);
						} else {
							orderBySql = orderBySql.substring(0, orderBySql.length() - 1);
							orderBySql = orderBySql + " " + orderBy + ",";
						}
						orderSQL.append(orderBySql);
					}
				} else if (DataTypeEnums.dataList.getKey().equals(dataType)) {
					// A "change" calculation sorts by the count of the field's log-change column.
					if ("change".equals(columnCfg.getCalcType())) {
						orderSQL.append(getOrderSQL(orderBySQL, "count(" + formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM_LOG_CHANGE, columnCfg) + ")", orderBy, columnCfg));
					} else {
						ColumnSql columnSql = ColumnSqlFactory.getColumnSql(columnCfg, formReportCfg);
						StatisticsColumn statisColumn = new StatisticsColumn(columnSql);
						// The SQL type is switched on the shared ColumnSql after the
						// StatisticsColumn wraps it but before getStatisticsSql runs. For enum
						// fields, unless the calculation is a count, the statistics expression is
						// therefore built with ORDERBY_ENUM_VALUE; both branches then format the
						// same way.
						if (formReportCfg.isFormEnum(fieldBean) && !CalcOperatorEnum.count.getValue().equals(columnCfg.getCalcType())) {
							columnSql.setSqlType(FormReportCfg.SQLType.ORDERBY_ENUM_VALUE);
							orderSQL.append(getOrderSQL(orderBySQL, statisColumn.getStatisticsSql(), orderBy, columnCfg));
						} else {
							orderSQL.append(getOrderSQL(orderBySQL, statisColumn.getStatisticsSql(), orderBy, columnCfg));
						}
					}
				}
			} else {// not a form field
				orderSQL.append(getOrderSQL(orderBySQL, formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg), orderBy, columnCfg));
			}
		}
		return orderSQL.substring(0, orderSQL.length() - 1).toString();// drop the trailing comma
	}

	/**
	 * Only asc or desc pass through, in any case and trimmed, so " DESC " gives "DESC". Null or
	 * any other text gives an empty direction, which leaves SQL's default ascending order.
	 */
	private static String sortDirection(String orderBy) {
		String direction = orderBy == null ? "" : orderBy.trim();
		if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
			return direction;
		}
		return "";
	}

	/**
	 * The orderBySQL parameter shadows the constant field; every caller here passes that constant.
	 * The field bean is looked up again by code, so non-form columns never take the decimal
	 * branch.
	 */
	private String getOrderSQL(String orderBySQL, String sqlColumn, String orderBy, ColumnCfg columnCfg) {
		String orderBy_ = null;
		FormFieldBean fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());
		if (isDateColumn(columnCfg)) {
			// date and decimal columns are used as they are; others go through the DB handle
			orderBy_ = MessageFormat.format(orderBySQL, sqlColumn, orderBy);
		} else if (fieldBean != null && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType())) {
			orderBy_ = MessageFormat.format(orderBySQL, sqlColumn, orderBy);
		} else {
			orderBy_ = MessageFormat.format(orderBySQL, dbHande.getHandleColum(sqlColumn), orderBy);
		}
		return orderBy_;
	}

	/**
	 * True for codes present in dateMap and for the start-date and modify-date keys, even when the
	 * column is not a form field.
	 */
	private boolean isDateColumn(ColumnCfg columnCfg) {
		String code = columnCfg.getCode();
		if (dateMap.get(code) != null || DataTypeEnums.modifyDate.getKey().equals(code) || DataTypeEnums.startDate.getKey().equals(code)) {
			return true;
		}
		return false;
	}

	/**
	 * <li>Moves the first summary column to the front of the sort list, adding it ascending if absent.
	 * 
	 * @param sortList
	 * @param sumDataList
	 */
	private void orderSortList(List<ColumnCfg> sortList, List<SumDataCfg> sumDataList) {
		// Only the first summary entry matters. index counts the columns before the match; when
		// nothing matches, it ends equal to the list size and is not used.
		String code = sumDataList.get(0).getCode();
		String tableCode = sumDataList.get(0).getTableCode();
		int index = 0;
		boolean hasEqualColumn = false;
		for (ColumnCfg columnCfg : sortList) {
			if (code.equals(columnCfg.getCode())) {
				hasEqualColumn = true;
				break;
			}
			index++;
		}
		ColumnCfg cfg = null;
		if (hasEqualColumn && sortList.size() >= 1) {
			cfg = sortList.get(index);
			sortList.remove(cfg);
			sortList.add(0, cfg);
		} else {
			// When no sort column matches, a new ascending field-data column for the summary code
			// goes first, and the extended list is stored back on the report config.
			if (!StringUtils.isEmpty(code)) {
				cfg = new ColumnCfg();
				cfg.setCode(code);
				cfg.setTableCode(tableCode);
				cfg.getProperties().put("dataSortType", DataTypeEnums.fieldData.getKey());
				cfg.getProperties().put("order_by", "asc");
				sortList.add(0, cfg);
				reportCfg.setSortList(sortList);
			}
		}
	}

	/**
	 * Order of preference: the first summary column if any summary data exists, else the head's
	 * date column, else the first non-cross head column.
	 */
	private String getDefaultOrderSql() throws BusinessException {
		String hql = "";

		ColumnCfg columnCfg = reportCfg.getReportHeadCfg().getDateColumnCfg();
		if (CollectionUtils.isNotEmpty(reportCfg.getSumDataList())) {
			hql = getOrderCountSql();
		} else {
			if (columnCfg != null) {
				hql = getDateOrderSql(columnCfg);
			} else {
				hql = getFirstFieldOrderSql();
			}
		}
		return hql;
	}

	/**
	 * Returns an empty string when the head list is empty or every head column is of the cross
	 * type.
	 */
	private String getFirstFieldOrderSql() {
		String fieldOrderSql = "";
		List<ColumnCfg> columnList = reportCfg.getReportHeadCfg().getHeadList();
		for (ColumnCfg columnCfg : columnList) {
			if (!"cross".equals(columnCfg.getType())) {
				fieldOrderSql = getDefaultOrderBy(columnCfg);
				break;
			}
		}
		return fieldOrderSql;
	}

	/**
	 * The date grouping already ends in a comma, which is cut here, so no direction is added.
	 */
	private String getDateOrderSql(ColumnCfg columnCfg) {
		StringBuilder orderBySql = new StringBuilder(" order by ");
		orderBySql.append(bindDateGroupBySQL(reportCfg, columnCfg));
		return orderBySql.substring(0, orderBySql.length() - 1);
	}

	/**
	 * A new ColumnCfg holding only the first summary code is ordered the same way as a head
	 * column. An empty code yields an empty string.
	 */
	private String getOrderCountSql() {
		String orderSql = "";
		String code = "";
		SumDataCfg sumDataCfg = reportCfg.getSumDataList().get(0);
		code = sumDataCfg.getCode();
		ColumnCfg columnCfg = new ColumnCfg();
		columnCfg.setCode(code);
		if (StringUtils.isNotEmpty(code)) {
			orderSql = getDefaultOrderBy(columnCfg);
		}
		return orderSql;
	}

	/**
	 * Tries the date grouping first, then the plain select column; start and modify dates also get
	 * the DB handle's full date format. No direction is passed, so the cut comma leaves a trailing
	 * space: a decimal field "t.a" gives "order by t.a ".
	 */
	private String getDefaultOrderBy(ColumnCfg columnCfg) {
		StringBuilder orderSql = new StringBuilder("order by ");
		String order = bindDateGroupBySQL(reportCfg, columnCfg);
		if (Strings.isBlank(order)) {
			order = formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg);
		}
		if (DataTypeEnums.startDate.getKey().equals(columnCfg.getCode()) || DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())) {
			order = dbHande.getFullFormatSql(order);
		}
		orderSql.append(getOrderSQL(orderBySQL, order, "", columnCfg));
		return orderSql.substring(0, orderSql.length() - 1);
	}
}
