/*
 * Records access grants as timestamps in one static map shared by every caller and answers later
 * checks against a 12-hour sliding window. isAccess returns true only after addAccessControl, or
 * addAccessCacheValue with a matching key, has stored an entry.
 */
package com.rentedex.v3x.common.security;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessControlBean {

	private static AccessControlBean instance = new AccessControlBean();

	private AccessControlBean() {
	}

	public static AccessControlBean getInstance() {
		return instance;
	}

	/**
	 * Keys are app key, subject id and user id joined by underscores. Values are the millisecond
	 * time of the last grant or successful check.
	 */
	private static Map<String, Long> cache = new ConcurrentHashMap<String, Long>();
	
	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms.
	 */
	private static final long Limit = 12 * 60 * 60 * 1000;

	public void addAccessControl(ApplicationCategoryEnum app, String subjectId,long currentUserId) {
		// A collaboration or form grant is written under both keys, so a check under either
		// category succeeds.
		if(ApplicationCategoryEnum.collaboration.equals(app) || ApplicationCategoryEnum.form.equals(app)){
			String key = ApplicationCategoryEnum.collaboration.key() + "_" + subjectId +"_"+currentUserId;
			cache.put(key, System.currentTimeMillis());
			
			String formKey = ApplicationCategoryEnum.form.key() + "_" + subjectId +"_"+currentUserId;
			cache.put(formKey, System.currentTimeMillis());
		}else{
			String key = app.key() + "_" + subjectId +"_"+currentUserId;
			cache.put(key, System.currentTimeMillis());
		}
	}

	public boolean isAccess(ApplicationCategoryEnum app, String subjectId,long currentUserId) {
		String key = app.key() + "_" + subjectId +"_"+currentUserId;
		Long value = cache.get(key);
		boolean isCanAccess = false;
		
		if (value != null && (System.currentTimeMillis() - value) < Limit) {
			isCanAccess = true;
			// A passing check restarts the window, so an entry used at least every 12 hours stays
			// valid.
			cache.put(key, System.currentTimeMillis());
		}

		return isCanAccess;
	}

	/**
	 * The key is stored as given and matches isAccess only if built in the same app_subject_user
	 * form.
	 */
	public void addAccessCacheValue(String key) {
		cache.put(key, System.currentTimeMillis());

	}
}
