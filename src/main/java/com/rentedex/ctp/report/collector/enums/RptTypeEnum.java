/*
 * Names the five time dimensions of custom reports. Each constant has a fixed sort number and a
 * localized label looked up from a resource key. Two static helpers build fresh lists running from
 * day up to year or from year down to day, and a lookup by name ignores case.
 */
package com.rentedex.ctp.report.collector.enums;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义报表对应的时间维度的enum
 * 
 */
public enum RptTypeEnum {
    YEAR(3), 
    HALF_OF_YEAR(2), 
    MONTH(0), 
    QUARTER(1), 
    DAY(4);

    /**
     * Sort number returned by getOrder: MONTH 0, QUARTER 1, HALF_OF_YEAR 2, YEAR 3, DAY 4. So DAY
     * sorts last by this number even though getTypeArrary lists it first.
     */
    private int orderNumber;

    RptTypeEnum(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * 获取国际化呈现名称
     * 
     * @return
     */
    public String getI18nName() {
        // For HALF_OF_YEAR the resource key is report.collector.rpttype.HALF_OF_YEAR.
        return ResourceUtil.getString("report.collector.rpttype." + name());
    }

    /**
     * 升序获取所有查询条件（日、月、季度、半年、年）
     * 
     * @return
     */
    public static List<RptTypeEnum> getTypeArrary() {
        // Each call builds a new mutable list through an anonymous subclass, so a caller may
        // change its copy without affecting others.
        return new ArrayList<RptTypeEnum>(4) {
            private static final long serialVersionUID = 1L;
            {
                add(DAY);
                add(MONTH);
                add(QUARTER);
                add(HALF_OF_YEAR);
                add(YEAR);
            }
        };
    }

    /**
     * 降序获取所有查询条件
     * 
     * @return
     */
    public static List<RptTypeEnum> getTypeArraryDesc() {
        return new ArrayList<RptTypeEnum>(4) {
            private static final long serialVersionUID = 1L;
            {
                add(RptTypeEnum.YEAR);
                add(RptTypeEnum.HALF_OF_YEAR);
                add(RptTypeEnum.QUARTER);
                add(RptTypeEnum.MONTH);
                add(RptTypeEnum.DAY);
            }
        };
    }

    public int getOrder() {
        return this.orderNumber;
    }

    /**
     * 获取rptType枚举类
     * 
     * @param name
     * @return
     */
    public static RptTypeEnum getRptTypeEnumByName(String name) {
        // A null or unknown name matches no constant and yields null, so callers must check the
        // result.
        for (RptTypeEnum rptType : RptTypeEnum.values()) {
            if (rptType.name().equalsIgnoreCase(name)) {
                return rptType;
            }
        }

        return null;
    }
}
