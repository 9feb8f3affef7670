/*
 * Reads and writes SignIn records through the DBAgent helper: a paged listing that turns each
 * record into a map, lookups by id and by name, update and delete. Delete first loads the record
 * by id and then hands that entity to DBAgent. insertConfig has an empty body.
 */
package com.rentedex.ctp.signin.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignInDaoImpl extends BaseHibernateDao<SignIn> implements
	SignInDao {

    private static final Log log = LogFactory.getLog(SignInDaoImpl.class);

    /**
     * 返回所有的插入信息
     * @param fi
     * @param params
     * @return
     */
    @SuppressWarnings("unchecked")
    public FlipInfo findSigninAll(FlipInfo fi, Map params) {
    	StringBuffer hql = new StringBuffer();
		Map<String, Object> p = new HashMap<String, Object>();
		// Each row comes back as a map with keys id, lname (taken from sname), loginParam,
		// checkUrl, targetUrl, sort and createTime. The query has no filter and no ordering, so
		// the parameter map stays empty.
		hql.append(
				"select new map(sn.id as id,sn.sname as lname,sn.loginParam as loginParam,sn.checkUrl as checkUrl,sn.targetUrl as targetUrl,sn.sort as sort,sn.createtime as createTime) from SignIn sn")
				.insert(0, "");
		// DBAgent.find writes the page of rows into fi, and that same object is returned.
		DBAgent.find(hql.toString(), p, fi);
		return fi;
    }

    @Override
    public void insertConfig() {
    }

    /**
     * 通过id查找插入的信息
     * @param id
     * @return
     */
    public SignIn findSigninById(Long id) {
	return (SignIn) DBAgent.get(SignIn.class, id);

    }
    /**
     * 通过id删除插入的信息
     * @param id
     */
    public void delSigninById(Long id) {

	SignIn delInfo = findSigninById(id);
	DBAgent.delete(delInfo);

    }
    /**
     * 修改
     * @param param
     */
    public void modifySignin(SignIn param) {

        DBAgent.update(param);

    }
    
    /**
     * 通过名称查找数据
     * @param name
     * @return
     */
    public SignIn findSigninByName(String name) {
	Map<String, String> param = new HashMap<String, String>();
	String hql = "from SignIn sn where sname = :ssoName";
	param.put("ssoName", name);
	@SuppressWarnings("unchecked")
	List<SignIn> list = DBAgent.find(hql, param);
	// No match gives null, not an empty result. If several records share the name, only the first
	// one in the list is returned.
	if (list==null||list.size()==0){
		return null;
	}else{
	return list.get(0);
	}
    }


}
