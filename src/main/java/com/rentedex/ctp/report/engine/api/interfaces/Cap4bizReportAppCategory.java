package com.rentedex.ctp.report.engine.api.interfaces;

import java.util.Collections;
import java.util.List;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.report.engine.api.bean.DataSourceType;

/** The report category of the business forms (cap4biz): its reports draw on the form tables. */
public class Cap4bizReportAppCategory extends AbstractReportAppCategory {

    private static final DataSourceType FORM = new DataSourceType(ApplicationCategoryEnum.form.name());

    @Override
    public String getAppCategory() {
        return ApplicationCategoryEnum.cap4biz.name();
    }

    @Override
    public List<DataSourceType> getReportAppSourceType() {
        return Collections.singletonList(FORM);
    }

    @Override
    public List<String> getAppCategoryShowDataSource(DataSourceType source) {
        return FORM.equals(source) ? Collections.singletonList(FORM.getKey()) : Collections.<String>emptyList();
    }
}
