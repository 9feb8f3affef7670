/*
 * DAO contract for SignIn records on top of CTPBaseHibernateDao: paged listing into a FlipInfo,
 * lookups by id and by name, delete by id, update and insertConfig.
 */
package com.rentedex.ctp.signin.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

public interface SignInDao extends CTPBaseHibernateDao<SignIn> {

    public void insertConfig();

    public FlipInfo findSigninAll(FlipInfo fi, Map params);

    public SignIn findSigninById(Long id);

    public SignIn findSigninByName(String name);

    public void delSigninById(Long id);

    public void modifySignin(SignIn param);

}
