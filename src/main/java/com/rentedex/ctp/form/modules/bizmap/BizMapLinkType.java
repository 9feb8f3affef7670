package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.business.FormAppBO;

import java.util.List;

/**
 * Base for link types, with neutral defaults. Id, name and lookups return null, hasRight allows
 * every user, sort is 0 and the type is shown. Subclasses override what they support.
 */
public abstract class BizMapLinkType {
	public String getId() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getUrl() {
		// Built from getId(), so a subclass that does not override getId gets a URL ending in
		// "linkType=null".
		return "form/bizMap.do?method=linkFrame&linkType=" + getId();
	}

	public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId)
			throws BusinessException {
		return null;
	}

	public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue,
			Long formAppmainId) throws BusinessException {
		return null;
	}

	/**
	 * 判断用户是否具有某个对应应用的权限
	 * 
	 * @param userId
	 *            用户ID
	 * @param sourceType
	 *            对应应用类型
	 * @param sourceValue
	 *            对应应用ID
	 * @param formAppmainId
	 * @return
	 * @throws BusinessException
	 */
	public boolean hasRight(Long userId, int sourceType, Long sourceValue,
			Long formAppmainId) throws BusinessException {
		// The default grants access to everyone. A subclass whose items need a permission check
		// must override this.
		return true;
	}

	/**
	 * 按照条件查询符合用户权限的的对应应用
	 * 
	 * @param userId
	 *            用户
	 * @param accountId
	 *            单位ID
	 * @param isAll
	 *            是否查询全部
	 * @param conditionType
	 *            查询条件类型
	 * @param conditionValue
	 *            条件值
	 * @param layoutType
	 *            布局类型
	 * @return
	 * @throws BusinessException
	 */
	public List<FormAppBO> getItems(Long userId, Long accountId,
			boolean isAll, String conditionType, String conditionValue,
			String layoutType) throws BusinessException {
		return null;
	}

	public String getSupportedSearchType() {
		return null;
	}

	public String getSupportedShowType() {
		return null;
	}

	/**
	 * 定义对应应用类型的先后顺序
	 * 
	 * @return
	 */
	public Integer getSort() {
		return 0;
	}

	/**
	 * 界面上是否显示对应应用类型
	 * 
	 * @return
	 */
	public boolean isShow() {
		return true;
	}

	public String getIcon() {
		return "common.png";
	}

	public List<FormAppBO> getCategory() throws BusinessException {
		return null;
	}

}
