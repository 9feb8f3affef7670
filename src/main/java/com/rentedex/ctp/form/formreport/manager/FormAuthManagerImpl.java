/*
 * Checks and maintains form report permissions. Deletion, saving and the plain access checks go to
 * the inherited ReportAuthBaseManagerImpl methods, while the member checks query ReportAuthDao,
 * which must be injected through its setter first. In those member checks a null report id gives
 * false and a null member id means the current user.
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

public class FormAuthManagerImpl extends ReportAuthBaseManagerImpl implements FormAuthManager{
	private ReportAuthDao reportAuthDao;
	
	public void setReportAuthDao(ReportAuthDao reportAuthDao) {
		this.reportAuthDao = reportAuthDao;
	}

	@Override
	public void deleteFormAuth(List<String> authIdList) throws BusinessException {
		String[] authIdSplit;
		
		for(String authId : authIdList){
			authIdSplit = authId.split("\\|");
			super.deleteAuth(Long.valueOf(authIdSplit[0]));
		}
		
	}

	@Override
	public void saveFormAuth(User user, Map auth) throws BusinessException {
		ReportAuth reportAuth = super.saveAuth(auth);
		super.saveAuthInfo(auth, reportAuth);
		
	}

	@Override
	public boolean isFormAccess(long reportId) throws BusinessException {
		return super.isAccess(reportId);
	}

	@Override
	public boolean isFormAccess(long userId, long reportId) throws BusinessException {
		return super.isAccess(userId, reportId); 
	}
	
	@Override
	public boolean checkFormReportAccess4New(Long memberId,Long reportId) throws BusinessException {
	    if(reportId==null) {
	        return false;
	    }
	    if(memberId==null){
	        memberId = AppContext.currentUserId();
	    }
	    // The user's domain ids from ReportUtils are counted against the report's auth rows, and
	    // any count above zero grants access.
	    List<String> domainIdList = ReportUtils.getDomainListByUserId(memberId);
	    long roleCount = reportAuthDao.getFormreportAuthByUser(domainIdList,reportId);
	    if(roleCount>0){
	        return true;
	    }
		return false;
	}

	@Override
	public Boolean checkUserReportAuth(Long memberId, Long reportId) throws BusinessException {
		if(reportId==null){
        	return false;
        }
		if(memberId==null){
        	memberId = AppContext.currentUserId();
        }
		return reportAuthDao.checkAuthByReportIdAndUserId(memberId,reportId);
	}

    @Override
    public List<Long> listAuthByReportIdAndUserId(Long memberId){
        if(memberId==null){
            memberId = AppContext.currentUserId();
        }
        return reportAuthDao.listAuthByReportIdAndUserId(memberId);
    }

}
