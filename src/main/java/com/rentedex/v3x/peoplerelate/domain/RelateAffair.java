/*
 * Holds one affair or plan entry for display and builds its subject link, category link and
 * category label. Callers fill the plain fields first, then call setSubjectUrl(boolean) and
 * setCategoryUrl(boolean), which branch on app, subApp, state and subState and read entityId or
 * objectId. The boolean selects the receiver's links, which split into pending (state 3) and done
 * (state 4), or the sender's sent links. Each link starts with the context path captured when the
 * instance was created, and setCategoryUrl also overwrites category with a localized label chosen
 * by the same branches.
 */
package com.rentedex.v3x.peoplerelate.domain;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Date;

public class RelateAffair{
    private Long entityId;
    private Long objectId;
    private Long memberId;
    private String subject;
    private String subjectUrl;
    private String category;
    private String categoryUrl;
    private Integer app;
    private Integer subApp;
    private Integer state;
    private Integer subState;
    private String bodyType;
    private Date createDate;
    private Integer importantLevel;
    /**
     * These three flags start as false rather than null, so entries built without them still give
     * a usable Boolean.
     */
    private Boolean hasAttsFlag=false;
    private Boolean finish=false;
	private Boolean meetingVideoConf=false;
    /**
     * Read once per instance as it is constructed, so every URL built later by this object shares
     * the same prefix.
     */
    private String contextPath = SystemEnvironment.getContextPath();
    

    
    
	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubjectUrl() {
		return subjectUrl;
	}

	public void setSubjectUrl(String subjectUrl) {
		this.subjectUrl = subjectUrl;
	}



	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryUrl() {
		return categoryUrl;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public Integer getApp() {
		return app;
	}

	public void setApp(Integer app) {
		this.app = app;
	}

	public Integer getSubApp() {
		return subApp;
	}

	public void setSubApp(Integer subApp) {
		this.subApp = subApp;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getSubState() {
		return subState;
	}

	public void setSubState(Integer subState) {
		this.subState = subState;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

	

	public Boolean getHasAttsFlag() {
		return hasAttsFlag;
	}

	public void setHasAttsFlag(Boolean hasAttsFlag) {
		this.hasAttsFlag = hasAttsFlag;
	}

	public Boolean getFinish() {
		return finish;
	}

	public void setFinish(Boolean finish) {
		this.finish = finish;
	}


	public Boolean getMeetingVideoConf() {
		return meetingVideoConf;
	}

	public void setMeetingVideoConf(Boolean meetingVideoConf) {
		this.meetingVideoConf = meetingVideoConf;
	}

	/**
	 * Overloads setSubjectUrl(String) and computes the link instead of taking one. For example,
	 * app 1, isReceive true, state 3 and entityId 42 give contextPath +
	 * "/collaboration/collaboration.do?method=summary&openFrom=listPending&affairId=42". When a
	 * receiver's state is neither 3 nor 4, no branch assigns, and subjectUrl keeps its earlier
	 * value (null by default).
	 */
	public void setSubjectUrl(boolean isReceive) {
        boolean isGovVersion = (Boolean)SysFlag.is_gov_only.getFlag();
        // app must be non-null, because comparing the Integer with an int unboxes it and would
        // throw NullPointerException.
        if(this.getApp() == 1){
            //协同
            if(isReceive){
                if(this.getState() == 3){
                    subjectUrl = contextPath + "/collaboration/collaboration.do?method=summary&openFrom=listPending&affairId="+ this.getEntityId();
                }else if(this.getState() == 4){
                    subjectUrl = contextPath + "/collaboration/collaboration.do?method=summary&openFrom=listDone&affairId="+ this.getEntityId();
                }
            }else{
                subjectUrl = contextPath + "/collaboration/collaboration.do?method=summary&openFrom=listSent&affairId="+ this.getEntityId();
            }
        }else if(this.getApp() == 5){
            //计划
            subjectUrl = contextPath + "/plan/plan.do?method=initPlanDetailFrame&planId=" +this.getObjectId();
        }else if(this.getApp() == 6){
            //会议
            if(isGovVersion){
                // In this branch subApp is unboxed without a null check. A subApp other than 5, 6
                // or 7 leaves subjectUrl unchanged.
                if(this.getSubApp() == 5){
                    subjectUrl = contextPath + "/mtMeeting.do?method=mydetail&id="+this.getObjectId();
                }else if(this.getSubApp() == 6){
                    subjectUrl = contextPath + "/mtAppMeetingController.do?method=mydetail&id="+this.getObjectId()+"&oper=showContent";
                }else if(this.getSubApp() == 7){
                    subjectUrl = contextPath + "/mtSummary.do?method=mydetail&recordId="+this.getObjectId();
                }
            }else{
                subjectUrl = contextPath + "/mtMeeting.do?method=myDetailFrame&id="+this.getObjectId();
            }
        }else if(isGovVersion && (this.getSubApp() != null && this.getSubApp()== 8)){
        	subjectUrl = contextPath + "/meetingroom.do?method=createPerm&id="+this.getObjectId();
        }else if(this.getApp() == 4 || this.getApp() == 19 || this.getApp() == 20 || this.getApp() == 21){
            //公文
			if (isReceive) {
				if (this.getState() == 3) {
					subjectUrl = contextPath + "/edocController.do?method=detailIFrame&from=Pending&affairId=" + this.getEntityId();
				} else if (this.getState() == 4) {
					subjectUrl = contextPath + "/edocController.do?method=detailIFrame&from=Done&affairId=" + this.getEntityId();
				}
			} else {
				// The sender's link ignores state and is always set.
				subjectUrl = contextPath + "/edocController.do?method=detailIFrame&from=listSent&affairId=" + this.getEntityId();
			}
        }else{
            // Every app not matched above gets "#", so unlike an unmatched state, an unknown app
            // never leaves subjectUrl unset.
            subjectUrl = "#";
        }
    }
    /**
     * Overloads setCategoryUrl(String) and picks both the list link and the label key. The key
     * defaults to "application." + app + ".label", so app 7 yields "application.7.label", and the
     * branches below replace it. There is no final else: an unmatched app leaves categoryUrl
     * unchanged, but category is still set from the default key.
     */
    public void setCategoryUrl(boolean isReceive) {
        // app is concatenated directly, so a null app would give "application.null.label" here,
        // before the unboxing comparisons below fail.
        String key = "application." + app + ".label";
        boolean isGovVersion = (Boolean)SysFlag.is_gov_only.getFlag();
        if(this.getApp() == 1){
            //协同
            if(isReceive){
                if(this.getState() == 3){
                    categoryUrl = contextPath + "/collaboration/collaboration.do?method=listPending";
                }else if(this.getState() == 4){
                    categoryUrl = contextPath + "/collaboration/collaboration.do?method=listDone";
                }
            }else{
                categoryUrl = contextPath + "/collaboration/collaboration.do?method=listSent";
            }
        }else if(this.getApp() == 5){
            //计划
            key = "plan.module.name";
            categoryUrl = contextPath + "/plan/plan.do?method=planListHome";
        }else if(this.getApp() == 6){
            //会议
            key = "pending.meeting.label";
            // Meeting lists follow the same receiver and sender split as collaboration, and the
            // label key is the same in every case.
            if(isReceive){
                if(this.getState() == 3){
                    categoryUrl = contextPath +"/meetingNavigation.do?method=entryManager&entry=meetingPending";
                }else if(this.getState() == 4){
                    categoryUrl = contextPath + "/meetingNavigation.do?method=entryManager&entry=meetingDone";
                }
            }else{
                categoryUrl = contextPath + "/meetingNavigation.do?method=entryManager&entry=meetingArrange";
            }
        }else if(isGovVersion && (this.getSubApp() != null && this.getSubApp() == 8)){
        	categoryUrl = contextPath + "/meetingroom.do?method=index";
        }else if(this.getApp() == 4){
            //公文
            if(this.getSubApp() == 19 || this.getSubApp() == 1) {
                key = "edoc.docmark.inner.send";
                if(isReceive){
                    if(this.getState() == 3){
                        // A pending receiver entry (state 3) with subState 13 is sent to the done
                        // list rather than the pending list. The same rule is repeated for
                        // govdocType 2 and 3 below.
                        if(this.getSubState() == 13){
                            categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDone&govdocType=1";
                        }else{
                            categoryUrl = contextPath + "/govdoc/list.do?method=listPending&listType=listPendingAll&govdocType=1";
                        }
                    }else if(this.getState() == 4){
                        categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDoneAll&govdocType=1";
                    }
                }else{
                    categoryUrl = contextPath + "/govdoc/list.do?method=listSent&listType=listSent&govdocType=1";
                }
            } else if( this.getSubApp() == 20 || this.getSubApp() == 2) {
                key = "edoc.docmark.inner.receive";
                if(isReceive){
                    if(isGovVersion&&this.getSubApp() == 10){
                        if(this.getState() == 3){
                            categoryUrl = contextPath + "/govdoc/list.do?method=listPending&listType=listPendingAll&govdocType=2";
                        }else if(this.getState() == 4){
                            categoryUrl = contextPath + "/govdoc/list.do?method=listPending&listType=listPendingAll&govdocType=2";
                        }
                    }else{
                        if(this.getState() == 3){
                            if(this.getSubState() == 13){
                                categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDone&govdocType=2";
                            }else{
                                categoryUrl = contextPath + "/govdoc/list.do?method=listPending&listType=listPendingAll&govdocType=2";
                            }
                        }else if(this.getState() == 4){
                            categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDoneAll&govdocType=2";
                        }
                    }
                }else{
                    categoryUrl = contextPath + "/govdoc/list.do?method=listSent&listType=listSent&govdocType=2";
                }
            } else if( this.getSubApp() == 21 || this.getSubApp() == 3) {
                key = "edoc.docmark.inner.signandreport";
                if(isReceive){
                    if(this.getState() == 3){
                        if(this.getSubState() == 13){
                            categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDone&govdocType=3";
                        }else{
                            categoryUrl = contextPath + "/govdoc/list.do?method=listPending&listType=listPendingAll&govdocType=3";
                        }
                    }else if(this.getState() == 4){
                        categoryUrl = contextPath + "/govdoc/list.do?method=listDone&listType=listDoneAll&govdocType=3";
                    }
                }else{
                    categoryUrl = contextPath + "/govdoc/list.do?method=listSent&listType=listSent&govdocType=3";
                }
            } else if( this.getSubApp() == 4) {
                key = "edoc.docmark.inner.signandreport";
                if(isReceive){
                    if(this.getState() == 3){
                        categoryUrl = contextPath + "/govdoc/list.do?method=listExchange&listType=listExchangeSignPending";
                    }else if(this.getState() == 4){
                        categoryUrl = contextPath + "/govdoc/list.do?method=listExchange&listType=listExchangeSignDone";
                    }
                }else{  //已发已办
                    categoryUrl = contextPath + "/govdoc/list.do?method=listExchange&listType=listExchangeSendDone";
                }
            }
        }
        // This always overwrites category, so any value set earlier through setCategory is
        // replaced by the resolved label.
        this.category = ResourceUtil.getString(key);
    }
}
