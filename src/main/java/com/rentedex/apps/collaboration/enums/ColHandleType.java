package com.rentedex.apps.collaboration.enums;

/**
 * How a member deals with a collaboration affair; the values belong to the collaboration module,
 * which is not part of this build.
 */
public enum ColHandleType {
}
