/*
 * Mutable container for one report's table output: header rows of DataHead, row and footer data
 * both as strings and as DataObject, raw row maps, a chart list, and summary values such as a
 * total case count, an average run time string and radio. Every list starts as an empty ArrayList
 * while the scalar fields start null, and getters return the live lists, so callers fill them in
 * place or swap them through setters.
 */
package com.rentedex.ctp.report.data.bo;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.report.chart.bo.Chart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表数据集合
 *
 */
public class DataSet extends BasePO {


    //表头数据集合
    protected List<List<DataHead>>    dataHeadList = new ArrayList<List<DataHead>>();
    //行数据集合
    protected List<List<String>>    dataList = new ArrayList<List<String>>();
    //行数据集合原始数据
    protected List<Map>    rawDataList = new ArrayList<Map>();

    //表尾数据集合
    protected List<List<String>>    dataFootList = new ArrayList<List<String>>();

    //统计周期内工作总数
    protected Long allCaseCount;

    /**
     * These accessors sit above the avgRunWorkTime declaration; like radio and allCaseCount, the
     * value is null until set.
     */
    public String getAvgRunWorkTime() {
        return avgRunWorkTime;
    }

    public void setAvgRunWorkTime(String avgRunWorkTime) {
        this.avgRunWorkTime = avgRunWorkTime;
    }

    protected String avgRunWorkTime;
    
    protected String radio;

    public String getRadio() {
		return radio;
	}

	public void setRadio(String radio) {
		this.radio = radio;
	}

	public Long getAllCaseCount() {
        return allCaseCount;
    }

    public void setAllCaseCount(Long allCaseCount) {
        this.allCaseCount = allCaseCount;
    }

    //行数据对象集合
    protected List<List<DataObject>>    dataObjectList = new ArrayList<List<DataObject>>();
    //表尾数据对象集合
    protected List<List<DataObject>>    dataObjectFootList = new ArrayList<List<DataObject>>();

    //对应报表的图表集合
    protected List<Chart> charList = new ArrayList<>();

    /**
     * Distinct from Report's own chartList, so a Report holds two separate chart lists, one
     * directly and one inside its DataSet.
     */
    public List<Chart> getCharList() {
        return charList;
    }

    public void setCharList(List<Chart> charList) {
        this.charList = charList;
    }


    public List<List<String>> getDataList()
    {
        return dataList;
    }
    public void setDataList(List<List<String>> dataList)
    {
        this.dataList = dataList;
    }
    public List<List<DataHead>> getDataHeadList()
    {
        return dataHeadList;
    }
    public void setDataHeadList(List<List<DataHead>> dataHeadList)
    {
        this.dataHeadList = dataHeadList;
    }
    public List<List<String>> getDataFootList()
    {
        return dataFootList;
    }
    public void setDataFootList(List<List<String>> dataFootList)
    {
        this.dataFootList = dataFootList;
    }
    public List<List<DataObject>> getDataObjectList() {
        return dataObjectList;
    }
    public void setDataObjectList(List<List<DataObject>> dataObjectList) {
        this.dataObjectList = dataObjectList;
    }
    public List<List<DataObject>> getDataObjectFootList() {
        return dataObjectFootList;
    }
    public void setDataObjectFootList(List<List<DataObject>> dataObjectFootList) {
        this.dataObjectFootList = dataObjectFootList;
    }
    /**
     * Raw Map type, so row keys and values are unchecked; this class keeps it alongside the string
     * rows of dataList and does not derive one from the other.
     */
    public List<Map> getRawDataList() {
        return rawDataList;
    }
    public void setRawDataList(List<Map> rawDataList) {
        this.rawDataList = rawDataList;
    }
}
