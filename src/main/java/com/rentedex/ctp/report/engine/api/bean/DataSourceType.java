package com.rentedex.ctp.report.engine.api.bean;

import java.io.Serializable;

/**
 * A kind of data source an application category draws its report tables from
 * (ReportAppCategoryManager.getReportAppSourceType); the category answers, for each kind, which
 * table data sources it shows (getAppCategoryShowDataSource).
 */
public class DataSourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    public DataSourceType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataSourceType && key != null && key.equals(((DataSourceType) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
