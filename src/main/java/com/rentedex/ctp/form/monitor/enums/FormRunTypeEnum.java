/*
 * Lists the kinds of form run that the monitor tracks. Each constant carries an int key and a
 * display name, and getEnumByKey maps a stored key back to its constant.
 */
package com.rentedex.ctp.form.monitor.enums;

import com.rentedex.ctp.common.code.KeyEnum;

public enum FormRunTypeEnum implements KeyEnum{

    //表单保存
    SAVE(0,"表单保存"),

    //表单新建
    NEW(1,"表单新建"),

    //删除
    DELETE(2,"删除"),

    //触发
    TRGGER(3,"触发"),

    //查询
    QUERY(4,"查询"),

    //统计
    REPORT(5,"统计"),

    //打开表单
    OPEN(6,"打开表单"),

    //无分类
    NO_CATEGORY(7,"无分类"),

    //无应用
    NO_BUSINESS(8,"无应用"),

    //批量修改
    BatchUpdate(9,"批量修改"),

    //批量刷新
    BatchRefresh(10,"批量刷新"),

    //excel导入
    EXECEL_IMPORT(11,"excel导入"),

    //excel导出
    EXECEL_EXPORT(12,"excel导出");

	/**
	 * Each enum constant is a single shared instance. Calling setKey or setName changes the value
	 * every caller sees, and getEnumByKey then matches on the new key.
	 */
	public void setKey(int key) {
        this.key = key;
    }

    private int key;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose key equals the
     * argument. For example, 9 gives BatchUpdate, while 13 or -1 give null, so callers must handle
     * null.
     */
    public static FormRunTypeEnum getEnumByKey(int key){
        for (FormRunTypeEnum e : FormRunTypeEnum.values()) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;

    }

    public int getKey(){
        return this.key;
}
    private FormRunTypeEnum(int key,	String name) {
		this.key = key;
		this.name = name;
	}

}
