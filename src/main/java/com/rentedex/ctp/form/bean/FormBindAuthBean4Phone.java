/*
 * Keeps a mobile view's permissions as three lists of SimpleObjectBean: fields shown, fields
 * searchable, and allowed operations. getXmlString writes them under a PhoneView element in
 * ShowFieldList, SearchFieldList and AuthList sections, and loadFromXml reads those same sections,
 * keeping only Colum children. clone gives the copy its own lists of cloned items, so edits to one
 * bean do not reach the other. The operation list also answers permission queries by operation
 * name.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;

/**
 * 移动端视图上的权限信息
 */
public class FormBindAuthBean4Phone extends BasePO {
	
	private List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
	
	private List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
	
	/**
	 * Operation entries, matched by name in hasAddAuth and getOperationByType.
	 */
	private List<SimpleObjectBean> operationList = new LinkedList<SimpleObjectBean>();

	public List<SimpleObjectBean> getShowFieldList() {
		return showFieldList;
	}

	public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
		this.showFieldList = showFieldList;
	}

	public List<SimpleObjectBean> getSearchFieldList() {
		return searchFieldList;
	}

	public void setSearchFieldList(List<SimpleObjectBean> searchFieldList) {
		this.searchFieldList = searchFieldList;
	}

	public List<SimpleObjectBean> getOperationList() {
		return operationList;
	}

	public void setOperationList(List<SimpleObjectBean> operationList) {
		this.operationList = operationList;
	}
	
	/**
	 * True as soon as one operation's name equals the ADD key of FormBindAuthBean.AuthName; an
	 * empty list gives false.
	 */
	public boolean hasAddAuth(){
		for(SimpleObjectBean one : operationList){
			if(FormBindAuthBean.AuthName.ADD.getKey().equals(one.getName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects, in list order, each operation whose non-blank name equals type; a null or blank
	 * type matches nothing, and the result is a new list, empty when nothing matches.
	 */
	public List<SimpleObjectBean> getOperationByType(String type){
		List<SimpleObjectBean> result = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean one : operationList){
    		if(Strings.isNotBlank(one.getName()) && one.getName().equals(type)){
    			result.add(one);
    		}
    	}
		return result;
	}
	
	@Override
	public Object clone()throws CloneNotSupportedException{
		// super.clone would share the three lists, so each is rebuilt from clones of its items;
		// the copied operation list is an ArrayList even though the original starts as a
		// LinkedList.
		FormBindAuthBean4Phone formBindAuthBean4Phone = (FormBindAuthBean4Phone)super.clone();
		List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.showFieldList){
			showFieldList.add((SimpleObjectBean)sob.clone());
		}
		formBindAuthBean4Phone.setShowFieldList(showFieldList);
		List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.searchFieldList){
			searchFieldList.add((SimpleObjectBean)sob.clone());
		}
		formBindAuthBean4Phone.setSearchFieldList(searchFieldList);
		List<SimpleObjectBean> operationList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.operationList){
			operationList.add((SimpleObjectBean)sob.clone());
		}
		formBindAuthBean4Phone.setOperationList(operationList);
		return formBindAuthBean4Phone;
	}

	public String getXmlString(int aSpace)throws BusinessException {
		// Indentation: PhoneView at aSpace+4, section tags at +8, items at +12; PhoneView is
		// written even when every list is empty.
		StringBuilder fbuilder = new StringBuilder();
		//<PhoneView>
		fbuilder.append(StringUtils.space(4 + aSpace)).append("<").append("PhoneView").append(" >\r\n");
		// A null or empty list leaves out its whole section rather than writing an empty wrapper.
		if(showFieldList!=null && showFieldList.size()>0){
			//<ShowFieldList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("<").append("ShowFieldList").append(" >\r\n");
			for(SimpleObjectBean sob : this.showFieldList){
				fbuilder.append(sob.getXmlString(12 + aSpace));
			}
			//</ShowFieldList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("</").append("ShowFieldList").append(" >\r\n");
		}
		if(searchFieldList!=null && searchFieldList.size()>0){
			//<SearchFieldList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("<").append("SearchFieldList").append(" >\r\n");
			for(SimpleObjectBean sob : this.searchFieldList){
				fbuilder.append(sob.getXmlString(12 + aSpace));
			}
			//</SearchFieldList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("</").append("SearchFieldList").append(" >\r\n");
		}
		if(operationList!=null && operationList.size()>0){
			//<AuthList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("<").append("AuthList").append(" >\r\n");
			for(SimpleObjectBean sob : this.operationList){
				fbuilder.append(sob.getXmlString(12 + aSpace));
			}
			//</AuthList>
			fbuilder.append(StringUtils.space(8 + aSpace)).append("</").append("AuthList").append(" >\r\n");
		}
		//</PhoneView>
		fbuilder.append(StringUtils.space(4 + aSpace)).append("</").append("PhoneView").append(" >\r\n");
		
		return fbuilder.toString();
	}

	public void loadFromXml(Element aelement) throws BusinessException {
		// A missing section is skipped and leaves its list unchanged.
		Element element = aelement.element("ShowFieldList");
		SimpleObjectBean objectBean = null;
		if(element != null){
			List<Element> elementList = element.elements();
			// Children with any name other than Colum are ignored.
			for(Element e : elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					// Entries are appended to what the list already holds, so loading into a
					// filled bean, or loading twice, duplicates them.
					showFieldList.add(objectBean);
				}
			}
		}
		
		element = aelement.element("SearchFieldList");
		if(element != null){
			List<Element> elementList = element.elements();
			for(Element e : elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					searchFieldList.add(objectBean);
				}
			}
		}
		
		element = aelement.element("AuthList");
		if(element != null){
			List<Element> elementList = element.elements();
			for(Element e : elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					operationList.add(objectBean);
				}
			}
		}
	}
	
}
