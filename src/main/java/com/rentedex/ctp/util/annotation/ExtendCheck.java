package com.rentedex.ctp.util.annotation;

import javax.servlet.http.HttpServletRequest;

import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * An extra access check named by getName (e.g. "SpaceManager": is the user a manager of the
 * requested space).
 */
public interface ExtendCheck {

	String getName();

	boolean check(HttpServletRequest request, User user);
}
