/*
 * Service layer for SignIn records that forwards calls to SignInDao and adds defaults on insert.
 * getInstance lazily creates a static instance, but signInDao is set only through setSignInDao.
 * Every DAO call fails until that setter has run.
 */
package com.rentedex.ctp.signin.manager;

import com.rentedex.ctp.signin.dao.SignInDao;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class SignInManagerImpl implements SignInManager {
    private static final Logger log = Logger
	    .getLogger(SignInManagerImpl.class);
    private static SignInManagerImpl instance = null;


    private SignInDao signInDao;

    public static SignInManagerImpl getInstance() {
	if (instance == null) {
	    instance = new SignInManagerImpl();
	}
	return instance;
    }
    private SignInManagerImpl() {
    }

    public void setSignInDao(SignInDao singleSignOnDao) {
	this.signInDao = singleSignOnDao;
    }

    /* (non-Javadoc)
	 * @see com.rentedex.ctp.signin.manager.SignInManager#insertSignin(com.rentedex.ctp.signin.po.SignIn)
	 */
    @Override
	public void insertSignin(SignIn params) {
    	Date loginTime = new Date();
		// setNewId is called on every insert, so an id already set on the argument is replaced.
		params.setNewId();
		// Any null text field becomes the literal "invalid", and a null sort becomes 0; empty
		// strings are kept. Example: a null name with a sort of null is saved with sname "invalid"
		// and sort 0.
		params.setSname(params.getSname() == null ? "invalid" : params
				.getSname());
		params.setCheckUrl(params.getCheckUrl() == null ? "invalid" : params
				.getCheckUrl());
		params.setLoginParam(params.getLoginParam() == null ? "invalid"
				: params.getLoginParam());
		params.setTargetUrl(params.getTargetUrl() == null ? "invalid" : params
				.getTargetUrl());
		params
				.setSort(params.getSort() == null ? 0 : params.getSort()
						.intValue());
		// The creation time is the moment this call runs, and it overwrites any value set by the
		// caller.
		params.setCreatetime(loginTime);
		signInDao.save(params);
    }
  
    /* (non-Javadoc)
	 * @see com.rentedex.ctp.signin.manager.SignInManager#findAll(com.rentedex.ctp.util.FlipInfo, java.util.Map)
	 */
    @Override
	public FlipInfo findAll(FlipInfo fi, Map params){
        signInDao.findSigninAll(fi, params);
        return fi;
    }
    /* (non-Javadoc)
	 * @see com.rentedex.ctp.signin.manager.SignInManager#findSsoById(java.lang.Long)
	 */
    @Override
	public SignIn findSsoById(Long id) {
	   // A null id returns null without reaching the DAO.
	   if(id != null){
	       return  signInDao.findSigninById(id);
	   }
	   return null;
    }
    /* (non-Javadoc)
	 * @see com.rentedex.ctp.signin.manager.SignInManager#delSsoById(java.lang.Long)
	 */
    @Override
	public void delSsoById(Long id) {
	// Uses the inherited delete with the id, not the DAO's delSigninById, which loads the entity
	// first.
	signInDao.delete(id);
    }
    /* (non-Javadoc)
	 * @see com.rentedex.ctp.signin.manager.SignInManager#modifySso(com.rentedex.ctp.signin.po.SignIn)
	 */
    @Override
	public void modifySso(SignIn params) {
    	signInDao.modifySignin(params);
    }


    @Override
    public SignIn findSsoByName(String name) {

    	// Returns null when no record has this name.
    	return signInDao.findSigninByName(name);

      }



}
