/*
 * Value bean for map-locate and map-marked fields that adds one AttendanceListItem location value.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;

public class FormFieldValue4LbsRestVO extends FormFieldValueBaseRestVO {
	
	private AttendanceListItem mapVal;

	public AttendanceListItem getMapVal() {
		return mapVal;
	}

	public void setMapVal(AttendanceListItem mapVal) {
		this.mapVal = mapVal;
	}

}
