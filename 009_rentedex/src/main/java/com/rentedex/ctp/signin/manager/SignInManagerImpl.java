/*
 * Manages SignIn records by passing calls to an injected SignInDao, with the class annotation
 * routing its work to the BASE data source. Only insertSignin adds logic of its own: it assigns a
 * new id, fills null fields with defaults and sets the creation time before saving. setSignInDao
 * must run before any other method, because each of them uses the field.
 */
package com.rentedex.ctp.signin.manager;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.signin.dao.SignInDao;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 统一的登录认证管理类，提供新增、修改、删除和查询
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class SignInManagerImpl implements SignInManager {

    private static final Log log = CtpLogFactory.getLog(SignInManagerImpl.class);

    /**
     * sso参数信息
     */
    private SignInDao signInDao;

    public void setSignInDao(SignInDao signInDao) {
        this.signInDao = signInDao;
    }

    /**
     * The caller's object is changed in place, so afterwards params holds its new id, defaults and
     * time. For example, a SignIn with only sname set is saved with checkUrl, loginParam and
     * targetUrl all "invalid" and sort 0.
     */
    public void insertSignin(SignIn params) {
        Date loginTime = new Date();
        params.setNewId();
        params.setSname(params.getSname() == null ? "invalid" : params.getSname());
        params.setCheckUrl(params.getCheckUrl() == null ? "invalid" : params.getCheckUrl());
        params.setLoginParam(params.getLoginParam() == null ? "invalid" : params.getLoginParam());
        params.setTargetUrl(params.getTargetUrl() == null ? "invalid" : params.getTargetUrl());
        params.setSort(params.getSort() == null ? 0 : params.getSort());
        params.setCreatetime(loginTime);
        signInDao.save(params);
    }

    /**
     * The DAO fills the FlipInfo it is given, and that same object is returned.
     */
    public FlipInfo findAll(FlipInfo userFlipInfo, Map params) {
        signInDao.findSigninAll(userFlipInfo, params);
        return userFlipInfo;
    }

    public SignIn findSsoById(Long id) {
        // A null id returns null without calling the DAO.
        if (id != null) {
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
        SignIn params = signInDao.findSigninByName(name);
        return params;
    }

}
