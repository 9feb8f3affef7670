/*
 * Business layer for phrases, delegating storage to the injected CommonPhraseDao, which must be
 * set before use, and sometimes to DBAgent directly. Listing methods return clones whose content
 * is HTML-escaped by Strings.toHTMLescapeRN, so the loaded entities stay unchanged; if any copy
 * fails, the raw unescaped list is returned instead. Personal edits stamp the current user, login
 * account and type 0, and an existing phrase is updated only when the caller owns it.
 * saveCommonPharse seeds an account with copies of the virtual account's system phrases.
 */
package com.rentedex.ctp.common.phrase.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.phrase.dao.CommonPhraseDao;
import com.rentedex.ctp.common.phrase.enums.PhraseEnum;
import com.rentedex.ctp.common.phrase.po.CommonPhrase;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;

public class CommonPhraseManagerImpl implements CommonPhraseManager {

	private CommonPhraseDao cpdao;
	public void setCpdao(CommonPhraseDao cpdao){
		this.cpdao=cpdao;
	}

	@Override
    public void save(CommonPhrase c) throws BusinessException{
		cpdao.saveCommonPhrase(c);
	}
	
	public void update(CommonPhrase c) throws BusinessException {
		cpdao.updatephrase(c);
	}

	 public CommonPhrase get(Long id) throws BusinessException{
		 return cpdao.get(id);
	 }

	@SuppressWarnings("unchecked")
    public FlipInfo getAll(FlipInfo fi,Map params) throws BusinessException{
		// The DAO fills fi with the page, so its return value is not needed here.
		cpdao.getAll(fi,params);
		return fi;
	}

	/**
	 * Does nothing when no user is logged in; each copy gets a fresh id, the given accountId, the
	 * current user as member and type system (1), with create and update time set to now.
	 */
	public void saveCommonPharse(long accountId) throws BusinessException {
		 //复制系统常用语
        User user = AppContext.getCurrentUser();
        if (user == null) {
			return;
		}
        Long memberId = user.getId();
        try {
            DetachedCriteria criteria = DetachedCriteria.forClass(CommonPhrase.class)
                    .add(Expression.eq("accountId", V3xOrgEntity.VIRTUAL_ACCOUNT_ID))
                    .add(Expression.eq("type", PhraseEnum.system.ordinal()));
            List<CommonPhrase> phrasesList = DBAgent.findByCriteria(criteria);
            for (CommonPhrase phrase : phrasesList) {
                 CommonPhrase newPhrase = new CommonPhrase();
                 newPhrase.setIdIfNew();
                 newPhrase.setAccountId(accountId);
                 newPhrase.setContent(phrase.getContent());
                 newPhrase.setCreateDate(new Date());
                 newPhrase.setMemberId(memberId);
                 newPhrase.setType(PhraseEnum.system.ordinal());
                 newPhrase.setUpdateDate(new Date());
                 save(newPhrase);
            }
        } catch (Exception e) {
        	// Any failure, in the query or in a save, surfaces as BusinessException; copies saved
        	// before it are not removed by this method.
        	throw new BusinessException("复制常用语出错", e);
        }
    }
	public void deleteAll(String ids) throws BusinessException {
		cpdao.deleteAll(ids);
		
	}
	public List getAllPhrases() {
		User user = AppContext.getCurrentUser();
		Long userId = user.getId();
		Long accountId=user.getLoginAccount();
		List list = cpdao.findCommonPhraseById(userId ,accountId);
		List _list=new ArrayList();
		for(int i=0;i<list.size();i++){
			try {
				CommonPhrase cp = (CommonPhrase)list.get(i);
				// The id is set on the copy explicitly, and only the copy's content is escaped.
				CommonPhrase _cp = (CommonPhrase)cp.clone();
				_cp.setId(cp.getId());
				_cp.setContent(Strings.toHTMLescapeRN(_cp.getContent(),false));
				_list.add(_cp);
			}
			catch (Exception e) {
				// Returns the original list, so callers may receive unescaped content from the
				// loaded entities.
				return list;
			}	
        }
		return _list;
	}
	public List deletePersonPhrase(String id) {
		
		// A phrase that is not the caller's is left in place without error, and the current
		// personal list is returned either way.
		cpdao.deletePersonPhraseById(id);
			
		List findPersonalPhraseById = cpdao.findPersonalPhraseById();
		List _list=new ArrayList();
		for(int i=0;i<findPersonalPhraseById.size();i++){
			try {
				CommonPhrase cp = (CommonPhrase)findPersonalPhraseById.get(i);
				CommonPhrase _cp = (CommonPhrase)cp.clone();
				_cp.setId(cp.getId());
				_cp.setContent(Strings.toHTMLescapeRN(_cp.getContent(),false));
				_list.add(_cp);
			} 
			catch (Exception e) {
				return findPersonalPhraseById;
			}
        }
		return _list;
	}
	public List addorupdatePersonPhrase(CommonPhrase c) {
		User user = AppContext.getCurrentUser();
		c.setMemberId(user.getId());
		c.setAccountId(user.getLoginAccount());
		Date date = new Date();
		c.setUpdateDate(date);
		c.setType(0);
		if(!c.isNew()){
			//update
			Map pmap = new HashMap();
			pmap.put("id", c.getId());
			pmap.put("memberId", user.getId());
			List owned = DBAgent.find("select id from CommonPhrase where id = :id and memberId = :memberId", pmap);
			if(owned != null && !owned.isEmpty()){
				cpdao.updatephrase(c);
			}
		}else{
			//save
			c.setNewId();
			c.setCreateDate(date);
			cpdao.saveCommonPhrase(c);
		}
		List findPersonalPhraseById = cpdao.findPersonalPhraseById();
		List _findPersonalPhraseById=new ArrayList();
		for(int i=0;i<findPersonalPhraseById.size();i++){
			try {
				CommonPhrase cp = (CommonPhrase)findPersonalPhraseById.get(i);
				CommonPhrase _cp = (CommonPhrase)cp.clone();
				_cp.setId(cp.getId());
				_cp.setContent(Strings.toHTMLescapeRN(_cp.getContent(),false));
				_findPersonalPhraseById.add(_cp);
			} 
			catch (Exception e) {
				return findPersonalPhraseById;
			}
        }
		return _findPersonalPhraseById;
	}
	public List getPersonPhrases() {
		// Same escaping copy loop as getAllPhrases, over the current user's type-0 phrases.
		List findPersonalPhraseById = cpdao.findPersonalPhraseById();
		List _list=new ArrayList();
		for(int i=0;i<findPersonalPhraseById.size();i++){
			try {
				CommonPhrase cp = (CommonPhrase)findPersonalPhraseById.get(i);
				CommonPhrase _cp = (CommonPhrase)cp.clone();
				_cp.setId(cp.getId());
				_cp.setContent(Strings.toHTMLescapeRN(_cp.getContent(),false));
				_list.add(_cp);
			} 
			catch (Exception e) {
				return findPersonalPhraseById;
			}
        }
		return _list;
	}
	
}
