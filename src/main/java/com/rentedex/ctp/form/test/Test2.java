/*
 * Wraps a Test1 and forwards the package-private setters to it.
 */
package com.rentedex.ctp.form.test;

public class Test2 {

	private Test1 t1;

	public Test2(Test1 t1) {
		this.t1 = t1;
	}

	void setField1(long field1) {
		t1.setField1(field1);
	}

	void setField2(String field2) {
		t1.setField2(field2);
	}
}
