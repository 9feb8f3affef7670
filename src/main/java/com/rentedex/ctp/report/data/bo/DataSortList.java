/*
 * Wraps one row of DataObjects for sorting rows when turning rows into columns, comparing the
 * numeric value at compareIndex. Returns 0 for equal values; ascending puts larger after,
 * descending reverses that.
 */
package com.rentedex.ctp.report.data.bo;

import java.util.List;

/**
 * 行转列的时候使用对其进行排序
 * 
 */
public class DataSortList<E> implements Comparable<E> {

	private List<DataObject> dataList;

	private String compareIndex;

	private String sortType;

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public List<DataObject> getDataList() {
		return dataList;
	}

	public void setDataList(List<DataObject> dataList) {
		this.dataList = dataList;
	}

	public String getCompareIndex() {
		return compareIndex;
	}

	public void setCompareIndex(String compareIndex) {
		this.compareIndex = compareIndex;
	}

	@Override
	public int compareTo(E o) {
		int temp = 0;
		DataSortList dataSortList = (DataSortList) o;
		// compareIndex must be a numeric string within both lists, and each selected value must
		// parse as a double.
		int index = Integer.parseInt(compareIndex);

		Double val1 = Double.valueOf(((DataObject) dataSortList.getDataList().get(index)).getValue());
		Double val2 = Double.valueOf(this.dataList.get(index).getValue());

		if (!val1.equals(val2)) {
			// sortType must be non-null here and is compared case-insensitively. Example: this
			// 2.5, other 1.0 gives 1 ascending and -1 when desc.
			if ("desc".equals(this.sortType.toLowerCase())) {
				if ((val1 - val2) > 0) {
					temp = 1;
				} else {
					return -1;
				}
			} else {
				if ((val2 - val1) > 0) {
					temp = 1;
				} else {
					return -1;
				}
			}
		}

		return temp;
	}

}
