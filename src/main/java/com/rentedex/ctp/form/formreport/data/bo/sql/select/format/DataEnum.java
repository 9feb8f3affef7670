package com.rentedex.ctp.form.formreport.data.bo.sql.select.format;

/**
 * 日期枚举类
 */
public enum DataEnum {
	
	YEAR("yyyy"),MONTH("mm"),DAY("dd"),QUARTER("quarter"),CONNECTOR("-");
	
	/**
	 * 名字
	 */
	private String name;
	
	/**
	 * 构造器
	 * @param key
	 */
	DataEnum(String key){
		this.name = key;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Matches the constant name such as YEAR or QUARTER, ignoring case, not the pattern held in
	 * name; returns null when nothing matches or name is null.
	 */
	public static DataEnum findEnumByName(String name){
		DataEnum[] dateEnums = DataEnum.values();
		DataEnum dt=null;
		for(DataEnum obj:dateEnums)
		{
			if(obj.name().equalsIgnoreCase(name))
			{
				dt=obj;
				break;
			}
		}
		return dt;
	}
}
