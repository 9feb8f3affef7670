/*
 * Holds one image-portlet layout as a serializable bean with public fields plus getters and
 * setters, and turns a section data-source definition into nested maps for page templates.
 * transToDataSourceMap reads a SectionReferenceImpl, localises its subject, its default value and
 * each range's subject through ResourceUtil, turns null strings into empty ones, and nests value
 * ranges, their extra selects and those selects' key/value entries as lists of maps. The method
 * reads only its arguments and leaves the instance's fields untouched, so a caller that wants the
 * result kept on the layout must store it with setDataSourceMap.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.section.SectionExtraDataSelect;
import com.rentedex.ctp.portal.section.SectionReferenceImpl;
import com.rentedex.ctp.portal.section.SectionReferenceValueRange;
import com.rentedex.ctp.portal.section.SectionReferenceValueRangeExtraSelect;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//头像模板layout信息
public class ImagePortletLayout implements Serializable{
	public String id; //模板Id
	public String portletId; //模板标识
	public String resourceCode; //模块标识
	public String pluginId; //模块标识
	public String portletName;
	public String displayName;
	public String porletNotes;
	public String category; //模板大类
	public String subCategory; //模板小类
	public String portletUrl;
	public String portletUrlType; //模块链接类型
	public String mobileUrl; //APP链接
	public String entityId; //模块标识
	public Integer tipNumber; //提示数字
	public Integer needNumber = 0; //是否需要数字
	public Integer canRepeat = 0; //是否可重复使用
	/**
	 * Defaults to 1, while order and mOrder both start at 0.
	 */
	public int size = 1; //模块大小
	public int order; //排序
	public int mOrder = 0; //移动端 排序
    public List<ImageLayout> imageLayouts; //模块下图片信息
	public String spaceTypes;
	/**
	 * The raw reference definition; dataSourceMap holds the map form built from such a reference
	 * by transToDataSourceMap.
	 */
	public SectionReferenceImpl dataSource;
	/** 下面2个属性是为了页面模板里使用方便 */
	public Map<String,Object> sp;//分组so需要
	public Map<String,Object> dataSourceMap;//dataSource转化成map，供页面使用
	
	public SectionReferenceImpl getDataSource() {
		return dataSource;
	}

	public void setDataSource(SectionReferenceImpl dataSource) {
		this.dataSource = dataSource;
	}

	public Map<String, Object> getSp() {
		return sp;
	}

	public void setSp(Map<String, Object> sp) {
		this.sp = sp;
	}

	public Map<String, Object> getDataSourceMap() {
		return dataSourceMap;
	}

	public void setDataSourceMap(Map<String, Object> dataSourceMap) {
		this.dataSourceMap = dataSourceMap;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ImageLayout> getImageLayouts() {
		return imageLayouts;
	}

	public void setImageLayouts(List<ImageLayout> imageLayouts) {
		this.imageLayouts = imageLayouts;
	}

	public String getPortletId() {
		return portletId;
	}

	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}

	public String getPortletName() {
		return portletName;
	}

	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * The accessor pair follows the lowercase-m field name, so bean introspection reports the
	 * property as mOrder.
	 */
	public int getmOrder() {
		return mOrder;
	}

	public void setmOrder(int mOrder) {
		this.mOrder = mOrder;
	}

	public String getPortletUrl() {
		return portletUrl;
	}

	public void setPortletUrl(String portletUrl) {
		this.portletUrl = portletUrl;
	}

	public String getPortletUrlType() {
		return portletUrlType;
	}

	public void setPortletUrlType(String portletUrlType) {
		this.portletUrlType = portletUrlType;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

    public String getSpaceTypes(){
	    return spaceTypes;
    }

    public void setSpaceTypes(String spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

	public Integer getTipNumber() {
		return tipNumber;
	}

	public void setTipNumber(Integer tipNumber) {
		this.tipNumber = tipNumber;
	}
	
	public Integer getCanRepeat() {
		return canRepeat;
	}

	public void setCanRepeat(Integer canRepeat) {
		this.canRepeat = canRepeat;
	}

	public Integer getNeedNumber() {
		return needNumber;
	}

	public void setNeedNumber(Integer needNumber) {
		this.needNumber = needNumber;
	}

	public String getPorletNotes() {
		return porletNotes;
	}
	public void setPorletNotes(String porletNotes) {
		this.porletNotes = porletNotes;
	}

	/**
	 * refs must be non-null and must return a non-null value-type enum, since both are
	 * dereferenced without a check. Every key below is always put, so pages can read any of them
	 * without a presence test.
	 */
	public Map<String,Object> transToDataSourceMap(SectionReferenceImpl refs, String spaceType){
		Map<String,Object> refsMap = new HashMap<String,Object>();
		String name=refs.getName();
		refsMap.put("name", name);
		boolean readOnly=refs.isReadOnly();
		refsMap.put("readOnly", readOnly);
		String subject=ResourceUtil.getString(refs.getSubject());
		refsMap.put("subject", subject);
		// Stored as the enum constant's position rendered as text, e.g. the third constant gives
		// "2", so reordering that enum changes what pages receive.
		int valueType=refs.getValueTypeEnum().ordinal();
		refsMap.put("valueType", String.valueOf(valueType));
		String defaultValue="";
		//defaultValue国际化取值应该根据默认属性值
			if(Strings.isBlank(defaultValue) && refs.getDefaultValue() != null){
				defaultValue = ResourceUtil.getString(refs.getDefaultValue());
			}
		refsMap.put("defaultValue", defaultValue);
		// validate and validateValue both fall back to an empty string, and validateValue is
		// copied as is, without localisation.
		String validate=refs.getValidate()!=null?refs.getValidate():"";
		    String validateStr = "";
            if(Strings.isBlank(validateStr) && refs.getValidateValue()!=null){
                validateStr = refs.getValidateValue();
            }
			refsMap.put("validate", validate);
			refsMap.put("validateValue", validateStr);
		// Script hooks are passed through raw, with null turned into an empty string.
		String onChange=refs.getOnChange()!=null?refs.getOnChange():"";
		refsMap.put("onChange", onChange);
		String changeValue=refs.getChangeValue()!=null?refs.getChangeValue():"";
		refsMap.put("changeValue", changeValue);
		String onBack=refs.getOnBack()!=null?refs.getOnBack():"";
		refsMap.put("onBack", onBack);
		
		String helpType=refs.getHelpType()!=null?refs.getHelpType():"";
		String helpValue=refs.getHelpValue()!=null?refs.getHelpValue():"";
		//帮助类型为2且帮助值以@开头时，不返回帮助信息
		if(helpValue.indexOf("@") == 0 && "2".equals(helpType)){
			refsMap.put("helpType", "");
			refsMap.put("helpValue", "");
		}else{
			refsMap.put("helpType", helpType);
			refsMap.put("helpValue", helpValue);
		}
		// The range list is always present and stays empty when the reference has no value ranges.
		List<Map<String,Object>> rangeList=new ArrayList<Map<String,Object>>();
		if(refs.getValueRanges()!=null){
			for(SectionReferenceValueRange range : refs.getValueRanges()){
				Map<String,Object> rangeMap=new HashMap<String,Object>();
				// Only the subject is localised; value, panelValue and panelSetUrl are copied as
				// is and may be null.
				String rangeSubject=ResourceUtil.getString(range.getSubject());
				rangeMap.put("subject", rangeSubject);
				rangeMap.put("value", range.getValue());
				rangeMap.put("panelValue", range.getPanelValue());
				rangeMap.put("panelSetUrl", range.getPanelSetUrl());
				// Each range always carries a rangeExtraSelect list, empty when it has no extra
				// selects.
				List<Map<String,Object>> rangeExtraSelectList=new ArrayList<Map<String,Object>>();
				if(range.getValueRangeExtraSelects()!=null){
					for(SectionReferenceValueRangeExtraSelect rangeExtraSelect : range.getValueRangeExtraSelects()){
						Map<String,Object> rangeExtraSelectMap=new HashMap<String,Object>();
						String rangeExtraSelectSubject=ResourceUtil.getString(rangeExtraSelect.getSubject());
						rangeExtraSelectMap.put("subject", rangeExtraSelectSubject);
						rangeExtraSelectMap.put("value", rangeExtraSelect.getValue());
						rangeExtraSelectMap.put("panelSetUrl", rangeExtraSelect.getPanelSetUrl());
						List<Map<String,Object>> extraDataSelectList=new ArrayList<Map<String,Object>>();
						if(rangeExtraSelect.getSelect()!=null){
							for(SectionExtraDataSelect extraDataSelect : rangeExtraSelect.getSelect()){
								Map<String,Object> extraDataSelectMap=new HashMap<String,Object>();
								// Extra data entries are copied without localisation, unlike range
								// and extra-select subjects.
								extraDataSelectMap.put("key", extraDataSelect.getKey());
								extraDataSelectMap.put("value", extraDataSelect.getValue());
								extraDataSelectMap.put("subject", extraDataSelect.getSubject());
								extraDataSelectList.add(extraDataSelectMap);
							}
						}
						rangeExtraSelectMap.put("extraDataSelect", extraDataSelectList);
						rangeExtraSelectList.add(rangeExtraSelectMap);
					}
				}
				rangeMap.put("rangeExtraSelect", rangeExtraSelectList);
				rangeList.add(rangeMap);
			}
		}
		refsMap.put("range", rangeList);
		return refsMap;
	}
}
