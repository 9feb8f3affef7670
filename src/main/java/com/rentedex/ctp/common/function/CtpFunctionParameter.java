package com.rentedex.ctp.common.function;

import com.rentedex.ctp.util.annotation.FunctionParam;

/**
 * 公式函数的一个参数：名字（param1、param2…）、类型和 @FunctionParam 的说明。
 */
public class CtpFunctionParameter {
	private String name;
	private String fileType;
	private String description;

	public CtpFunctionParameter() {
	}

	public CtpFunctionParameter(FunctionParam param) {
		this.description = param.value();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 参数的类型（Class.toString 的形式） */
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDescription() {
		return description;
	}
}
