/*
 * Value bean for file-like fields that adds an attachment list and a linked-document flag;
 * getInstance returns it for attachment, image, document, map-photo and barcode fields.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.po.filemanager.Attachment;

import java.util.ArrayList;
import java.util.List;

public class FormFieldValue4AttrRestVO extends FormFieldValueBaseRestVO {
	
	/**
	 * Starts as an empty list, so getAttData returns non-null unless setAttData(null) was called.
	 */
	private List<Attachment> attData = new ArrayList<Attachment>(); //附件相关
	private boolean hasAssDoc; //关联文档
	
	public List<Attachment> getAttData() {
		return attData;
	}
	public void setAttData(List<Attachment> attData) {
		this.attData = attData;
	}
	public boolean isHasAssDoc() {
		return hasAssDoc;
	}
	public void setHasAssDoc(boolean hasAssDoc) {
		this.hasAssDoc = hasAssDoc;
	}

}
