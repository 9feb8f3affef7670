/*
 * Form report authorization built on the shared report authorization base. Deleting and saving
 * reuse inherited helpers, while the user checks fall back to the current user when no user id is
 * given and then query ReportAuthDao. The DAO must be injected through its setter before those
 * checks run.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.auth.base.ReportAuthBaseManagerImpl;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.utils.ReportUtils;

import java.util.List;
import java.util.Map;

/**
 * 表单统计权限设置Manager接口的实现类
 */
public class FormAuthManagerImpl extends ReportAuthBaseManagerImpl implements FormAuthManager{

    private ReportAuthDao reportAuthDao;

    public void setReportAuthDao(ReportAuthDao reportAuthDao) {
        this.reportAuthDao = reportAuthDao;
    }

    @Override
    public void deleteFormAuth(List<String> results) throws BusinessException {
        // Each entry is split on the pipe character and only its first part is parsed as the auth
        // id, so "12|x" deletes auth 12; a non-numeric first part throws NumberFormatException and
        // ends the loop after earlier deletions.
        for(String authId : results ){
            String[] authIdSplit = authId.split("\\|");
            super.deleteAuth(Long.valueOf(authIdSplit[0]));
        }
    }

    @Override
    public void saveFormAuth(User user,Map params) throws BusinessException {

        // saveAuth has to run first because the ReportAuth it returns is handed to saveAuthInfo
        // together with the same params.
        ReportAuth reportAuth = super.saveAuth(params);
        super.saveAuthInfo(params, reportAuth);
    }

    @Override
    public boolean isFormAccess(long reportId) throws BusinessException {

        return super.isAccess(reportId);
    }

    @Override
    public boolean isFormAccess(long userId, long reportId) throws BusinessException {

        return super.isAccess(userId,reportId);
    }
    
    @Override
	public boolean checkFormReportAccess4New(Long userId, Long reportId) throws BusinessException {
		if(reportId==null)
			 return false;
		if(userId==null) {
			userId=AppContext.currentUserId();
		}
		// Access is granted when the DAO counts at least one auth row for this report matching the
		// user's domain list; a count of 0 gives false.
		List<String> orgs=ReportUtils.getDomainListByUserId(userId);
		long result=reportAuthDao.getFormreportAuthByUser(orgs, reportId);
		if(result>0){
			return true;
		}
		return false;
	}

	@Override
	public Boolean checkUserReportAuth(Long userId, Long reportId) throws BusinessException {		
		if(reportId==null)
			 return false;
		if(userId==null) {
			userId=AppContext.currentUserId();
		}		
		return reportAuthDao.checkAuthByReportIdAndUserId(userId, reportId);
	}

	@Override
	public List<Long> listAuthByReportIdAndUserId(Long userId) {
		if(userId==null) {
			userId=AppContext.currentUserId();
		}	
		return reportAuthDao.listAuthByReportIdAndUserId(userId);
	}
}
