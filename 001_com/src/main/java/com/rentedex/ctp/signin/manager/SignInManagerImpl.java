/*
 * Stores and looks up sign-in entries through an injected SignInDao, which setSignInDao must
 * supply before any other call. Inserts fill in defaults first; the other operations pass straight
 * to the DAO.
 */
package com.rentedex.ctp.signin.manager;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.signin.dao.SignInDao;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

public class SignInManagerImpl implements SignInManager {
    private static final Log log = CtpLogFactory.getLog(SignInManagerImpl.class);
	private SignInDao signInDao;
	
	public void setSignInDao(SignInDao signInDao) {
		this.signInDao = signInDao;
	}
	
	/**
	 * Mutates the caller's object: assigns a fresh id, replaces a null sname, checkUrl, loginParam
	 * or targetUrl with "invalid" and a null sort with 0, and stamps createtime with the current
	 * time before saving.
	 */
	public void insertSignin(SignIn params) {
		Date loginTime = new Date();
		params.setNewId();
		params.setSname(params.getSname()==null?"invalid":params.getSname());
		params.setCheckUrl(params.getCheckUrl()==null?"invalid":params.getCheckUrl());
		params.setLoginParam(params.getLoginParam()==null?"invalid":params.getLoginParam());
		params.setTargetUrl(params.getTargetUrl()==null?"invalid":params.getTargetUrl());
		params.setSort(params.getSort()==null?0:params.getSort());
		params.setCreatetime(loginTime);
     	signInDao.save(params);
	}

	public FlipInfo findAll(FlipInfo userFlipInfo, Map params) {
		signInDao.findSigninAll(userFlipInfo, params);
		return userFlipInfo;
	}
	
	public SignIn findSsoById(Long id) {
		// A null id returns null without reaching the DAO.
		if(id != null) {
			return signInDao.findSigninById(id);
		}
		return null;
	}
	
	public void delSsoById(Long id) {
		signInDao.delete(id);
	}
	
	public void modifySso(SignIn params) {
		signInDao.modifySignin(params);
	}

	public SignIn findSsoByName(String name) {
		SignIn params=signInDao.findSigninByName(name);
		return params;
	}

}
