package com.rentedex.ctp.common.metadata.event;

import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.event.Event;

/**
 * A metadata column was created, changed or deleted (the column as it is now).
 */
public class MetadataColumnChangedEvent extends Event {

	private static final long serialVersionUID = -2715094387302736585L;

	private CtpMetadataColumn ctpMetadataColumn;

	public MetadataColumnChangedEvent(Object source) {
		super(source);
	}

	public CtpMetadataColumn getCtpMetadataColumn() {
		return ctpMetadataColumn;
	}

	public void setCtpMetadataColumn(CtpMetadataColumn ctpMetadataColumn) {
		this.ctpMetadataColumn = ctpMetadataColumn;
	}
}
