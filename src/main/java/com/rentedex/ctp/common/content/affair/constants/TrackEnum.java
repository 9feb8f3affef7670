package com.rentedex.ctp.common.content.affair.constants;

/**
 * Stored by ordinal: no=0, all=1, part=2. Reordering changes saved meanings.
 */
public enum TrackEnum {
	no,//不跟踪
	all,//跟踪所有
	part;//跟踪部分人
}
