package com.rentedex.ctp.organization.selectpeople.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.selectpeople.bo.SelectPeopleObject;
import java.util.Date;
import java.util.List;

/**
 * A custom panel of the people selector that gives its data as a list of key/name objects.
 */
public abstract class SelectPeoplePanel4Custom {

	public abstract String getType();

	public abstract String getName();

	public abstract Date getLastModifyTimestamp(Long memberId) throws BusinessException;

	public abstract List<SelectPeopleObject> getData(Long memberId, Long accountId, String extParameters) throws BusinessException;
}
