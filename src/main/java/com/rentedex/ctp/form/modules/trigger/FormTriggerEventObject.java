/*
 * A trigger event with a form id and push time; exec yields the tasks to run.
 */
package com.rentedex.ctp.form.modules.trigger;

import java.util.Date;
import java.util.List;

public interface FormTriggerEventObject {

	boolean isInMemory();

	Date getPushTime();

	Long getFormId();

	List<? extends FormTriggerTaskObject> exec();

}
