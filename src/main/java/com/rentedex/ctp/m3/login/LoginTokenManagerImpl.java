/*
 * Keeps single sign-on login tokens in two caches that mirror a database table. tokenCache maps an
 * encoded token id to its LTokenVO, and loginNameCache maps a login name to that encoded id.
 * Callers pass raw ids, and each lookup encodes them with LtokenEncodeUtile to match the keys.
 * initialize loads every stored row into both caches. save, refresh, updateLtoken and the delete
 * paths then keep the caches and table in step, and expired cache entries are dropped only when
 * get reads them.
 */
package com.rentedex.ctp.m3.login;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.login.LoginToken;
import com.rentedex.ctp.login.LoginTokenManager;
import com.rentedex.ctp.m3.login.dao.LoginTokenDao;
import com.rentedex.ctp.m3.login.po.LoginTokenPO;
import com.rentedex.ctp.m3.login.utile.LtokenEncodeUtile;
import com.rentedex.ctp.m3.login.vo.LTokenVO;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 单点登录认证方式
 */
@ProcessInDataSource(name=DataSourceName.BASE)
public class LoginTokenManagerImpl  extends AbstractSystemInitializer implements LoginTokenManager {

	private static final Log logger = LogFactory.getLog(LoginTokenManagerImpl.class);

	private CacheMap<String, LTokenVO>  tokenCache=CacheFactory.getInstance(LoginTokenManager.class).createMap("LoginTokens", null);
	private CacheMap<String,String>  loginNameCache=CacheFactory.getInstance(LoginTokenManager.class).createMap("LoginName2LoginToken", null);
	
	private LoginTokenDao loginTokenDao;
	public void initialize() {
		//初始化加载LoginToken认证信息
		List<LoginTokenPO> listTokenPo = getLoginTokenDao().selectAll();
		if(listTokenPo != null){
			// If the table holds several rows for one login name, the last row read wins in
			// loginNameCache while every row's token stays in tokenCache.
			for(LoginTokenPO loginTokenPO:listTokenPo){
				LTokenVO loginTokenVO = new LTokenVO(loginTokenPO);
				
				tokenCache.put(loginTokenPO.getLtoken(), loginTokenVO);
				loginNameCache.put(loginTokenPO.getLoginName(), loginTokenPO.getLtoken());
			}
		}
		logger.info("初始化token认证管理类。");
	}
	
	 /**
	 * 保存LoginToken（credentials）
	 */
	public LoginToken save(LoginToken token) {
		String tokenId = token.getId();
		// Only the encoded form is stored; the caller's token keeps its raw id, which is what
		// later calls pass to get and refresh.
		tokenId = LtokenEncodeUtile.encodePassWord(tokenId);//加密
		LTokenVO loginTokenVO=new LTokenVO();
		loginTokenVO.setlToken(tokenId);
		loginTokenVO.setLoginName(token.getLoginName());
		loginTokenVO.setLoginAccount(token.getLoginAccount());
		loginTokenVO.setUserAgentFrom(token.getUserAgentFrom());
		loginTokenVO.setExpired(token.getExpired());
		
		// Example: if user a holds token X and token Y is saved, X is dropped from tokenCache and
		// a is pointed at Y. Below, the table row for a is deleted before Y's row is inserted, so
		// each store keeps one token for a.
		String tTokenID=loginNameCache.get(token.getLoginName());
		if(Strings.isNotBlank(tTokenID)){
			tokenCache.remove(tTokenID);
		}
		tokenCache.put(tokenId, loginTokenVO);
		loginNameCache.put(token.getLoginName(), tokenId);
		
		LoginTokenPO loginTokenPO=new LoginTokenPO(loginTokenVO);
		//保持新同步一份到数据中
		getLoginTokenDao().deleteByLoginName(token.getLoginName());
		getLoginTokenDao().save(loginTokenPO);
		
		return token;
	}

	/**
	 * Rotates a token by removing the old entry from both caches and the table, then building and
	 * saving a new LoginToken for the same login name, user agent source and account. It gives
	 * null for a blank or unknown id, and expiry is not checked here.
	 */
	public LoginToken refresh(String tokenId) throws BusinessException {
		if(Strings.isBlank(tokenId)){
			return null;
		}
		
		String eTokenID = LtokenEncodeUtile.encodePassWord(tokenId);
		LTokenVO lTokenVO=tokenCache.get(eTokenID);
		if(lTokenVO==null){
			return null;
		}
		
		deleteToken(eTokenID);
		//重新创建并保存
		LoginToken newToken = new LoginToken(lTokenVO.getLoginName());
		newToken.setUserAgentFrom(lTokenVO.getUserAgentFrom());
		newToken.setLoginAccount(lTokenVO.getLoginAccount());
        save(newToken);
        return newToken;
	}

	/**
	 * 当切换单位时，需要更新数据库与缓存中LTOKEN对应的登录的单位ID
	 */
	public boolean updateLtoken(LoginToken loginToken) throws BusinessException {
		// Returns false for a null, blank or unknown token or an unchanged account; only a real
		// account change rewrites the cache and table.
		if(loginToken == null){
			return false;
		}
		String tokenId = loginToken.getId();
		if(Strings.isBlank(tokenId)){
			return false;
		}
		tokenId = LtokenEncodeUtile.encodePassWord(tokenId);
		LTokenVO lTokenVO=tokenCache.get(tokenId);
		if(lTokenVO==null){
			return false;
		}
		if(lTokenVO.getLoginAccount().equals(loginToken.getLoginAccount())){
			//如果切换单位，原始账号所在单位与要切换的单位相同，则不需要修改
			return false;
		}
		//更新缓存中的登录账号所在单位
		lTokenVO.setLoginAccount(loginToken.getLoginAccount());
		//更新数据库
		LoginTokenPO loginTokenPO = new LoginTokenPO(lTokenVO);
		// The row is replaced rather than updated: the old one is deleted by login name and a new
		// row, with a new id from LoginTokenPO's constructor, is inserted.
		getLoginTokenDao().deleteByLoginName(lTokenVO.getLoginName());
		getLoginTokenDao().save(loginTokenPO);
		tokenCache.put(tokenId, lTokenVO);
		
		
		return true;
	}
	/**
	 * 刷新token
	 */
	public LoginToken refresh(LoginToken token) throws BusinessException {
		if(token==null||Strings.isBlank(token.getId())){
			return null;
		}
		
	    return refresh(token.getId());
	}

	public LoginToken get(String tokenId) {
		if (Strings.isBlank(tokenId)) {
			return null;
		}
		
		String eTokenId = LtokenEncodeUtile.encodePassWord(tokenId);
		LTokenVO tokenVO = tokenCache.get(eTokenId);
		if (tokenVO != null) {
			// Example: with expired 1000 and now 1500, 1000 < 1500, so the token is removed from
			// both caches and the table and null is returned; the result carries the caller's raw
			// id.
			if (tokenVO.getExpired() < System.currentTimeMillis()) {
				deleteToken(eTokenId);
				
				return null;
			}
			return getLoginToken(tokenId, tokenVO);
		}
		return null;
	}

	/**
	 * 定时器定时删除过期的ltoken
	 */
	public void clean() throws BusinessException {
		logger.info("Clear expired  LoginToken!");
		// Only the table is purged; cache entries past their expiry stay until get reads them or
		// they are deleted.
		int count=getLoginTokenDao().clearExpiredToken();
		if(count>0){
			logger.info("Clear expired " + count + " LoginToken!");
		}
	}
	
	/**
	 * Unlike get, this makes no expiry check, and the returned token's id is the encoded key read
	 * from loginNameCache.
	 */
	public LoginToken getByLoginName(String loginName) {
		String tokenId = loginNameCache.get(loginName);
		if (tokenId == null) {
			return null;
		}
		
		LTokenVO tokenVO = tokenCache.get(tokenId);
		if (tokenVO != null) {
			return getLoginToken(tokenId, tokenVO);
		}
		return null;
	}

	public void deleteByLoginName(String loginName) {
		String tokenId = loginNameCache.get(loginName);
		if (Strings.isBlank(tokenId)) {
			return;
		}
		
		deleteToken(tokenId);
	}
	
	/**
	 * Does nothing unless the encoded token is in tokenCache; otherwise removes it, its login name
	 * mapping and every table row for that login name.
	 */
	private  void deleteToken(String lToken){
		LTokenVO lTokenVO=tokenCache.get(lToken);
		if(lTokenVO!=null){
			tokenCache.remove(lToken);
			loginNameCache.remove(lTokenVO.getLoginName());
			
			getLoginTokenDao().deleteByLoginName(lTokenVO.getLoginName());
		}
	}
	
	/**
	 * 转换
	 * @param lToken
	 * @param lTokenVO
	 * @return
	 */
	private LoginToken getLoginToken(String lToken,LTokenVO lTokenVO){
		LoginToken loginToken=new LoginToken();
		loginToken.setId(lToken);
		loginToken.setLoginName(lTokenVO.getLoginName());
		loginToken.setLoginAccount(lTokenVO.getLoginAccount());
		loginToken.setUserAgentFrom(lTokenVO.getUserAgentFrom());
		loginToken.setExpired(lTokenVO.getExpired());
		return loginToken;
	}
	/**
	 * Looks up the loginTokenDao bean on first use if none was injected through the setter.
	 */
	public LoginTokenDao getLoginTokenDao() {
		if(loginTokenDao==null){
		    loginTokenDao= (LoginTokenDao)AppContext.getBean("loginTokenDao");
		}
		return loginTokenDao;
	}

	public void setLoginTokenDao(LoginTokenDao loginTokenDao) {
		this.loginTokenDao = loginTokenDao;
	}

}
