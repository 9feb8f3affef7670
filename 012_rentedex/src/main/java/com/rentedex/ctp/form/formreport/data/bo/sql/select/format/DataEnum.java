/*
 * Date units and a separator used when building SQL date expressions, each carrying a short
 * pattern string. findEnumByName matches the constant name ignoring case, so "month" finds MONTH
 * but "mm" returns null.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.format;

public enum DataEnum {
		YEAR("yyyy"),MONTH("mm"), DAY("dd"),QUARTER("quarter"),CONNECTOR("-");
		
		private String name;
		private DataEnum(String name){
			this.name = name;
		}
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		/**
		 *	根据传入的字符串，获取对应的枚举对象
		 * @param name
		 * @return
		 */
		public static DataEnum findEnumByName(String name){
			DataEnum[] dateEnums = DataEnum.values();
			DataEnum dt = null;
			for(DataEnum obj : dateEnums){
				if(obj.name().equalsIgnoreCase(name)){
					dt = obj;
					break;
				}
			}
			return dt;
		}
	}
