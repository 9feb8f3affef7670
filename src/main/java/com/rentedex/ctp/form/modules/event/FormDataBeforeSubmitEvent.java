/*
 * An Event subclass, raised with a source object, for the moment before form data is submitted.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.event.Event;

/**
 * 数据提交前事件
 *
 */
public class FormDataBeforeSubmitEvent extends Event {

	private static final long serialVersionUID = 3094340047348255746L;

	public FormDataBeforeSubmitEvent(Object source) {
        super(source);
    }

}
