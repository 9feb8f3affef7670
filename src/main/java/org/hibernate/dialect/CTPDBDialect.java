package org.hibernate.dialect;

public interface CTPDBDialect {

	
	/**
	 * 修改列
	 * @param sqlColumn         列名
	 */
	public String getModifyColumnString(String sqlColumn);
	
	/**
	 * 默认是-1，标识没有限制
	 */
	public int getTextLimit();
}
