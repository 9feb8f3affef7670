/*
 * Hibernate data access for SignIn records, running its queries and updates through the DBAgent
 * helper.
 */
package com.rentedex.ctp.signin.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class SignInDaoImpl extends BaseHibernateDao<SignIn> implements SignInDao {
    private static final Log log = CtpLogFactory.getLog(SignInDaoImpl.class);
	
    public void insertConfig() {
		
	}

	/**
	 * Runs a parameterless projection that returns each row as a map, with sname exposed under the
	 * key lname; DBAgent.find fills the page into fi, and that same object is returned.
	 */
	public FlipInfo findSigninAll(FlipInfo fi, Map params) {
		StringBuffer hql = new StringBuffer();
		Map<String, Object> p = new HashMap<String, Object>();
		hql.insert(0,"select new map(sn.id as id,sn.sname as lname,sn.loginParam as loginParam," +
				     "sn.checkUrl as checkUrl,sn.targetUrl as targetUrl,sn.sort as sort," +
				     "sn.createtime as createTime) from SignIn sn");
		DBAgent.find(hql.toString(), p, fi);
		return fi;
	}
	
	public SignIn findSigninById(Long id) {
		return DBAgent.get(SignIn.class, id);
	}
	
	public void delSigninById(Long id) {
		SignIn delInfo = this.findSigninById(id);
		DBAgent.delete(delInfo);
	}

	public void modifySignin(SignIn param) {
		DBAgent.update(param);
	}
	
	/**
	 * Returns the first row whose sname equals name, or null when none matches; with duplicate
	 * names, which row comes first is up to the database since the query has no ordering.
	 */
	public SignIn findSigninByName(String name){
		Map<String,String> param=new HashMap<String,String>();
		String hql="from SignIn sn where sname = :ssoName";
		param.put("ssoName", name);
		List<SignIn> list=DBAgent.find(hql, param);
		if(list==null||list.size()==0){
			return null;
		}else{
			return list.get(0);
		}
	}
}
