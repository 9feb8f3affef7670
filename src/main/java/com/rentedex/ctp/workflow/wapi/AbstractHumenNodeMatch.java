/*
 * Adapts the inherited custom select-people panel to HumenNodeMatchInterface: type id and name
 * reuse the panel's getType and getName, category is null and order is 0.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.organization.selectpeople.manager.SelectPeoplePanel4Custom;

/**
 * 抽象和选人界面类似的一套方式处理获取匹配人员的类
 *
 */
public abstract class  AbstractHumenNodeMatch  extends SelectPeoplePanel4Custom implements HumenNodeMatchInterface {

	@Override
	public String getCatagory() {
		return null;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public String getTypeId() {
		return this.getType();
	}

	@Override
	public String getTypeName() {
		return getName();
	}
	
}
