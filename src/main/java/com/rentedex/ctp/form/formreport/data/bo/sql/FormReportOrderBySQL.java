/*
 * Builds the ORDER BY clause, and separately a GROUP BY list, for a form statistics report from
 * the sort, summary and header settings held in a FormReportCfg. refresh chooses between the
 * user's sort columns and a default order and stores the text in sql for getSQL, while
 * getGroupBySQL is computed anew on each call. Each column becomes an expression from
 * FormReportCfg.getSQLColumn. That expression is wrapped in DBHandle date formatting when the
 * header gives the column a date type, or in a statistics aggregate for data-list columns, and is
 * then joined through the "{0} {1}," pattern. refresh may rewrite the report's sort list through
 * orderSortList, which changes what a later getGroupBySQL sees.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSqlFactory;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.StatisticsColumn;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataFormat;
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

	private static final Log logger = LogFactory.getLog(FormReportOrderBySQL.class);
	private static final long serialVersionUID = -6197639332661757554L;
	private FormReportCfg formReportCfg;
	private ReportCfg reportCfg;
	private FormBean formBean;
	private DBHandle dbHande;
	/**
	 * Keyed by column code; any code with a non-null value here is treated as a date column by
	 * isDateColumn.
	 */
	private Map<String,String> dateMap;
	
    /**
     * Expression, space, direction, trailing comma; each builder strips the final comma after
     * joining, and an empty direction leaves "expr ,".
     */
    private static final String orderBySQL = "{0} {1},";

	public FormReportOrderBySQL(FormReportCfg formReportCfg) {
		this.formReportCfg = formReportCfg;
		this.reportCfg = formReportCfg.getReportCfg();
		this.formBean = formReportCfg.getFormBean();
		this.dbHande = formReportCfg.getDbHandle();
		this.dateMap = formReportCfg.getDateMap();
	}
	
	/**
	 * Codes that resolve to a CalculationType are dropped first, so such calculated entries never
	 * reach the ORDER BY; if nothing is left the default order is used. On BusinessException the
	 * error is only logged and sql keeps the value from the previous refresh.
	 */
	public void refresh() {
		List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();
		for(ColumnCfg sortCfg : this.reportCfg.getSortList()){
			if(null == ReportEnums.CalculationType.getEnumByKey(sortCfg.getCode())){
				sortList.add(sortCfg);
			}
		}
		try {
			if(CollectionUtils.isEmpty(sortList)){
				this.sql = getDefaultOrderSql();
			}else{
				//排序需要加上聚合字段
				this.sql = getSortOrderSql(sortList);
			}
		} catch (BusinessException e) {
			if(logger.isErrorEnabled())
				logger.error("表单统计排序Order by异常!",e);
		}
	}

	/**
	 * Holds the clause from the last successful refresh; it stays empty until refresh runs.
	 */
	String sql = "";

	@Override
	public String getSQL() {
		return FormReportUtils.removeLastChar(this.sql.trim());
	}

	private String getSortOrderSql(List<ColumnCfg> sortList) throws BusinessException {
		// A lone sort entry of type crossData yields no ORDER BY at all.
		if(sortList.size()==1 && DataTypeEnums.crossData.getKey().equals(sortList.get(0).getProperties().get("dataSortType"))){
			return "";
		}
		// With summary data, the first summary column is moved or inserted at the front of the
		// sort list so it becomes the primary sort key.
		List<SumDataCfg> sumDataList = this.reportCfg.getSumDataList();
		if (CollectionUtils.isNotEmpty(sumDataList)) {
			orderSortList(sortList, sumDataList);
		}
		return contactOrderSql(sortList);
	}

	StringBuilder groupBySQL = new StringBuilder("");

	/**
	 * Reads the report's sort list directly, calculation entries included, and only some entries
	 * contribute. Enum fields sorted as fieldData group by their ORDERBY_ENUM expression, other
	 * known fields count only when they are date columns, and codes with no form field count
	 * unless they name a CalculationType; every other field adds nothing.
	 */
	public String getGroupBySQL() {
		List<ColumnCfg> sortList = reportCfg.getSortList();
		StringBuilder groupSql = new StringBuilder();
		FormFieldBean fieldBean = null;
		String dataType = "";
		if (!CollectionUtils.isEmpty(sortList)) {
			for (ColumnCfg columnCfg : sortList) {
				fieldBean=formBean.getFieldBeanByName(columnCfg.getCode());
				dataType = columnCfg.getProperties().getProperty("dataSortType");
				
				if(fieldBean!=null){
					if (DataTypeEnums.fieldData.getKey().equals(dataType) && this.formReportCfg.isFormEnum(fieldBean)) {
						groupSql.append(this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM, columnCfg)+",");
					}else if(isDateColumn(columnCfg)){
						groupSql.append(bindDateGroupBySQL(reportCfg, columnCfg));
					}
		
				}else{
					if(null == ReportEnums.CalculationType.getEnumByKey(columnCfg.getCode())){
						groupSql.append(this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg)+",");
					}
				}
			}
		} else {

			// With no sort list, grouping falls back to the header date column, but only when
			// there is no summary data.
			ColumnCfg columnCfg = reportCfg.getReportHeadCfg().getDateColumnCfg();
			if (CollectionUtils.isEmpty(reportCfg.getSumDataList()) && columnCfg!=null) {
				groupSql.append(bindDateGroupBySQL(reportCfg, columnCfg));
			
			}
		}
		return FormReportUtils.removeLastChar(groupSql.toString().trim());
	}

	/**
	 * Finds the header column with the same code and, if it has a date type, returns the DBHandle
	 * date-format expression plus a trailing comma; otherwise it returns an empty string, which
	 * callers use to tell a non-date column apart. If several header columns share the code, the
	 * last one with a date type wins.
	 */
	private String bindDateGroupBySQL(ReportCfg reportCfg, ColumnCfg columnCfg) {
		ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
		DBHandle dbHandle = this.formReportCfg.getDbHandle();
		List<ColumnCfg> headList = reportHeadCfg.getHeadList();
		String dateOrderSql = "";
		for (ColumnCfg cfg : headList) {
			if (cfg.getCode().equals(columnCfg.getCode())) {
				String dateType = cfg.getDateType();
				if (org.apache.commons.lang.StringUtils.isNotEmpty(dateType)) {

					ArrayList<Object> format = DataFormat.getDataFormat(cfg);

					String columnSql = this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg);
					dateOrderSql = dbHandle.getDateFormatSql(columnSql, format) + ",";
				}
			}
		}
		return dateOrderSql;
	}

	/**
	 * Appends one "expr dir," entry per sort column and drops the final comma, so sort columns a
	 * asc and b desc give " order by a asc,b desc". Field columns whose dataSortType is neither
	 * fieldData nor dataList add nothing.
	 */
	private String contactOrderSql(List<ColumnCfg> sortList) throws BusinessException {
		String orderBy = "";
		String dataType = "";
		StringBuilder orderSQL = new StringBuilder(" order by ");
		FormFieldBean fieldBean = null;
		for (ColumnCfg columnCfg : sortList) {
			orderBy = toSortDirection(columnCfg.getProperties().getProperty("order_by"));
			dataType = columnCfg.getProperties().getProperty("dataSortType");
			fieldBean=formBean.getFieldBeanByName(columnCfg.getCode());
			if(fieldBean!=null){
				if (DataTypeEnums.fieldData.getKey().equals(dataType)) {
					if(this.formReportCfg.isFormEnum(fieldBean)){
						orderSQL.append(getOrderSQL(orderBySQL, this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM, columnCfg), orderBy,columnCfg));
					}else{
					    // For a date field the formatted expression is sorted instead of the raw
					    // column: "fmt(col)," has its comma cut and the direction appended,
					    // becoming "fmt(col) desc,".
					    String orderBySql = bindDateGroupBySQL(reportCfg, columnCfg);
					    if(StringUtil.checkNull(orderBySql)){
					    	orderBySql=getOrderSQL(orderBySQL, this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg), orderBy,columnCfg);
					    }else{
					    	orderBySql = orderBySql.substring(0, orderBySql.length()-1);
					    	orderBySql = orderBySql + " " + orderBy +",";
					    }
						orderSQL.append(orderBySql);
					}
				}else if(DataTypeEnums.dataList.getKey().equals(dataType)){
						// A "change" calculation sorts by the count of its log-change expression.
						if ("change".equals(columnCfg.getCalcType())) {
							orderSQL.append(getOrderSQL(orderBySQL,"count("+this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.ORDERBY_ENUM_LOG_CHANGE, columnCfg)+")", orderBy,columnCfg));
						}else{
							ColumnSql columnSql = ColumnSqlFactory.getColumnSql(columnCfg, formReportCfg);
							StatisticsColumn statisColumn = new StatisticsColumn(columnSql);
							// setSqlType mutates the ColumnSql that statisColumn wraps, so for
							// enum fields with any aggregate other than count the statistics
							// expression is built over the enum value; both branches then make the
							// same call.
							if(this.formReportCfg.isFormEnum(fieldBean) && !CalcOperatorEnum.count.getValue().equals(columnCfg.getCalcType())){
								columnSql.setSqlType(FormReportCfg.SQLType.ORDERBY_ENUM_VALUE);
								orderSQL.append(getOrderSQL(orderBySQL,statisColumn.getStatisticsSql(), orderBy,columnCfg));
							}else{
								orderSQL.append(getOrderSQL(orderBySQL,statisColumn.getStatisticsSql(), orderBy,columnCfg));
							}
						}
				}
			}else{
				// Codes with no form field are sorted by their plain select column.
				orderSQL.append(getOrderSQL(orderBySQL,this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg), orderBy,columnCfg));
			}
		}
		return orderSQL.substring(0, orderSQL.length()-1).toString();
	}

	/**
	 * Fills the orderBySQL pattern; only the start and modify date codes get extra handling, being
	 * wrapped by getFullFormatSql, while every other case formats the expression unchanged.
	 */
	private String getOrderSQL(String orderBySQL, String sqlColumn, String orderBy,ColumnCfg columnCfg) {
		String orderBy_ = null;
		FormFieldBean fieldBean=formBean.getFieldBeanByName(columnCfg.getCode());
		String code = columnCfg.getCode();
		if(DataTypeEnums.modifyDate.getKey().equals(code)||
				DataTypeEnums.startDate.getKey().equals(code)){
			orderBy_ = MessageFormat.format(orderBySQL, dbHande.getFullFormatSql(sqlColumn), orderBy);
		}else if (isDateColumn(columnCfg)) {
			orderBy_ = MessageFormat.format(orderBySQL, sqlColumn, orderBy);
		}else if(fieldBean !=null && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
			orderBy_ = MessageFormat.format(orderBySQL, sqlColumn, orderBy);
		}else{
			orderBy_ = MessageFormat.format(orderBySQL, sqlColumn, orderBy);
		}
		
		return orderBy_;
	}

	private boolean isDateColumn(ColumnCfg columnCfg) {
		return this.dateMap.get(columnCfg.getCode()) != null;
	}

	/**
	 * Accepts only asc or desc, trimmed and case-insensitive, and keeps the given case; null or
	 * any other text becomes empty, leaving the database's default ascending order and keeping
	 * arbitrary property text out of the clause.
	 */
	private static String toSortDirection(String orderBy) {
		if (orderBy == null) {
			return "";
		}
		String direction = orderBy.trim();
		if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
			return direction;
		}
		return "";
	}

	/**
	 * 1.排序字段无聚合字段 2.聚合字段不在排序列表中 3.聚合字段在排序列表中
	 * 
	 * @param sortList
	 * @param sumDataList
	 */
	private void orderSortList(List<ColumnCfg> sortList, List<SumDataCfg> sumDataList) {
		// Only the first summary entry is considered. For example, sort list [a, b, s] with
		// summary code s finds index 2 and becomes [s, a, b]; if s is absent, a new ascending
		// fieldData entry for s is put first.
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
		if (hasEqualColumn && sortList.size() >= 1) {/* 如果在排序列表中 */
			cfg = sortList.get(index);
			sortList.remove(cfg);
			sortList.add(0,cfg);
		} else if (!StringUtils.isEmpty(code)){
			cfg = new ColumnCfg();
			cfg.setCode(code);
			cfg.setTableCode(tableCode);
			cfg.getProperties().put("dataSortType", DataTypeEnums.fieldData.getKey());
			cfg.getProperties().put("order_by", "asc");
			sortList.add(0, cfg);
			// Only in this branch is the list written back to the report config, replacing its
			// sort list with this filtered copy, so later getGroupBySQL calls see the inserted
			// entry.
			this.reportCfg.setSortList(sortList);
		} 
	}

	/**
	 * Default precedence is the first summary column, then the header's date column, then the
	 * first non-cross header column; each yields at most one ORDER BY term with no direction.
	 */
	private String getDefaultOrderSql() throws BusinessException {
		String hql = "";
		ColumnCfg columnCfg = this.reportCfg.getReportHeadCfg().getDateColumnCfg();
		if (CollectionUtils.isNotEmpty(this.reportCfg.getSumDataList())) {
			hql = getOrderCountSql();
		} else if (columnCfg != null) {
			hql = getDateOrderSql(columnCfg);
		} else {
			hql = getFirstFieldOrderSql();
		}
		return hql;
	}

	private String getFirstFieldOrderSql() {
		String fieldOrderSql = "";
		List<ColumnCfg> columnList = this.reportCfg.getReportHeadCfg().getHeadList();
		for (ColumnCfg columnCfg : columnList) {
			// Cross columns are skipped; if every header column is cross, no ORDER BY is produced.
			if (!"cross".equals(columnCfg.getType())) {
				fieldOrderSql = getDefaultOrderBy(columnCfg);
				break;
			}
		}
		return fieldOrderSql;
	}

	private String getDateOrderSql(ColumnCfg columnCfg) {
		StringBuilder orderBySql = new StringBuilder(" order by ");
		orderBySql.append(bindDateGroupBySQL(reportCfg, columnCfg));
	
		// Removes the comma that bindDateGroupBySQL appended.
		return orderBySql.substring(0, orderBySql.length() - 1);
	}

	private String getOrderCountSql() {
		String orderSql = "";
		String code = "";
		SumDataCfg sumDataCfg = this.reportCfg.getSumDataList().get(0);
		code = sumDataCfg.getCode();
		// A bare ColumnCfg carrying only the code is enough for getDefaultOrderBy; an empty code
		// gives no ORDER BY.
		ColumnCfg columnCfg = new ColumnCfg();
		columnCfg.setCode(code);
		if (org.apache.commons.lang.StringUtils.isNotEmpty(code)) {
			orderSql = getDefaultOrderBy(columnCfg);
		}
		return orderSql;
	}

	/**
	 * Uses the date expression when the header gives this code a date type, otherwise the plain
	 * select column. It passes an empty direction so the database default applies, and the last
	 * character of "expr ," is then cut.
	 */
	private String getDefaultOrderBy(ColumnCfg columnCfg) {
		StringBuilder orderSql = new StringBuilder("order by ");
		String order  = bindDateGroupBySQL(reportCfg, columnCfg);
		 
		if(Strings.isBlank(order)){
			order = this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM,columnCfg);  
		}
		
		  orderSql.append(getOrderSQL(orderBySQL,order, "",columnCfg));
		return orderSql.substring(0, orderSql.length() - 1);
	}

	/**
	 * Values are written into the clause text, so there are no bind parameters.
	 */
	@Override
	public Object getParams() {
		return null;
	}
}
