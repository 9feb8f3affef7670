/*
 * Tag class that adds nothing of its own and takes all its behaviour from PortalShowEditSupport.
 */
package com.rentedex.ctp.portal.section.taglibs;

import com.rentedex.ctp.portal.section.taglibs.support.PortalShowEditSupport;

public class PortalShowEditTag extends PortalShowEditSupport {

	private static final long serialVersionUID = -5532367656849784784L;

}
