/*
 * Reads and changes phrase rows through DBAgent, scoping queries by the current user from
 * AppContext. Both delete paths first check with isOwnedBy that a row's memberId is the caller's
 * id, and delete only those rows, through transient entities that carry just id and memberId. List
 * queries return either system phrases (type 1) of an account or personal phrases (type 0) of a
 * member, ordered by update time.
 */
package com.rentedex.ctp.common.phrase.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.phrase.po.CommonPhrase;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonPhraseDaoImpl implements CommonPhraseDao{

	public void saveCommonPhrase(CommonPhrase c){
		DBAgent.save(c);
	}
	@SuppressWarnings("unchecked")
    public FlipInfo getAll(FlipInfo fi,Map params){
		// Missing type and accountId are written into the caller's own map, so it holds these
		// defaults afterwards; DBAgent pages the results into fi.
		String hql=" from CommonPhrase where type= :type and accountId= :accountId order by updateDate asc";
		if (null == params.get("type")) {
			params.put("type", 1);
		}
		if (null == params.get("accountId")) {
			params.put("accountId", AppContext.getCurrentUser().getLoginAccount());
		}
		DBAgent.find(hql, params, fi);
		return fi;
	}
	public void deleteAll(String ids){
		User currentUser = AppContext.getCurrentUser();
		// ids are separated by '*'
		String[] phraseId= ids.split("[*]");
		List<CommonPhrase> list = new ArrayList<CommonPhrase>();
		for(int i=0;i<phraseId.length;i++){
			// A non-numeric or empty piece throws NumberFormatException before any row is deleted,
			// since deletion runs only after the loop; "12*34" yields ids 12 and 34.
			Long phrase = Long.valueOf(phraseId[i]);
			if(!isOwnedBy(phrase, currentUser.getId())){
				continue;
			}
			CommonPhrase c = new CommonPhrase();
			c.setMemberId(currentUser.getId());
			c.setId(phrase);
			list.add(c);
		}
		// DBAgent is not called at all when no listed id belongs to the caller.
		if(!list.isEmpty()){
			DBAgent.deleteAll(list);
		}
	}

	private boolean isOwnedBy(Long id, Long memberId) {
		Map pmap=new HashMap();
		pmap.put("id", id);
		pmap.put("memberId", memberId);
		List owned = DBAgent.find("select id from CommonPhrase where id = :id and memberId = :memberId", pmap);
		return owned != null && !owned.isEmpty();
	}

	public void updatephrase(CommonPhrase c) {
		DBAgent.update(c);
	}

	public List findCommonPhraseById(Long userId, Long accountId) {
		Map pmap=new HashMap();
		pmap.put("accountId",accountId);
		pmap.put("memberId",userId);
		pmap.put("type", 1);
		// A row of the member matches whatever its type, so type-1 copies owned by the user appear
		// beside the account's system phrases.
		String hql=" from CommonPhrase where  memberId = :memberId or (type = :type and accountId= :accountId) order by updateDate desc";
		return DBAgent.find(hql, pmap);
	}
	public void deletePersonPhraseById(String id) {
		User currentUser = AppContext.getCurrentUser();
		Long phraseId = Long.valueOf(id);
		if(!isOwnedBy(phraseId, currentUser.getId())){
			return;
		}
		CommonPhrase c = new CommonPhrase();
		c.setMemberId(currentUser.getId());
		c.setId(phraseId);
		DBAgent.delete(c);
	}
	public List findPersonalPhraseById() {
		User currentUser = AppContext.getCurrentUser();
		Map pmap=new HashMap();
		pmap.put("memberId", currentUser.getId());
		pmap.put("type", 0);
		String hql=" from CommonPhrase where  memberId = :memberId and type = :type order by updateDate desc";
		return DBAgent.find(hql, pmap);
	}
	public CommonPhrase get(Long id){
		return DBAgent.get(CommonPhrase.class, id);
	}
}
