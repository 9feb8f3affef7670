package com.rentedex.ctp.organization.selectpeople.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.Date;

/**
 * A panel of the people selector: an own list of entities, rendered as JSON for a member.
 */
public abstract class AbstractSelectPeoplePanel {

	public abstract String getType();

	public abstract Date getLastModifyTimestamp(Long accountId) throws BusinessException;

	public abstract String getJsonString(long memberId, long accountId, String extParameters) throws BusinessException;
}
