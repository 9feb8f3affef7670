package com.rentedex.ctp.common.affair.enums;

/**
 * Keys of the extra properties that an affair carries (its extProps map), by module.
 */
public enum AffairExtPropEnums {
	/** The document number of an official document. */
	edoc_edocMark,
	/** The unit that sent an official document. */
	edoc_sendUnit,
	/** Whether a meeting is held by video conference. */
	meeting_videoConf
}
