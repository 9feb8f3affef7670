package com.rentedex.ctp.util;

/**
 * 按页码和每页条数分页（报表 REST 的穿透明细：page、size 由请求给出）
 */
public class FlipPageInfo extends FlipInfo {

	private static final long serialVersionUID = 1L;

	public FlipPageInfo(int page, int size) {
		super(page, size);
	}
}
