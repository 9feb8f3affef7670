/*
 * Enumerates permission operation categories, each with a fixed integer key. The key is also the
 * string value. getText looks up a localized label, and getEnumByKey maps a stored key back to its
 * constant.
 */
package com.rentedex.ctp.common.permission.enums;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public enum PermissionOperationCategoryEnmus implements EnumsCode {

	processModify(0,"流程调整类"),
	application(1,"应用类"),
	submit(2,"提交类"),
	opinionReply(3,"意见回复类"),
	other(4,"其它"),
	custom(5,"自定义"),
	
	portal(6,"应用磁贴"),
	label(7,"区块描述"),
	;
	
	private PermissionOperationCategoryEnmus(int key,String textString) {
		this.key=key;
		this.textString=textString;
	}

	private int key;
	private String textString;
	
	public int getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return String.valueOf(key);
	}

	@Override
	public String getText() {
		// For keys 0 to 5 the constant's name is appended to the resource prefix, so submit (key
		// 2) looks up "permission.operation.category.submit". portal (6) and label (7) fall to the
		// last branch and return their key, "6" or "7", as text.
		if(this.key==0){
			return ResourceUtil.getString("permission.operation.category."+processModify);
		}else if(this.key==1){
			return ResourceUtil.getString("permission.operation.category."+application);
		}else if(this.key==2){
			return ResourceUtil.getString("permission.operation.category."+submit);
		}else if(this.key==3){
			return ResourceUtil.getString("permission.operation.category."+opinionReply);	
		}else if(this.key==4){
			return ResourceUtil.getString("permission.operation.category."+other);
		}else if(this.key==5){
			return ResourceUtil.getString("permission.operation.category."+custom);
		}else {
			return this.getValue();
		}
	}

	public static PermissionOperationCategoryEnmus getEnumByKey(int key){
		for (PermissionOperationCategoryEnmus e : PermissionOperationCategoryEnmus.values()) {
			if(e.getKey()==key){
				return e;
			}
		}
		// A key with no constant, such as 8 or -1, ends in an exception rather than a null result.
		throw new IllegalArgumentException("未定义的枚举类型!key="+key);
	}
}
