/*
 * Holds a report's result: column metadata, optional cross-table column metadata, string cells as
 * nested lists, a FlipInfo, and flags for vertical layout and data-permission trimming.
 * FormQueryReportVO carries it as data, and every property is set separately through its setter.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public class FormQueryReportDataVO {
	
	/**
	 * A plain int with no range checked here; it defaults to 0.
	 */
	private int moredata;
	private List<FormQueryReportDataMetadataVO> metadata;
	/**十字交叉报表列数据 */
	private List<FormQueryReportDataMetadataVO> crossMetadata;
	/**
	 * Null until setResult is called; each inner list holds string cells.
	 */
	private List<List<String>> result;
	/**
	 * Defaults to false, as cutData does; nothing here derives either flag from the data.
	 */
	private boolean vertical;
	// 判断是否有数据权限控制
	private boolean cutData = false;
	private FlipInfo flipInfo;
	public int getMoredata() {
		return moredata;
	}
	public void setMoredata(int moredata) {
		this.moredata = moredata;
	}
	public List<FormQueryReportDataMetadataVO> getMetadata() {
		return metadata;
	}
	public void setMetadata(List<FormQueryReportDataMetadataVO> metadata) {
		this.metadata = metadata;
	}
	public List<List<String>> getResult() {
		return result;
	}
	public void setResult(List<List<String>> result) {
		this.result = result;
	}	
	public boolean isVertical() {
		return vertical;
	}
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}
	public FlipInfo getFlipInfo() {
		return flipInfo;
	}
	public void setFlipInfo(FlipInfo flipInfo) {
		this.flipInfo = flipInfo;
	}
	public void setCrossMetadata(List<FormQueryReportDataMetadataVO> crossMetadata) {
		this.crossMetadata = crossMetadata;
    }
	
	public List<FormQueryReportDataMetadataVO> getCrossMetadata() {
		return crossMetadata;
    }
	
	public boolean isCutData() {
		return cutData;
	}
	public void setCutData(boolean cutData) {
		this.cutData = cutData;
	}	
}
