/*
 * Holds one form-control attribute for a node: its control name, an optional display alias, a
 * default and a settable value. The default and value getters substitute fallbacks, so they never
 * return null.
 */
package net.brirozo.bpm.definition;

class BPMNodeAttribute {

	private String defaultValue = null;//默认数据
    private String value = null;//控件值
    private String name = null;//控件名称
    private String alias = null;//显示名称
    
	public BPMNodeAttribute(String name, String alias, String defaultValue) {
		this.name = name;
		this.alias = alias;
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Leaves defaultValue null, so getDefaultValue gives "" and getValue falls back to "" as well.
	 */
	private BPMNodeAttribute(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}
	
	/**
	 * 获取绑定的表单中的控件元素名字
	 *@return String
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 获取显示名称，为空时使用控件名称
	 * @return
	 */
	public String getAlias() {
		String ret = this.alias;
		if(ret == null) {
			ret = this.getName();
		}
		return ret;
	}
	
	/**
	 * 获取默认值
	 *@return String
	 */
	public String getDefaultValue() {
		String ret = this.defaultValue;
		if(ret == null) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * 获取绑定的表单中的控件元素值
	 *@return String
	 */
	public String getValue() {
		String ret = this.value;
		// The strings "null" and "undefined" count as unset, like null and empty. For example, a
		// value of "undefined" with default "0" returns "0".
		if(ret == null || "null".equals(ret) || "undefined".equals(ret) || "".equals(ret)) {
			ret = this.defaultValue;
		}
		
		if(ret == null) {
			ret = "";
		}
		return ret;
	}
	
	/**
	 * 设置绑定的表单中的控件元素值
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
