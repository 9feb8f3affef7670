/*
 * Converts affairs and plans into RelateAffair display entries. For each input it copies the
 * fields first and only then calls setSubjectUrl and setCategoryUrl, because both read app,
 * subApp, state, subState and the ids. showSubject builds the shown subject text from the resend
 * count, the affair subject and the forwarding members' names. The organization manager it uses
 * for those names is fetched lazily from the application context and cached in a static field.
 */
package com.rentedex.v3x.peoplerelate.util;

import com.rentedex.apps.plan.bo.PlanBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.peoplerelate.domain.RelateAffair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelateUtil {
    private final static Log log = LogFactory.getLog(RelateUtil.class);
	/**
	 * Holds the cached lookup result, which stays null until the first call to getOrgManager.
	 */
	private static OrgManager orgManager = null;
	protected static OrgManager getOrgManager(){
		if(orgManager == null){
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}
    
    /** 将CtpAffair类型的一组事务转化为RelateAffair类型的一组事务
     * @param ctpAffairs
     * @param isReceive
     * @return
     */
    public static List<RelateAffair> setRelateAffairFromCtpAffair(
            List<CtpAffair> ctpAffairs, boolean isReceive) {
        // Null or empty input returns an empty list rather than null.
        List<RelateAffair> relateAffairs = new ArrayList<RelateAffair>();
        if (CollectionUtils.isNotEmpty(ctpAffairs)) {
            for (CtpAffair ctpAffair : ctpAffairs) {
                RelateAffair relateAffair = new RelateAffair();
                relateAffair.setEntityId(ctpAffair.getId());
                relateAffair.setObjectId(ctpAffair.getObjectId());
                relateAffair.setMemberId(ctpAffair.getMemberId());
                // Stores the composed subject from showSubject, not the affair's raw subject.
                relateAffair.setSubject(showSubject(ctpAffair));
                relateAffair.setApp(ctpAffair.getApp());
                relateAffair.setSubApp(ctpAffair.getSubApp());
                relateAffair.setState(ctpAffair.getState());
                relateAffair.setSubState(ctpAffair.getSubState());
                relateAffair.setBodyType(ctpAffair.getBodyType());
                relateAffair.setCreateDate(ctpAffair.getCreateDate());
                relateAffair.setImportantLevel(ctpAffair.getImportantLevel());
                relateAffair.setHasAttsFlag(AffairUtil.isHasAttachments(ctpAffair));
                relateAffair.setFinish(ctpAffair.isFinish());
                
                // Only meeting affairs (app 6) read the extension property. The video-conference
                // flag becomes true only when "meeting_videoConf" has the string form "2", and any
                // other value leaves it false.
                if(ctpAffair.getApp().equals(6)){	
					Map<String, Object> extMap = Strings.escapeNULL(AffairUtil.getExtProperty(ctpAffair), new HashMap<String, Object>());
					Object object = extMap.get("meeting_videoConf");
					if(object != null && "2".equals(object.toString())){
						relateAffair.setMeetingVideoConf(true);					
					}
				}
                
                // These two calls must come after the copies above, because they branch on app,
                // subApp, state and subState and use entityId and objectId in the URLs.
                relateAffair.setSubjectUrl(isReceive);
                relateAffair.setCategoryUrl(isReceive);
                relateAffairs.add(relateAffair);
            }
        }
        return relateAffairs;
    }
    /**
     * 将Plan实体对象转化成RelateAffair类型对象
     * @param plans
     * @return
     */
    public static List<RelateAffair> setRelateAffairFromPlan(List<PlanBO> plans){
        List<RelateAffair> relateAffairs = new ArrayList<RelateAffair>();
        if (CollectionUtils.isNotEmpty(plans)){
            for(PlanBO plan : plans){
                RelateAffair relateAffair = new RelateAffair();
                // Plans have no affair record, so entityId, state, subApp and subState stay null,
                // and both URL setters are called with false (the sender's links).
                relateAffair.setObjectId(plan.getId());
                relateAffair.setMemberId(plan.getCreateUserId());
                relateAffair.setSubject(plan.getTitle());
                relateAffair.setApp(ApplicationCategoryEnum.plan.getKey());
                relateAffair.setBodyType(String.valueOf(plan.getContentType()));
                // Copies the plan's creation time into a Timestamp through getTime(), so a null
                // creation time throws NullPointerException here.
                relateAffair.setCreateDate(new Timestamp(plan.getCreateTime().getTime()));
                relateAffair.setHasAttsFlag(plan.isHasAttatchment());
                
                relateAffair.setSubjectUrl(false);
                relateAffair.setCategoryUrl(false);
                relateAffairs.add(relateAffair);
            }
        }
        return relateAffairs;
    }

	/**
	 * Builds the subject in three parts: a resend prefix, then the subject, then one suffix for
	 * each forwarder. For example, resentTime 2, subject "Budget" and forwardMember "101,102" give
	 * the "collaboration.new.repeat.label" text for 2, then "Budget", then two
	 * "collaboration.forward.subject.suffix" texts with the two names. A null affair returns null,
	 * and otherwise the result is at least an empty string.
	 */
	public static String showSubject(CtpAffair affair){    	
    	if(affair == null) return null;
    	
    	Integer resentTime = affair.getResentTime();
    	String forwardMember = affair.getForwardMember();
    	
    	StringBuilder sb = new StringBuilder();
   
		if(resentTime != null && resentTime > 0){
			sb.append(ResourceUtil.getString("collaboration.new.repeat.label", resentTime));
		}
			
		if(affair.getSubject() != null){
			sb.append(affair.getSubject());
		}
		
	    if(StringUtils.isNotBlank(forwardMember)){
		    String[] forwardMembers = forwardMember.split(",");
		    for(String m : forwardMembers){
		    	try {
                    // If an id does not parse, the lookup fails or the name cannot be read, the
                    // exception is logged and only that forwarder is skipped, while the remaining
                    // ids are still appended.
                    V3xOrgMember member = getOrgManager().getMemberById(Long.parseLong(m));
                    sb.append(ResourceUtil.getString("collaboration.forward.subject.suffix", member.getName()));
                } catch (Exception e) {
                    log.warn("查询人员信息："+m,e);
                }
		    }
	    }
	    return sb.toString();
	}
}
