package com.rentedex.ctp.common.metadata.event;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.event.Event;

/**
 * Metadata columns of a table were disabled or deleted: the column, or the names (disabledLabels)
 * of several, of the table tableId of the unit orgAccountId.
 */
public class MetadataColumnDisableEvent extends Event {

	private static final long serialVersionUID = 6254829403373601924L;

	private CtpMetadataColumn ctpMetadataColumn;

	private String[] disabledLabels;

	private Long orgAccountId;

	private Long tableId;

	public MetadataColumnDisableEvent(Object source) {
		super(source);
	}

	public CtpMetadataColumn getCtpMetadataColumn() {
		return ctpMetadataColumn;
	}

	public void setCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) {
		this.ctpMetadataColumn = ctpMetadataColumn;
	}

	public String[] getDisabledLabels() {
		return disabledLabels;
	}

	public void setDisabledLabels(String[] disabledLabels) {
		this.disabledLabels = disabledLabels;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}
}
