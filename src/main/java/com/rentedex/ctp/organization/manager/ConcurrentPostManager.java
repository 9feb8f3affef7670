package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import java.util.HashMap;
import java.util.Map;

/**
 * Concurrent posts: members of one account holding a post in another. Spring bean: concurrentPostManager.
 */
public interface ConcurrentPostManager {

	void createOne(Map data) throws BusinessException;

	void delConPosts(Long[] ids) throws BusinessException;

	FlipInfo list4Manager(FlipInfo flipInfo, Map params) throws BusinessException;

	FlipInfo list4in(FlipInfo flipInfo, Map params) throws BusinessException;

	FlipInfo list4out(FlipInfo flipInfo, Map params) throws BusinessException;

	void updateOne(Map data) throws BusinessException;

	HashMap viewOne(Long id) throws BusinessException;

}
