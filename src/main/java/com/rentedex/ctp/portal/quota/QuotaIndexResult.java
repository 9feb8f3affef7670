package com.rentedex.ctp.portal.quota;

/**
 * 门户指标索引的查询结果.
 *
 */
public class QuotaIndexResult {
	
	/**
	 * 此指标所在设计的ID.
	 */
	private Long designId;
	
	/**
	 * 此指标的索引.
	 */
	private Long indexId;
	
	/**
	 * 此指标对应的名字.
	 */
	private String name;
	
	/**
	 * 此指标的真实的值.
	 */
	private Object realValue;
	
	/**
	 * 此指标显示的值.
	 */
	private String display;
	
}
