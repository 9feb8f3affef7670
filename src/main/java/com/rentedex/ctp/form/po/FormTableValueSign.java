/*
 * A persistent marker for table data, holding a table number and two sequence numbers, with its id
 * kept in a field of its own.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

public class FormTableValueSign extends BasePO{

	/**
	 * This shadows the id. The getId and setId overrides below use this field, so the id given to
	 * the constructor lands here and the inherited accessors are bypassed.
	 */
	private Long _id;
	
	//表格ID
	private Long _tableNumber;
	//同一条记录下的表格是否是一条数据
	private Long _sequenceNum;
	//表格下不是同一条记录的数据序号
	private Long _sequenceNumValue;

	public FormTableValueSign() {
		initialize();
	}

	public FormTableValueSign(Long _id) {
		setId(_id);
		initialize();
	}

	protected void initialize() {

	}

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public void setId(Long _id) {
		this._id = _id;
	}

	public Long getTableNumber() {
		return _tableNumber;
	}

	public void setTableNumber(Long _tableNumber) {
		this._tableNumber = _tableNumber;
	}

	public Long getSequenceNum() {
		return _sequenceNum;
	}

	public void setSequenceNum(Long _sequenceNum) {
		this._sequenceNum = _sequenceNum;
	}

	public Long getSequenceNumValue() {
		return _sequenceNumValue;
	}

	public void setSequenceNumValue(Long _sequenceNumValue) {
		this._sequenceNumValue = _sequenceNumValue;
	}

}
