/*
 * Card-style variant of the mobile info template: on top of everything MInfoTemplete holds, it
 * keeps a list of cards, each with an id, an image URL and its own list of name/value field pairs.
 * Cards and their fields are built top-down through addUnWorkflowList and addFieldList, each of
 * which creates its list on first use and returns the new entry.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public  class MInfoCardStyleTemplete extends MInfoTemplete{

	private static final long serialVersionUID = 553030554143938012L;
	private List<UnWorkflowList> unWorkFlowList;

        
	@Override
	public  String getResolveFunction(){
		return "mInfoCardStyleTemplete";
	}

	public List<UnWorkflowList> getUnWorkFlowList() {
		return unWorkFlowList;
	}

	public void setUnWorkFlowList(List<UnWorkflowList> unWorkFlowList) {
		this.unWorkFlowList = unWorkFlowList;
	}
	
	/**
	 * Example: two calls with ids "a" and "b" leave a two-card list in that order; the same id may
	 * be added twice, as nothing checks for duplicates.
	 */
	public UnWorkflowList addUnWorkflowList(String id){
		if(this.unWorkFlowList==null){
			this.unWorkFlowList=new ArrayList<UnWorkflowList>();
		}
		
		UnWorkflowList unWorkflowList=new UnWorkflowList(id);
		
		this.unWorkFlowList.add(unWorkflowList);
		
		return unWorkflowList;
		
	}
	
	
	public class UnWorkflowList  implements Serializable{

		private static final long serialVersionUID = -1666883934391743051L;
		private List<FieldList> fieldList;
        private String imgUrl;
        private String id;
        
		/**
		 * The no-argument form leaves id null.
		 */
		public UnWorkflowList(){
			
		}
		
		public UnWorkflowList(String id){
			this.id=id;
		}
        
		public List<FieldList> getFieldList() {
			return fieldList;
		}
		public void setFieldList(List<FieldList> fieldList) {
			this.fieldList = fieldList;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		
		/**
		 * FieldList is an inner class of the outer template, not of UnWorkflowList, so each new
		 * entry is bound to the template that owns this card.
		 */
		public FieldList addFieldList() {
			if (fieldList == null) {
				fieldList = new ArrayList<FieldList>();
			}
			FieldList fieldLists = new FieldList();
			this.fieldList.add(fieldLists);
			return fieldLists;
		}
	}
	
	

	 public class FieldList implements Serializable{
	    	private String displayName;
	    	private String displayNameValue;
			public String getDisplayName() {
				return displayName;
			}
			public void setDisplayName(String displayName) {
				this.displayName = displayName;
			}
			public String getDisplayNameValue() {
				return displayNameValue;
			}
			public void setDisplayNameValue(String displayNameValue) {
				this.displayNameValue = displayNameValue;
			}
	    	
	 }
	
}
