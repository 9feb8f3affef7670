package com.rentedex.v3x.peoplerelate.manager;

import java.util.List;

import com.rentedex.v3x.peoplerelate.domain.PeopleRelate;

/**
 * 关联人员。
 */
public interface PeopleRelateManager {

	/** 某人员的全部关联人员 */
	List<PeopleRelate> getPeopleRelatedList(Long memberId);
}
