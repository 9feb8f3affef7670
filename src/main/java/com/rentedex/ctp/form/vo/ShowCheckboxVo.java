package com.rentedex.ctp.form.vo;

import java.io.Serializable;

/**
 * 查询条件中枚举字段的复选项。
 */
public class ShowCheckboxVo implements Serializable {

	private static final long serialVersionUID = 1L;


}
