/*
 * Plain holder of a long and a string, with public getters and package-private setters.
 */
package com.rentedex.ctp.form.test;

public class Test1 {

	protected long field1;
	protected String field2;

	public long getField1() {
		return field1;
	}

	public String getField2() {
		return field2;
	}

	void setField2(String field2) {
		this.field2 = field2;
	}

	void setField1(long field1) {
		this.field1 = field1;
	}
}
