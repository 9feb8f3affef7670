package com.rentedex.v3x.util;

/**
 * 旧包名下的日期工具：与 com.rentedex.ctp.util.Datetimes 相同。
 */
public class Datetimes extends com.rentedex.ctp.util.Datetimes {

	protected Datetimes() {
	}
}
