/*
 * Groups the enumerations used for templates: type, state, a flag index, search-condition keys,
 * recent-use kinds, data types and workflow tracking choices.
 */
package com.rentedex.ctp.common.template.enums;

/**
 * 模板相关枚举型参数
 */
public class TemplateEnum {
	
	public static enum Type {
		text, workflow, template;
	}
	
	public static enum State {
		normal, invalidation;
	}
	
	/**
	 * 标识位
	 */
	public static enum INENTIFIER_INDEX {
		HAS_ATTACHMENTS; 
	}
	
	public static enum searchCondtion{
		domainIds,subject,categoryId,categoryType,contentType,account,memberId,hasAuth,formIds
	}
	
	/**
	 * 最近使用的类型
	 */
	public static enum RecentUseType {
		/**
		 * Keys are given to the constructor rather than taken from declaration order, so
		 * reordering the constants does not change getKey.
		 */
		call(0),
		deal(1);
		private int key;
		private RecentUseType(int key) {
			this.key = key;
		}
		public int getKey() {
			return key;
		}
	}
	
	public static enum DataType{
		R,A,C,I,userOrg
	}
	public static enum TrackWorkFlowType{
		userChoose,track,notTrack
	}

}
