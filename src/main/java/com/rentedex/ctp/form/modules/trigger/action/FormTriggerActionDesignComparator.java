/*
 * Orders trigger action designs by ascending getSort value, sharing one comparator instance.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;

import java.util.Comparator;

public class FormTriggerActionDesignComparator implements Comparator<FormTriggerActionDesignInterface> {

	@Override
	public int compare(FormTriggerActionDesignInterface o1, FormTriggerActionDesignInterface o2) {
		return o1.getSort().compareTo(o2.getSort());
	}

	private FormTriggerActionDesignComparator() {
	}

	private static FormTriggerActionDesignComparator comparator = null;

	/**
	 * The instance is created on the first call and then reused.
	 */
	public static FormTriggerActionDesignComparator getInstance() {
		if (comparator == null) {
			comparator = new FormTriggerActionDesignComparator();
		}
		return comparator;
	}
}
