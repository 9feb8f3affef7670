/*
 * Holds one quota entry: category and subcategory ids, a quota id, a display name, a sort number
 * and a JSON property string. toBo turns an entry into a QuotaContextBo, parsing the property
 * string into a map on the way.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

public class QuotaContentPo extends BasePO {

	private String categoryId;
	private String subCategoryId;
	private String quotaId;
	private String showName;
	private String quotaProperty;
    private Integer sortNo;



	public Integer getSortNo() {
		return sortNo;
	}
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getSubCategoryId() {
		return subCategoryId;
	}
	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}
	public String getQuotaId() {
		return quotaId;
	}
	public void setQuotaId(String quotaId) {
		this.quotaId = quotaId;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getQuotaProperty() {
		return quotaProperty;
	}
	public void setQuotaProperty(String qutaProperty) {
		this.quotaProperty = qutaProperty;
	}
	/**
	 * Reads every value from its argument, not from this, so x.toBo(y) converts y, and a null
	 * argument throws NullPointerException at getId. The id, category, subcategory, quota id and
	 * show name are copied; sortNo is not. The property string is parsed into a Map by JSONUtil
	 * only when Strings.isNotBlank accepts it. Otherwise setSpMap is never called and the new
	 * object keeps whatever default it has.
	 */
	public QuotaContextBo toBo(QuotaContentPo bo){
		QuotaContextBo po = new QuotaContextBo();
		po.setId(bo.getId());
		po.setCategoryId(bo.getCategoryId());
		po.setSubCategoryId(bo.getSubCategoryId());
		po.setQuotaId(bo.getQuotaId());
		po.setShowName(bo.getShowName());
		if(Strings.isNotBlank(bo.getQuotaProperty())){
			Map sp = JSONUtil.parseJSONString(bo.getQuotaProperty(),Map.class);
			
			po.setSpMap(sp);
		}
		return po;
	}

}
