package com.rentedex.ctp.common.datai18n;

/**
 * Describes one category of CTP_DATA_I18N rows and the business table that references them.
 * Category names must be unique at startup.
 */
public interface CategoryDefinition {
	/**
	 * 返回类目种类名称，要确保全局唯一
	 * 
	 * @return
	 */
	public String getCategory();

	/**
	 * 返回引用CTP_DATA_I18n的表名称
	 * 
	 * @return
	 */
	public String getRefTableName();

	/**
	 * 返回对应表中的字段名称，这个字段指向CTP_DATA_I18N的主键
	 * 
	 * @return
	 */
	public String getRefColumnName();

	/**
	 * 根据值删除不存在于业务表中的残留数据
	 * 
	 * @param value
	 */
	public void removeOrphanByValue(String language, String value);
	
  /**
   * 清理类目定义在项目插件中留下的数据残留
   */
  void clean();
}
