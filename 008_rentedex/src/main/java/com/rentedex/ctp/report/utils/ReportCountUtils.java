/*
 * Computes one summary value for a report row held as a map from column title to cell value, and
 * summary values across rows held as a list. countColumn either evaluates a formula column or
 * applies sum, count, avg, max or min to the cells whose keys are show-data titles of the report
 * configuration. For a formula it substitutes the row's cells and the recursively computed results
 * of the other non-formula summary columns. countCrossColumn applies the same five operators to a
 * list of BigDecimal values. Both sums start from a zero of scale 1.
 */
package com.rentedex.ctp.report.utils;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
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

import org.apache.commons.logging.Log;

public class ReportCountUtils {

    private static final Log LOGGER = CtpLogFactory.getLog(ReportCountUtils.class);
    /**
     * Shared starting value with scale 1, so a sum of whole numbers such as 2 + 3 yields 5.0. It
     * is also the result left in place when a formula fails.
     */
    private static final BigDecimal zero = new BigDecimal("0.0");

    public static BigDecimal countColumn(ReportCfg reportCfg, Map map,
                                         ColumnCfg column) throws BusinessException {
        BigDecimal ret = zero;
        if (ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(column.getCode())) {
            Map<String, Object> countMap = new HashMap<>();
            String formulaStr = column.getFormula();
            String fieldName = "field";
            int i = 0;
            // Each row key is renamed field0, field1, ... in the map's iteration order, and every
            // "[key]" in the formula is rewritten to that name. For example, "[A]*[B]" with A=2
            // and B=null becomes "field0*field1" with field0=2 and field1=0.00 when A is iterated
            // first.
            for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); i++) {
                String key = it.next();
                String name = fieldName + i;
                Object value = (null == map.get(key)) ? 0.00 : map.get(key);
                countMap.put(name, value);
                formulaStr = formulaStr.replace("[" + key + "]", name);
            }
            // The counter i continues on from the row keys, so summary-column names never collide
            // with cell names. Formula columns are excluded so that the recursive countColumn call
            // never enters this branch again.
            for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
                if (SumTypeEnum.column.getValue().equals(columnCfg.getType())
                        && !ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(columnCfg.getCode())) {
                    String key = columnCfg.getTitle();
                    String name = fieldName + i;
                    countMap.put(name, countColumn(reportCfg, map, columnCfg));
                    formulaStr = formulaStr.replace("[" + key + "]", name);
                    i++;
                }
            }
            // Any failure during evaluation or conversion, including a null result from the
            // formula, is logged and leaves the result at zero.
            try {
                Object o = FormulaUtil.doResult(formulaStr, countMap);
                ret = new BigDecimal(o.toString());
            } catch (Exception e) {
                LOGGER.info("===" + reportCfg.getName() + ",中的公式列计算出错===", e);
            }
        } else {
            // CalcOperatorEnum.valueOf throws IllegalArgumentException when the column code is not
            // the name of a constant.
            switch (CalcOperatorEnum.valueOf(column.getCode())) {
                case sum:
                    ret = countColumnSum(reportCfg, map);
                    break;
                case count:
                    // Count is the size of the filtered show-data list, not a count of non-null
                    // cells in the map.
                    ret = BigDecimal.valueOf(reportCfg.filterShowDataList()
                            .size());
                    break;
                case avg:
                    // Divides the sum by the filtered show-data list size, rounded half up to 10
                    // decimals, so a sum of 10.0 over 3 gives 3.3333333333. A size of zero makes
                    // divide throw ArithmeticException.
                    ret = countColumnSum(reportCfg, map).divide(new BigDecimal(
                            reportCfg.filterShowDataList().size()), 10,
                            BigDecimal.ROUND_HALF_UP);
                    break;
                case max:
                    ret = countColumnMaximin(reportCfg, map, true);
                    break;
                case min:
                    ret = countColumnMaximin(reportCfg, map, false);
                    break;
            }
        }
        return ret;
    }

    /**
     * Scans only cells whose key is a show-data title and treats a null value as zero. Returns
     * null when no key matches. compareTo yields -1, 0 or 1, so on a tie the earlier value is
     * kept.
     */
    private static BigDecimal countColumnMaximin(ReportCfg reportCfg, Map map,
                                                 boolean isMax) {
        BigDecimal db = null;
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            if (reportCfg.isInShowDataTitle((String)entry.getKey())) {
                BigDecimal db1 = zero;
                if (null != entry.getValue()) {
                    db1 = new BigDecimal(entry.getValue().toString());
                }
                if (db == null) {
                    db = db1;
                } else {
                    if (isMax) {
                        if (db.compareTo(db1) == -1) {
                            db = db1;
                        }
                    } else {
                        if (db.compareTo(db1) == 1) {
                            db = db1;
                        }
                    }
                }
            }
        }
        return db;
    }

    /**
     * Parses each value's string form, so a non-numeric value throws NumberFormatException; a null
     * value adds 0.
     */
    private static BigDecimal countColumnSum(ReportCfg reportCfg, Map map) {
        BigDecimal db = zero;
        String str;
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            if (reportCfg.isInShowDataTitle((String)entry.getKey())) {
                str = "0";
                if (null != entry.getValue()) {
                    str = entry.getValue().toString();
                }
                db = db.add(new BigDecimal(str));
            }
        }
        return db;
    }

    /**
     * There is no formula case here, and count is simply the list size. For example, [1, 2] sums
     * to 3.0 and averages 1.5000000000, while avg over an empty list throws ArithmeticException.
     */
    public static BigDecimal countCrossColumn(List<BigDecimal> rowList,
                                              ColumnCfg columnCfg) {
        BigDecimal result = zero;
        switch (CalcOperatorEnum.valueOf(columnCfg.getCode())) {
            case sum:
                result = countCrossColumnSum(rowList);
                break;
            case count:
                result = BigDecimal.valueOf(rowList.size());
                break;
            case avg:
                result = countCrossColumnSum(rowList).divide(new BigDecimal(
                        rowList.size()), 10, BigDecimal.ROUND_HALF_UP);
                break;
            case max:
                result = countCrossColumnMaximin(rowList, true);
                break;
            case min:
                result = countCrossColumnMaximin(rowList, false);
                break;
        }
        return result;
    }

    /**
     * Returns the first largest or smallest element, or null for an empty list.
     */
    private static BigDecimal countCrossColumnMaximin(
            List<BigDecimal> rowList, boolean isMax) {
        BigDecimal bdl = null;
        for (BigDecimal bigDecimal : rowList) {
            if (bdl == null) {
                bdl = bigDecimal;
            } else {
                if (isMax) {
                    if (bdl.compareTo(bigDecimal) == -1) {
                        bdl = bigDecimal;
                    }
                } else {
                    if (bdl.compareTo(bigDecimal) == 1) {
                        bdl = bigDecimal;
                    }
                }
            }
        }
        return bdl;
    }

    /**
     * A null element makes add throw NullPointerException.
     */
    private static BigDecimal countCrossColumnSum(List<BigDecimal> rowList) {
        BigDecimal bdl = new BigDecimal("0.0");
        for (BigDecimal bigDecimal : rowList) {
            bdl = bdl.add(bigDecimal);
        }
        return bdl;
    }
}
