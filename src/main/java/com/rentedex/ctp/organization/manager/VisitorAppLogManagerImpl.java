/*
 * Lists operation-log entries of visitor users for a date range and turns them into display rows.
 * visitorAppLog delegates to queryVisitorAppLog, which fills in missing dates and fetches the
 * logs, then either pages them in memory into the given FlipInfo or wraps them all in a new one.
 * getAllWebAppLog converts entries to rows, reading account short names once per call. It also
 * caches each member's display name so that repeated members are looked up only once.
 */
package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.AppLogConstants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.applog.AppLog;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.system.util.WebAppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 访问者操作日志实现类
 * 
 */
public class VisitorAppLogManagerImpl implements VisitorAppLogManager {
    private static final Log log = LogFactory.getLog(VisitorAppLogManagerImpl.class);

    private OrgManager orgManager;
    private AppLogManager appLogManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }
	@Override
	public FlipInfo visitorAppLog(FlipInfo flipInfo, Map params)
			throws Exception {
		flipInfo = this.queryVisitorAppLog(flipInfo, params);
		return flipInfo;
	}
	/**
	 * 查询操作日志
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public FlipInfo queryVisitorAppLog(FlipInfo flipInfo,Map params)throws Exception{
		// String.valueOf turns a missing key into the text "null", which is why the blank checks
		// also compare against "null".
		String beginDate = String.valueOf(params.get("fromDatetime"));
		String endDate = String.valueOf(params.get("endDatetime"));
		Date begin = null;
		if(Strings.isBlank(beginDate) || beginDate == null || "null".equals(beginDate)){
			// With no start date the range begins at the first day of the current month.
			begin = Datetimes.getFirstDayInMonth(new Date());
		}else{
			begin = Datetimes.parseDatetime(beginDate);
		}
		Date end = null;
		if(Strings.isBlank(endDate) || endDate == null || "null".equals(endDate)){
			end = Datetimes.getTodayLastTime(new Date());
		}else{
			// The end is parsed as a date and moved to that day's last moment, so the whole end
			// day is included.
			end = Datetimes.getLastTime(Datetimes.parse(endDate));
		}
		Long actionAccountId = null;
		User user = AppContext.getCurrentUser();
		// For a non-administrator, actionAccountId stays null, so the list passed on holds a
		// single null element.
		if(user.isAdministrator())
			actionAccountId = user.getLoginAccount();
		List actionAccountIds = new ArrayList();
		actionAccountIds.add(actionAccountId);
		// Only the account list, the date range and the Visitor user type are supplied; the other
		// criteria are passed as null.
		List<AppLog> list =appLogManager.getAllAppLogsList(null, null, null, null, actionAccountIds, begin, end, AppLogConstants.action_user_type.Visitor.ordinal());
		if(flipInfo!=null){
			// The whole result is loaded and paged in memory, and only the current page is
			// converted, so name lookups grow with page size, not result size.
			DBAgent.memoryPaging(list,flipInfo);
			flipInfo.setData(this.getAllWebAppLog(flipInfo.getData()));
		}else{
			// Without a FlipInfo, a new one is returned holding every converted row, unpaged.
			flipInfo = new FlipInfo();
			flipInfo.setData(this.getAllWebAppLog(list));
		}
		return flipInfo;
	}

    /**
     * 将AppLog对象转化为WebAppLog对象
     * @param list
     * @return
     * @throws BusinessException
     */
    private List<WebAppLog> getAllWebAppLog(List<AppLog> list) throws BusinessException{
        List<WebAppLog> webAppLogList = new ArrayList<WebAppLog>();
        if(Strings.isEmpty(list)){
            return webAppLogList;
        }

        // Account short names are fetched once per call and looked up by each entry's action
        // account id; a missing id gives a null account name.
        Map<Long,String> accountNames = orgManager.getAllAccountShortNames();
        Map<Long, String> nameMap = new HashMap<Long, String>();

        for (AppLog appLog : list) {
            Long accountId = appLog.getActionAccountId();
            Long memberId = appLog.getActionUserId();
            String accountName = accountNames.get(accountId);
            //判断memberId在nameMap中是否存在，如果存在避免在getMemberById多次查询，memberName的计算
            String memberName="";
            if(nameMap.containsKey(memberId)){
            	memberName = nameMap.get(memberId);
            }else{
                V3xOrgMember member = orgManager.getMemberById(memberId);
                if(member!=null){
                	memberName = member.getName();
                	// Administrators are shown by the name-only function, prefixed with their
                	// account's name when isAdministrator confirms the login name for that
                	// account.
                	if(member.getIsAdmin()){
                		memberName = Functions.showMemberNameOnly(memberId);
                		V3xOrgAccount account = orgManager.getAccountById(member.getOrgAccountId());
                		if(orgManager.isAdministrator(member.getLoginName(), account)){
                			memberName = account.getName()+memberName;
                		}
                	}else if(member.isVisitor()){
                		V3xOrgVisitor visitor = orgManager.getVisitorById(memberId);
                		if(visitor!=null)
                		   memberName = visitor.getName()+"("+visitor.getMobile()+")";
                	}
                }
                // The name is cached even when no member was found (as ""), so a missing member is
                // not queried again for later entries.
                nameMap.put(memberId, memberName);           
            }
            WebAppLog webAppLog = new WebAppLog();
            webAppLog.setId(appLog.getId());
            webAppLog.setAccount(accountName);
            webAppLog.setUser(memberName);
            webAppLog.setActionType(appLog.getActionType());
            webAppLog.setIpAddress(appLog.getIP());
            webAppLog.setActionDesc(appLog.getActionDesc());
            webAppLog.setModelName(appLog.getModuleName());
            // The department column is always blank for these rows.
            webAppLog.setDepment("");
            webAppLog.setActionTime(appLog.getActionDate());
            webAppLog.setAppLog(appLog);

            webAppLogList.add(webAppLog);
        }
        return webAppLogList;
    }
}
