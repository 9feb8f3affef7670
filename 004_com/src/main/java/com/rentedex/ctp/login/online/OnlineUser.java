/*
 * Holds one logged-in user's session state together with identity and organisation details that a
 * loader copies in from the organisation data. The state and sub-state enums start as
 * online/normal, and an offline counter is raised by callers and reset by clearOfflineCount, which
 * also puts state back to online. The login time is taken when the object is built. A list of
 * SecondePost entries is appended through addSecondePost and searched by account id and department
 * path. Both this class and its nested class are Serializable, so a whole user, list included, can
 * be serialized as one object.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.LoginUtil;
import com.rentedex.ctp.common.constants.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnlineUser implements java.io.Serializable{
	//序列化接口
	private static final long serialVersionUID = 2863954469707621561L;
	/**
	 * Starts as online, and clearOfflineCount forces it back to online whatever value setState
	 * left here.
	 */
	Constants.LoginUserState state = Constants.LoginUserState.online;
	Constants.LoginUserOnlineSubState onlineSubState = Constants.LoginUserOnlineSubState.normal;
	private String sessionId = null;
	/**
	 * Counter with no range check: updateOfflineCount adds any delta, including a negative one,
	 * and only clearOfflineCount returns it to zero.
	 */
	private int offlineCount = 0;
    private java.util.Date loginTime;
    private java.lang.Long internalId;
    private java.lang.String loginType;
    private java.lang.String loginName;
    private java.lang.Long departmentId;
    private java.lang.String name;
    private java.lang.String departmentSimpleName;
    private java.lang.String departmentCanonicalName;
    private java.lang.String departmentPath;
    /**
     * Starts empty and is only appended to here. getSecondePosts hands out this same list, so
     * changes made through the returned list change this user.
     */
    private List<SecondePost> secondePosts = new ArrayList<SecondePost>();
    private java.lang.String postName;
    private java.lang.String levelName;
    /**
     * The loader fills this from the member's own organisation account, while currentAccountId
     * gets the account the caller passes in, so the two can differ.
     */
    private java.lang.Long accoutId;
    private java.lang.Long currentAccountId;
    /**
     * Defaults to true until a loader copies the member's flag in.
     */
    private boolean isInternal = true;
    
    private Long loginLogId;
    
    /**
     * Stamps loginTime with the moment of construction as a new Date built from the current
     * millisecond value. setLoginTime can replace it later.
     */
    public OnlineUser(){
    	Date date =new Date();
        loginTime = new Date(date.getTime());
    }
    
    public Long getLoginLogId() {
		return loginLogId;
	}

	public void setLoginLogId(Long loginLogId) {
		this.loginLogId = loginLogId;
	}

	public java.lang.String getDepartmentCanonicalName() {
		return departmentCanonicalName;
	}

	public void setDepartmentCanonicalName(java.lang.String departmentCanonicalName) {
		this.departmentCanonicalName = departmentCanonicalName;
	}

	/**
	 * @return the departmentId
	 */
	public java.lang.Long getDepartmentId() {
		return departmentId;
	}

	/**
	 * @param departmentId the departmentId to set
	 */
	public void setDepartmentId( java.lang.Long departmentId ) {
		this.departmentId = departmentId;
	}
	/**
	 * @return the departmentSimpleName
	 */
	public java.lang.String getDepartmentSimpleName() {
		return departmentSimpleName;
	}

	/**
	 * @param departmentSimpleName the departmentSimpleName to set
	 */
	public void setDepartmentSimpleName( java.lang.String departmentSimpleName ) {
		this.departmentSimpleName = departmentSimpleName;
	}
	/**
	 * @return the internalId
	 */
	public java.lang.Long getInternalId() {
		return internalId;
	}

	/**
	 * @param internalId the internalId to set
	 */
	public void setInternalId( java.lang.Long internalId ) {
		this.internalId = internalId;
	}
	/**
	 * @return the levelName
	 */
	public java.lang.String getLevelName() {
		return levelName;
	}

	/**
	 * @param levelName the levelName to set
	 */
	public void setLevelName( java.lang.String levelName ) {
		this.levelName = levelName;
	}
	/**
	 * @return the loginTime
	 */
	public java.util.Date getLoginTime() {
		return loginTime;
	}

	/**
	 * @param loginTime the loginTime to set
	 */
	public void setLoginTime( java.util.Date loginTime ) {
		this.loginTime = loginTime;
	}
	/**
	 * @return the loginType
	 */
	public java.lang.String getLoginType() {
		return loginType;
	}

	/**
	 * @param loginType the loginType to set
	 */
	public void setLoginType( java.lang.String loginType ) {
		this.loginType = loginType;
	}
	/**
	 * @return the name
	 */
	public java.lang.String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName( java.lang.String name ) {
		this.name = name;
	}
	
	public int getOfflineCount(){
		return offlineCount;
	}
	
	/**
	 * Resets the counter and the state together. A user at count 5 in some other state comes back
	 * as count 0 and online.
	 */
	public void clearOfflineCount(){
		offlineCount = 0;
		this.state = Constants.LoginUserState.online;
	}
	
	/**
	 * Adds ch as given. For example, a count of 2 with ch = -1 becomes 1, and with ch = 3 becomes
	 * 5.
	 */
	public void updateOfflineCount(int ch){
		offlineCount += ch;
	}
	
	/**
	 * @return the postName
	 */
	public java.lang.String getPostName() {
		return postName;
	}

	/**
	 * @param postName the postName to set
	 */
	public void setPostName( java.lang.String postName ) {
		this.postName = postName;
	}
	/**
	 * @return the departmentPath
	 */
	public java.lang.String getDepartmentPath() {
		return departmentPath;
	}

	/**
	 * @param departmentPath the departmentPath to set
	 */
	public void setDepartmentPath( java.lang.String departmentPath ) {
		this.departmentPath = departmentPath;
	}
	/**
	 * @return the loginName
	 */
	public java.lang.String getLoginName() {
		return loginName;
	}

	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName( java.lang.String loginName ) {
		this.loginName = loginName;
	}
	
	/**
	 * @return the sessionId
	 */
	public java.lang.String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId( java.lang.String sessionId ) {
		this.sessionId = sessionId;
	}
	
	/**
	 * @return the state
	 */
	public Constants.LoginUserState getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState( Constants.LoginUserState state ) {
		this.state = state;
	}
	
	/**
	 * @return the onlineSubState
	 */
	public Constants.LoginUserOnlineSubState getOnlineSubState() {
		return onlineSubState;
	}

	/**
	 * @param onlineSubState the onlineSubState to set
	 */
	public void setOnlineSubState( Constants.LoginUserOnlineSubState onlineSubState ) {
		this.onlineSubState = onlineSubState;
	}
	
	public java.lang.Long getAccoutId() {
		return accoutId;
	}

	public void setAccoutId(java.lang.Long accoutId) {
		this.accoutId = accoutId;
	}
	
	public List<SecondePost> getSecondePosts(){
		return secondePosts;
	}
	
	/**
	 * Appends without checking for duplicates, and order is kept. When several entries match a
	 * later search, getSecondePost returns the one added first.
	 */
	public void addSecondePost(Long departmentId, String departmentPath,
			String departmentSimpleName, String departmentCanonicalName, Long postId, String postName, Long accountId){
		SecondePost o = new SecondePost(departmentId, departmentPath, departmentSimpleName, departmentCanonicalName, postId, postName, accountId);
		this.secondePosts.add(o);
	}

	/**
	 * Returns the first entry whose accountId equals the given one and whose path equals
	 * departmentPath or lies below it. An empty departmentPath accepts any entry for that account.
	 * For example, with "001.002" the paths "001.002" and "001.002.005" match but "001.0021" does
	 * not, because the prefix test appends a dot. Returns null when nothing matches.
	 */
	public SecondePost getSecondePost(Long accountId, String departmentPath){
		if(!secondePosts.isEmpty()){
			for(SecondePost secondePost : secondePosts){
				// The entry's own accountId is the receiver of equals, so each stored entry is
				// expected to carry a non-null account id.
				if(secondePost.getAccountId().equals(accountId)){
					if("".equals(departmentPath)
							|| secondePost.getDepartmentPath().equals(departmentPath)
							|| secondePost.getDepartmentPath().startsWith(departmentPath + ".")){
						return secondePost;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断是否是手机M1
	 */
	public boolean isFromM1() {
		// The decision lives entirely in LoginUtil, which receives this whole object.
		return LoginUtil.isFromM1(this);
	}
	
	/**
	 * One additional post held by the user: the account, the department's id, path and two names,
	 * and the post's id and name. Its order in the outer list is the order addSecondePost was
	 * called.
	 */
	public static class SecondePost implements Serializable{
		//序列化接口
		private static final long serialVersionUID = -3965317104334295912L;

		private java.lang.Long accountId;
		private java.lang.Long departmentId;
	    private java.lang.String departmentPath;
	    private java.lang.String departmentSimpleName;
	    private java.lang.String departmentCanonicalName;
	    private java.lang.Long postId;
        private java.lang.String postName;

		/**
		 * accountId comes last in the parameters even though it is the first field, and
		 * OnlineUser.addSecondePost passes its arguments in this same order.
		 */
		public SecondePost(Long departmentId, String departmentPath,
				String departmentSimpleName, String departmentCanonicalName, Long postId, String postName, Long accountId) {
			super();
			this.departmentId = departmentId;
			this.departmentPath = departmentPath;
			this.departmentSimpleName = departmentSimpleName;
			this.departmentCanonicalName = departmentCanonicalName;
			this.postId = postId;
			this.postName = postName;
			this.accountId = accountId;
		}
		public java.lang.Long getDepartmentId() {
			return departmentId;
		}
		public void setDepartmentId(java.lang.Long departmentId) {
			this.departmentId = departmentId;
		}
		public java.lang.String getDepartmentCanonicalName() {
			return departmentCanonicalName;
		}
		public void setDepartmentCanonicalName(java.lang.String departmentCanonicalName) {
			this.departmentCanonicalName = departmentCanonicalName;
		}
		public java.lang.String getDepartmentSimpleName() {
			return departmentSimpleName;
		}
		public void setDepartmentSimpleName(java.lang.String departmentSimpleName) {
			this.departmentSimpleName = departmentSimpleName;
		}
		public java.lang.String getDepartmentPath() {
			return departmentPath;
		}
		public void setDepartmentPath(java.lang.String departmentPath) {
			this.departmentPath = departmentPath;
		}
		public java.lang.Long getPostId() {
			return postId;
		}
		public void setPostId(java.lang.Long postId) {
			this.postId = postId;
		}
		public java.lang.String getPostName() {
			return postName;
		}
		public void setPostName(java.lang.String postName) {
			this.postName = postName;
		}
		public java.lang.Long getAccountId() {
			return accountId;
		}
		public void setAccountId(java.lang.Long accountId) {
			this.accountId = accountId;
		}
	}
	public java.lang.Long getCurrentAccountId() {
		return currentAccountId;
	}

	public void setCurrentAccountId(java.lang.Long currentAccountId) {
		this.currentAccountId = currentAccountId;
	}

	public boolean isInternal() {
		return isInternal;
	}

	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OnlineUser [state=");
		builder.append(state);
		builder.append(", onlineSubState=");
		builder.append(onlineSubState);
		builder.append(", sessionId=");
		builder.append(sessionId);
		builder.append(", offlineCount=");
		builder.append(offlineCount);
		builder.append(", loginTime=");
		builder.append(loginTime);
		builder.append(", internalId=");
		builder.append(internalId);
		builder.append(", loginType=");
		builder.append(loginType);
		builder.append(", loginName=");
		builder.append(loginName);
		builder.append(", departmentId=");
		builder.append(departmentId);
		builder.append(", name=");
		builder.append(name);
		builder.append(", departmentSimpleName=");
		builder.append(departmentSimpleName);
		builder.append(", departmentCanonicalName=");
		builder.append(departmentCanonicalName);
		builder.append(", departmentPath=");
		builder.append(departmentPath);
		builder.append(", secondePosts=");
		builder.append(secondePosts);
		builder.append(", postName=");
		builder.append(postName);
		builder.append(", levelName=");
		builder.append(levelName);
		builder.append(", accoutId=");
		builder.append(accoutId);
		builder.append(", currentAccountId=");
		builder.append(currentAccountId);
		builder.append(", isInternal=");
		builder.append(isInternal);
		builder.append(", loginLogId=");
		builder.append(loginLogId);
		builder.append("]");
		return builder.toString();
	}
}
