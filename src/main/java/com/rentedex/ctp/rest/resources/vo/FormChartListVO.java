package com.rentedex.ctp.rest.resources.vo;

import java.util.List;

/**
 * One chart of a report as the mobile client gets it: id, index and series names, data rows and whether it is shown.
 */
public class FormChartListVO {

    private Long id;
    private List<String> indexNames;
    private List<String> serviesNames;
    private List<List<String>> dataList;
    private boolean flag;
    private boolean graphFlag;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getIndexNames() {
        return indexNames;
    }

    public void setIndexNames(List<String> indexNames) {
        this.indexNames = indexNames;
    }

    public List<String> getServiesNames() {
        return serviesNames;
    }

    public void setServiesNames(List<String> serviesNames) {
        this.serviesNames = serviesNames;
    }

    public List<List<String>> getDataList() {
        return dataList;
    }

    public void setDataList(List<List<String>> dataList) {
        this.dataList = dataList;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isGraphFlag() {
        return graphFlag;
    }

    public void setGraphFlag(boolean graphFlag) {
        this.graphFlag = graphFlag;
    }
}
