package com.rentedex.ctp.form.vo;

import java.io.Serializable;

/**
 * 查询条件中选定的日期范围。
 */
public class SelectedDateVo implements Serializable {

	private static final long serialVersionUID = 1L;


}
