/*
 * Computes summary values for report tables. countColumn aggregates one row's values across the
 * shown data columns using the column's operator: sum, count, avg, min, max or formula.
 * countCrossColumn applies the same operators to a list of values. A formula column replaces
 * bracketed names with generated variables and evaluates the result through FormulaUtil, computing
 * the other non-formula column summaries it refers to by recursion. Averages keep ten decimal
 * places with half-up rounding.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * 该类主要是用来计算报表表格中的合计行、列和交叉行、列 各种计算方式（总数、最大、最小、平均、公式、计数）在这里都会进行计算
 * 
 */
public class ReportCountUtils {
    
    private static final Logger       LOGGER = Logger.getLogger(ReportCountUtils.class);

    /**
     * The scale-1 zero is the default result and the starting point for sums, so results carry at
     * least one decimal place.
     */
    private static final BigDecimal zero = new BigDecimal("0.0");

	/**
	 * 计算报表合计列
	 * 
	 * @param reportCfg
	 * @param map
	 * @param column
	 * @return
	 */
	public static BigDecimal countColumn(ReportCfg reportCfg, Map map,ColumnCfg column)throws BusinessException {
		BigDecimal ret = zero;
		if (ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(column.getCode())) {
			Map<String, Object> countMap = new HashMap<String, Object>();
			String formulaStr = column.getFormula();
			String fieldName = "field";
			int i = 0;
			String key;
			// Each map key becomes a variable field0, field1 and so on, in map iteration order,
			// and null values count as 0.0. Example: formula "[A]+[B]" with A=1 and B=null becomes
			// "field0+field1" with field1 equal to 0.0.
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				key = it.next();			
				String name = fieldName + i;
				Object value = map.get(key) == null ? Double.valueOf(0.0) : map.get(key);
				
				countMap.put(name, value);
				formulaStr = formulaStr.replace("[" + key + "]", name);
				i++;
			}
			for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
				// Non-formula summary columns then take the next variable names, each computed by
				// a recursive call on the same row. Formula columns are excluded, so formulas
				// never call each other.
				if (SumTypeEnum.column.getValue().equals(columnCfg.getType()) && !ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(columnCfg.getCode()) ) {
					key = columnCfg.getTitle();
					String name = fieldName + i;
					//计算列的模式
					countMap.put(name, countColumn(reportCfg, map, columnCfg));
					formulaStr = formulaStr.replace("[" + key + "]", name);
					i++;
				}
			}
			try {
				Object o=FormulaUtil.doResult(formulaStr, countMap);
				// The evaluator's result is parsed through its text form. Any exception, a null
				// result included, is logged and zero is returned.
				ret=new BigDecimal(o.toString());
			} catch (Exception e) {
				LOGGER.info("==="+reportCfg.getName()+",中的公式列计算出错===",e);
				return ret;
			}
		} else {
			// A code that is not a CalcOperatorEnum constant makes valueOf throw
			// IllegalArgumentException.
			switch (CalcOperatorEnum.valueOf(column.getCode())) {
			case sum:
				ret = countColumnSum(reportCfg, map);
				break;
			case count:
				// count is the number of shown data columns, not the number of non-null values in
				// the row.
				ret = BigDecimal.valueOf(reportCfg.filterShowDataList().size());
				break;
			case avg:
				// Example: a sum of 10 over 3 columns gives 3.3333333333. With no shown columns
				// the division throws ArithmeticException.
				ret =countColumnSum(reportCfg, map).divide(new BigDecimal(reportCfg.filterShowDataList().size()), 10, BigDecimal.ROUND_HALF_UP);				
				break;
			case min:
				ret = countColumnMaximin(reportCfg,map,false);
				break;
			case max:
				ret = countColumnMaximin(reportCfg,map,true);
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * 计算，合计列中最大值和最小值的计算
	 * @param reportCfg
	 * @param map
	 * @param isMax
	 * @return
	 */
	private static BigDecimal countColumnMaximin(ReportCfg reportCfg,Map map,boolean isMax){
		BigDecimal db = null;
		// Only keys that are shown data titles take part, and a null value counts as zero. If no
		// key qualifies, the result is null.
		for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>)map.entrySet()) {
			if (reportCfg.isInShowDataTitle( entry.getKey() )) {
				BigDecimal db1 = zero;
				if (entry.getValue() != null) {
					db1 = new BigDecimal(entry.getValue().toString());
				}
				if (db == null) {
					 db= db1;
					continue;
				}
				if(isMax){
					//如果原值小于db1，那么将db1赋值给db
					if (db.compareTo(db1) == -1) {
						db = db1;
					}
				}else{
					//如果原值大于db1，那么将db1赋值给db
					if (db.compareTo(db1) == 1) {
						db = db1;
					}
				}
			}
		}
		return db;
	}
	
	/**
	 * 计算合计列中总计的值，其实就是所有值的和
	 * @param reportCfg
	 * @param map
	 * @return
	 */
	private static BigDecimal countColumnSum(ReportCfg reportCfg,Map map){
		BigDecimal db = zero;
		for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>)map.entrySet()) {
			if (reportCfg.isInShowDataTitle( entry.getKey() )) {
				String str = "0";
				if (entry.getValue() != null) {
					str=entry.getValue().toString();
				}
				// Each value is parsed through its text form, so a non-numeric value throws
				// NumberFormatException.
				db = db.add(new BigDecimal(str));
			}
		}
		return db;
	}
	
	 /**
     * 计算报表表格中的交叉列
     * 
     * @param rowList
     * @param columnCfg
     * @return
     */
	public static BigDecimal countCrossColumn(List<BigDecimal> rowList, ColumnCfg columnCfg){
		BigDecimal result = zero;
		// count and avg use the list size. An empty list makes avg throw ArithmeticException and
		// makes min and max return null.
		switch (CalcOperatorEnum.valueOf(columnCfg.getCode())) {
		case sum:
			result= countCrossColumnSum(rowList);
			break;
		case count:
			result= BigDecimal.valueOf(rowList.size());
			break;
		case avg:
			result = countCrossColumnSum(rowList).divide(new BigDecimal(rowList.size()), 10, BigDecimal.ROUND_HALF_UP);
			break;
		case min:
			result= countCrossColumnMaximin(rowList,false);
			break;
		case max:
			result= countCrossColumnMaximin(rowList,true);	
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 计算交叉列中的最大值和最小值的计算
	 * @param rowList
	 * @param isMax
	 * @return
	 */
	private static BigDecimal countCrossColumnMaximin(List<BigDecimal> rowList,boolean isMax){
		BigDecimal bdl = null;
		// The first element seeds the result, and later elements replace it only when strictly
		// larger or smaller, so ties keep the earlier element.
		for (BigDecimal bigDecimal : rowList) {
			if(bdl ==null){
				bdl = bigDecimal;
				continue;
			}
			if(isMax){
				if(bdl.compareTo(bigDecimal)==-1){
					bdl = bigDecimal;
				}
			}else{
				if(bdl.compareTo(bigDecimal)==1){
					bdl = bigDecimal;
				}
			}
		}
		return bdl;
	}
	
	/**
	 * 计算交叉列合计值
	 * @param rowList
	 * @return
	 */
	 private static  BigDecimal countCrossColumnSum(List<BigDecimal> rowList) {
		// The sum starts from 0.0, so an empty list yields zero with scale 1.
		BigDecimal bdl = new BigDecimal("0.0");
		for (BigDecimal bigDecimal : rowList) {
			bdl = bdl.add(bigDecimal);
		}
		return bdl;
	}
}
