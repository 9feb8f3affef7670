/*
 * Extends the table value object for sub-tables, adding whether the table is a collect table, its
 * owner table, its index and whether it should be shown expanded. The superclass constructor calls
 * init, and because init is overridden here, these extra fields are filled during superclass
 * construction.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;

import java.util.List;

public class FormSubTableBeanRestVO extends FormTableBeanRestVO {

	/**
	 * These fields have no initializers on purpose in effect: an initializer such as expand =
	 * false would run after the super constructor returns and would overwrite what init set.
	 */
	private boolean isCollectTable;
	private boolean expand;
	private String ownerTable;
	private int tableIndex;

	public FormSubTableBeanRestVO(FormTableBean formTableBean, List<FormFieldBean> formFieldBeen, FormViewStyleBean formViewStyleBean) {
		super(formTableBean, formFieldBeen, formViewStyleBean);
	}

	@Override
	public void init(FormTableBean formTableBean, List<FormFieldBean> formFieldBeen, FormViewStyleBean formViewStyleBean) {
		super.init(formTableBean, formFieldBeen, formViewStyleBean);
		setCollectTable(formTableBean.isCollectTable());
		setOwnerTable(formTableBean.getOwnerTable());
		setTableIndex(formTableBean.getTableIndex());
		// Resets expand first, so a re-run of init without a matching style does not keep an
		// earlier true.
		setExpand(false);
		if(formViewStyleBean != null) {
			// The style is looked up by the table's name, not by a field name, so the setting
			// applies to the sub-table as a whole.
			FormFieldStyle style = formViewStyleBean.getFieldStyle(formTableBean.getTableName());
			// expand becomes true only when repeatShow is exactly "no"; a null or any other value
			// gives false.
			if(style != null) {
				// 是否需要展开
				setExpand("no".equals(style.getRepeatShow()));
			}
		}
	}

	public boolean isCollectTable() {
		return isCollectTable;
	}

	public void setCollectTable(boolean collectTable) {
		isCollectTable = collectTable;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getOwnerTable() {
		return ownerTable;
	}

	/**
	 * Private, so ownerTable and tableIndex can only change through init.
	 */
	private void setOwnerTable(String ownerTable) {
		this.ownerTable = ownerTable;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	private void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
}
