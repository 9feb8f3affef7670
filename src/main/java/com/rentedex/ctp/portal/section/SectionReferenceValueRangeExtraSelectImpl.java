/*
 * Mutable holder for a section's value-range selection settings, kept in public fields that also
 * have matching getters and setters. Only the select setter does more than assign: it stores its
 * own copy of a non-empty array.
 */
package com.rentedex.ctp.portal.section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SectionReferenceValueRangeExtraSelectImpl implements SectionReferenceValueRangeExtraSelect{
	public String subject;
	public String value;	
	//选人的控件是否显示复选框
	public boolean showCheckBox = true;	
	public SectionExtraDataSelect[] select;
	public String panelSetUrl;
	public String pluginId;
	
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public SectionExtraDataSelect[] getSelect() {
		return select;
	}

	/**
	 * Copies a non-empty array element by element into a new array of the same length and order,
	 * so later writes to the caller's array slots do not show here. The elements themselves stay
	 * shared, and a null or zero-length array is stored unchanged. For example, a three-element
	 * array yields a new three-element array holding the same three references.
	 */
	public void setSelect(SectionExtraDataSelect[] select) {
		if(select != null && select.length > 0){
			List<SectionExtraDataSelect> list = Arrays.asList(select);
			List<SectionExtraDataSelect> result = new ArrayList<SectionExtraDataSelect>();
			for(int i=0;i<list.size();i++){
				SectionExtraDataSelect element = list.get(i);
				result.add(element);
			}
			select=new SectionExtraDataSelect[result.size()];
			for(int i=0;i<result.size();i++){
				select[i] = result.get(i);
			}
		}
		this.select = select;
	}
	/**
	 * 是否显示复选框
	 */
	public boolean isShowCheckBox() {
		return showCheckBox;
	}


	/**
	 * 是否显示复选框
	 * @param showCheckBox
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public String getPanelSetUrl() {
		return panelSetUrl;
	}

	public void setPanelSetUrl(String panelSetUrl) {
		this.panelSetUrl = panelSetUrl;
	}
	
	
	/**
	 * 当前区块对应的插件ID
	 * @return
	 */
	public String getPluginId() {
		return pluginId;
	}


	/**
	 * 当前区块对应的插件ID
	 * @param pluginId
	 */
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	private String spaceType;
	public String getSpaceType(){
		return spaceType;
	}
	
	public void setSpaceType(String spaceType){
		this.spaceType=spaceType;
	}

	
	

}
