/*
 * Supplies a default application source type whose answers are fixed: no id or name, not a folder,
 * usable, a base type, not exportable, and passing every right and existence check. The URL and
 * the menu URL are its only derived values: the URL appends getId() to a fixed request path, and
 * the menu URL is delegated to the formApi4Cap4 bean. The only state is the sort value, which
 * stays null until setSort is called.
 */
package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class BusinessSourceType implements BusinessSourceTypeManager{

	private Integer sort;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public boolean isMenuCatg() {
		return false;
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getIcon() {
		return "common_second_5.png ";
	}

	@Override
	public String getSupportedTypeCode() {
		return null;
	}

	@Override
	public String getURL() {
		// Concatenates getId(); because getId returns null here, the result is
		// "business.do?method=listbizdatatree&type=null" unless a subclass overrides getId.
		return "business.do?method=listbizdatatree&type="+getId();
	}

	@Override
	public String getSupportedSearchType() {
		return "";
	}

	@Override
	public List<FormAppBO> getFormAppBOList(User user,String conditionType,String conditionValue ,boolean isAll, Long bizId) throws BusinessException {

		// Delegates with containCurrentForm set to false, so overriding only the six-argument
		// overload changes the result of both.
		return this.getFormAppBOList(user,conditionType,conditionValue,isAll,false, bizId);

	}

	@Override
	public List<FormAppBO> getFormAppBOList(User user,String conditionType,String conditionValue ,boolean isAll,boolean containCurrentForm, Long bizId) throws BusinessException {
		// Returns a new empty list on each call and never null, so callers can iterate without a
		// null check.
		return new ArrayList<FormAppBO>();
	}

	@Override
	public String getMenuURL(CtpBizConfigItem bizConfigItem,CapBizConfig bizConfig) throws BusinessException {
		// Looks the bean up from AppContext on every call instead of keeping it in a field, so
		// this class needs no injection; the URL is whatever getAction builds.
		FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
		return formApi4Cap4.getAction(bizConfigItem, bizConfig);
	}

	@Override
	public boolean isSupportedExport() {
		return false;
	}

	@Override
	public boolean checkRight(User user, CtpBizConfigItem bizConfigItem, CapBizConfig bizConfig) throws BusinessException {
		return true;
	}

	@Override
	public boolean isBaseSourceType() {
		return true;
	}

	@Override
	public String getBaseSourceTypeId() {
		return "";
	}

	@Override
	public boolean checkExist(CtpBizConfigItem bizConfigItem, CapBizConfig bizConfig) throws BusinessException{
		return true;
	}

	@Override
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}


}
