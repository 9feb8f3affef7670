/*
 * Mobile info section template: a subject, a more-link flag with its parameter string, result list
 * parameters, two lists of name/value Field entries for images and for text, and rows of string
 * data. Image and text fields are built through addImgField and addField, which create their list
 * on first use and return a blank Field for the caller to fill.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.util.ObjectToXMLBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public  class MInfoTemplete extends BaseSectionTemplete{

	private static final long serialVersionUID = 553030554143938012L;

	private String subject;
		
        
	@Override
	public  String getResolveFunction(){
		return "mInfoTemplete";
	}

    /**
     * String flag that starts as "false"; the card-style subclass inherits it.
     */
    private String moreLink="false";//true,false
    
    private String moreLinkParam;
    
    private List<String> resultListParam;
    
    private List<Field> imgFields;
    
    private List<Field> fields;
    
    /**
     * Has no access modifier, so classes in this package can read and write it directly as well as
     * through the accessors; each inner list is one row of strings.
     */
    List<List<String>> dataList;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}

	

	public String getMoreLinkParam() {
		return moreLinkParam;
	}

	public void setMoreLinkParam(String moreLinkParam) {
		this.moreLinkParam = moreLinkParam;
	}

	

	public List<String> getResultListParam() {
		return resultListParam;
	}

	public void setResultListParam(List<String> resultListParam) {
		this.resultListParam = resultListParam;
	}

	public List<List<String>> getDataList() {
		return dataList;
	}

	public void setDataList(List<List<String>> dataList) {
		this.dataList = dataList;
	}



	public Field addImgField() {
		if (imgFields == null) {
			imgFields = new ArrayList<Field>();
		}
		Field imgField = new Field();
		this.imgFields.add(imgField);
		return imgField;
	}
	
	

	/**
	 * Null until addImgField is first called; neither field list has a setter.
	 */
	public List<Field> getImgFields() {
		return imgFields;
	}

    public Field addField() {
		if (fields == null) {
			fields = new ArrayList<Field>();
		}
		Field field = new Field();
		this.fields.add(field);
		return field;
	}
    
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Inner class, so each Field belongs to a template instance; addField and addImgField create
	 * it with this as that instance.
	 */
	public class Field extends ObjectToXMLBase implements Serializable{

		private static final long serialVersionUID = -7365487655266851926L;
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
}
