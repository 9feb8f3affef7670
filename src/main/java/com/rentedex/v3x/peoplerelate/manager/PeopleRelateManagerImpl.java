package com.rentedex.v3x.peoplerelate.manager;

import java.util.Collections;
import java.util.List;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.v3x.peoplerelate.domain.PeopleRelate;

public class PeopleRelateManagerImpl implements PeopleRelateManager {

	@SuppressWarnings("unchecked")
	@Override
	public List<PeopleRelate> getPeopleRelatedList(Long memberId) {
		return DBAgent.find("from PeopleRelate where memberId = :memberId order by relateType, id",
				Collections.singletonMap("memberId", memberId));
	}
}
