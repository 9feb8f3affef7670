/*
 * Receives a FormListManager by setter injection and keeps it in a private field.
 */
package com.rentedex.ctp.form.listen;

import com.rentedex.ctp.form.modules.formlist.FormListManager;

public class ShelfEventListener {
	private FormListManager formListManager;

	public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }
}
