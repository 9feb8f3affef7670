package com.rentedex.ctp.common.content.affair;

import java.io.Serializable;

/**
 * The conditions of a query of the affairs that a member sent (AffairManager.getAffairListBySender).
 * No caller sets any yet.
 */
public class AffairCondition implements Serializable {

	private static final long serialVersionUID = -4404271946911180525L;
}
