/*
 * Three tracking modes, declared as no, all, part; their ordinals 0, 1, 2 follow that order.
 */
package com.rentedex.ctp.common.track.enums;

public enum TrackEnum {
	no, all, part;
}
