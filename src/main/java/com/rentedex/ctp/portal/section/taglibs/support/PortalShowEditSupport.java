/*
 * JSP body tag base that keeps BodyTagSupport's behaviour unchanged, adding only a serial version
 * id.
 */
package com.rentedex.ctp.portal.section.taglibs.support;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class PortalShowEditSupport extends BodyTagSupport {

	private static final long serialVersionUID = -3391946489270262443L;

}
