/*
 * Carries one comment record between the persistent CtpCommentAll form and the page. The
 * constructor builds it from a CtpCommentAll, and toCommentAll or mergeCommentAll turn it back.
 * Whether a hidden comment may be seen is decided per current user, from member ids that callers
 * must put into the AppContext thread context before the first visibility check; the answer is
 * then cached on the instance. Children added with addChild form a reply tree that getChildren
 * sorts by creation time on demand. The relateInfo JSON is parsed lazily into attachment maps, and
 * @-mention markup or stored JSON is turned into affair and member id pairs for push messages.
 */
package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;

public class Comment {
	public static final String THREAD_CTX_NOT_HIDE_TO_ID_KEY="THREAD_CTX_NOT_HIDE_TO_ID_KEY";
	
	/**
	 * Thread-context key whose Long value is the member handling the document affair; that member
	 * may see hidden comments unless the no-hidden key is set or the current user is in the
	 * process list.
	 */
	public static final String THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID = "THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID";
	
	/**
	 * Thread-context key for a List<Long> of process members; when the current user is among them,
	 * the handler id no longer grants visibility in isCanView.
	 */
	public static final String THREAD_CTX_PROCESS_MEMBERS="THREAD_CTX_PROCESS_MEMBERS";
	
	/**
	 * Thread-context key whose non-empty String value turns off the document-handler rule in
	 * isCanView.
	 */
	public static final String THREAD_CTX_NO_HIDDEN_COMMENT="THREAD_CTX_NO_HIDDEN_COMMENT";
	
	/**
	 * Comment kinds whose integer keys, from -2 to 1, are stored in ctype; both lookups throw
	 * IllegalArgumentException when nothing matches rather than returning null.
	 */
	public static enum CommentType {
		draft(-2, "草稿"), sender(-1, "发起人附言"), comment(0, "评论"), reply(1, "回复");

		private int key;

		private String text;

		private CommentType(int key, String text) {
			this.key = key;
			this.text = text;
		}

		/**
		 * @return 键
		 */
		public int getKey() {
			return key;
		}

		/**
		 * @return 值
		 */
		public String getText() {
			return text;
		}

		/**
		 * 根据键获取枚举
		 * 
		 * @param key
		 * @return
		 */
		public static CommentType getEnumByKey(int key) {
			for (CommentType e : values()) {
				if (e.getKey() == key)
					return e;
			}
			throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
		}

		/**
		 * 根据值获取枚举
		 * 
		 * @param text
		 * @return
		 */
		public static CommentType getEnumByText(String text) {
			for (CommentType e : values()) {
				if (e.getText().equals(text))
					return e;
			}
			throw new IllegalArgumentException("未定义的枚举类型!text=" + text);
		}
	}

	public String getAvatarImageUrl() {
		return avatarImageUrl;
	}

	public void setAvatarImageUrl(String avatarImageUrl) {
		this.avatarImageUrl = avatarImageUrl;
	}
	private String avatarImageUrl;
	private Long id;
	private Long moduleId;
	/**
	 * Comma-separated member ids allowed to read this comment while it is hidden; isCanView trims
	 * each entry and parses it as a long.
	 */
	private String showToId;
	private String extAtt1;
	private String extAtt2;
	private Long pid;
	/**
	 * getM1Info reads this value as the client the comment was written from.
	 */
	private String path;
	private Integer moduleType;
	private Date modifyDate;
	private Integer ctype;
	private Boolean hidden;
	private String content;
	private String extAtt3;
	private Long createId;
	private Date createDate;
	private Integer clevel;
	private String title;
	/**
	 * JSON array text of attachment maps; getAttachList parses it and may rewrite it with a "v"
	 * entry added to each map.
	 */
	private String relateInfo;
	private Integer forwardCount;
	private Long affairId;
	private String richContent;
	/**
	 * Filled lazily from relateInfo; null means not parsed yet, and an empty list means there was
	 * nothing to parse.
	 */
	private List<Map> attachList;
	private Boolean pushMessage;
	private String pushMessageToMembers;
	private String atAllMembers = null;
	private List<Comment> children = new ArrayList<Comment>();
	/**
	 * False whenever children may be out of creation-date order; addChild clears it and
	 * getChildren sets it after sorting.
	 */
	private boolean sorted = false;
	/**
	 * Set only through setParent; addChild does not link the child back, so callers must set both
	 * sides.
	 */
	private Comment parent;
	// 表示当前用户是否赞过
	private Boolean praiseToComment;
	//表示此评论是否点过赞
	private Boolean praiseToSummary;
	private Integer praiseNumber;
	/**
	 * Member ids that praised this comment, separated by any characters other than digits and
	 * minus, as isPraiseToComment splits them.
	 */
	private String praiseMemberIds;
	
	public String getPraiseMemberIds() {
		return praiseMemberIds;
	}

	public void setPraiseMemberIds(String praiseMemberIds) {
		this.praiseMemberIds = praiseMemberIds;
	}
	
	public Integer getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(Integer praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	
	public Boolean getPraiseToComment() {
		return praiseToComment;
	}

	
	public String getRichContent(){
		return richContent;
	}
	
	public void setRichContent(String richContent) {
		this.richContent = richContent;
	}
	
	public void setPraiseToComment(Boolean praiseToComment) {
		this.praiseToComment = praiseToComment;
	}

	public Boolean getPraiseToSummary() {
		return praiseToSummary;
	}

	public void setPraiseToSummary(Boolean praiseToSummary) {
		this.praiseToSummary = praiseToSummary;
	}

	/**
	 * The no-argument constructor is what BeanUtils.cloneBean uses to create the copy in clone.
	 */
	public Comment() {
	}

	public Comment(CtpCommentAll commentAll) {
		initialize(commentAll);
	}

	/**
	 * Copies every persisted column, then derives the praise fields: the per-user flag from
	 * praiseMemberIds, the summary flag from an integer 1, and a null count replaced by 0.
	 */
	private void initialize(CtpCommentAll commentAll) {
		setId(commentAll.getId());
		setModuleId(commentAll.getModuleId());
		setShowToId(commentAll.getShowToId());
		setExtAtt1(commentAll.getExtAtt1());
		setExtAtt2(commentAll.getExtAtt2());
		setPid(commentAll.getPid());
		setPath(commentAll.getPath());
		setContent(commentAll.getContent());
		setCreateDate(commentAll.getCreateDate());
		setCreateId(commentAll.getCreateId());
		setModuleType(commentAll.getModuleType());
		setTitle(commentAll.getTitle());
		setModifyDate(commentAll.getModifyDate());
		setCtype(commentAll.getCtype());
		setHidden(commentAll.isHidden());
		setExtAtt3(commentAll.getExtAtt3());
		setClevel(commentAll.getClevel());
		setRelateInfo(commentAll.getRelateInfo());
		setForwardCount(commentAll.getForwardCount());
		setAffairId(commentAll.getAffairId()); 
		setPraiseToComment(isPraiseToComment(commentAll));
		setPraiseToSummary(isPraiseToSummary(commentAll));
		setPraiseNumber(getPraiseNumberCount(commentAll));
		setPraiseMemberIds(commentAll.getPraiseMemberIds());
		setRichContent(commentAll.getRichContent());
	}
	//判断是否点过赞了，如果没有，就为零，有数量多少，就为多少。
	private Integer getPraiseNumberCount(CtpCommentAll commentAll){
		int count = 0;
		if(null != commentAll.getPraiseNumber()){
			return commentAll.getPraiseNumber();
		}
		return count;
	}
	//判断当前登录人是否点赞过
	private boolean isPraiseToComment(CtpCommentAll commentAll){
		if(Strings.isBlank(commentAll.getPraiseMemberIds())){
			return false;
		}
		User currentUser = AppContext.getCurrentUser();
		Long _cid = 0l;
		if(null !=currentUser){
			_cid = currentUser.getId();
		}
		// Splits on each run of characters other than digits and minus, so "12, -7;30" yields
		// "12", "-7" and "30". The current user's id must equal one token exactly, and with no
		// logged-in user the id 0 is looked for.
		if(Arrays.asList(commentAll.getPraiseMemberIds().split("[^\\d-]+")).contains(_cid.toString())){
			return true;
		}
		return false;
	}
	//判断是否点过赞了。
	private boolean isPraiseToSummary(CtpCommentAll commentAll){	
		// Only the integer 1 counts as praised; null, 0 or any other value reads as false.
		if(Integer.valueOf(1).equals(commentAll.getPraiseToSummary())){
			return true;
		}
		return false;
	}

	/**
	 * Builds a fresh persistent object from every field, storing a null praiseToSummary as 0 and
	 * true as 1, which isPraiseToSummary reads back the same way. getRelateInfo is called here, so
	 * relateInfo is parsed and may be rewritten with attachment "v" values before it is copied.
	 */
	public CtpCommentAll toCommentAll() {
		CtpCommentAll commentAll = new CtpCommentAll();
		commentAll.setId(getId());
		commentAll.setModuleId(getModuleId());
		commentAll.setShowToId(getShowToId());
		commentAll.setExtAtt1(getExtAtt1());
		commentAll.setExtAtt2(getExtAtt2());
		commentAll.setPid(getPid());
		commentAll.setPath(getPath());
		commentAll.setContent(getContent());
		commentAll.setCreateDate(getCreateDate());
		commentAll.setCreateId(getCreateId());
		commentAll.setModuleType(getModuleType());
		commentAll.setTitle(getTitle());
		commentAll.setModifyDate(getModifyDate());
		commentAll.setCtype(getCtype());
		commentAll.setHidden(isHidden());
		commentAll.setExtAtt3(getExtAtt3());
		commentAll.setClevel(getClevel());
		commentAll.setRelateInfo(getRelateInfo());
		commentAll.setForwardCount(getForwardCount());
		commentAll.setAffairId(getAffairId()); 
		if(null == getPraiseToSummary()){
			commentAll.setPraiseToSummary(0);
		}else{
			commentAll.setPraiseToSummary(getPraiseToSummary() ? 1 : 0);
		}
		commentAll.setPraiseNumber(getPraiseNumber());
		commentAll.setPraiseMemberIds(getPraiseMemberIds());
		commentAll.setRichContent(richContent);
		return commentAll;
	}

	/**
	 * Overlays only the fields that hold a value onto an existing row, so blank strings and nulls
	 * leave its columns unchanged. createDate is the one field copied even when null. Id, module,
	 * parent, creator, level, praise count and praise member ids are never touched, and
	 * praiseToSummary can be raised to 1 here but never cleared. A null target throws
	 * IllegalArgumentException.
	 */
	public void mergeCommentAll(CtpCommentAll commentAll) {
		if (commentAll != null) {
			if (Strings.isNotBlank(getShowToId())) {
				commentAll.setShowToId(getShowToId());
			}
			if (Strings.isNotBlank(getExtAtt1())) {
				commentAll.setExtAtt1(getExtAtt1());
			}
			if (Strings.isNotBlank(getExtAtt2())) {
				commentAll.setExtAtt2(getExtAtt2());
			}
			if (Strings.isNotBlank(getPath())) {
				commentAll.setPath(getPath());
			}
			if (Strings.isNotBlank(getContent())){
				commentAll.setContent(getContent());
			}
			commentAll.setCreateDate(getCreateDate());
			if (Strings.isNotBlank(getTitle())) {
				commentAll.setTitle(getTitle());
			}
			if (getModifyDate() != null) {
				commentAll.setModifyDate(getModifyDate());
			}
			if (getCtype() != null) {
				commentAll.setCtype(getCtype());
			}
			if (isHidden() != null) {
				commentAll.setHidden(isHidden());
			}
			if (Strings.isNotBlank(getExtAtt3())) {
				commentAll.setExtAtt3(getExtAtt3());
			}
			if (Strings.isNotBlank(getRelateInfo())) {
				commentAll.setRelateInfo(getRelateInfo());
			}
			if (getForwardCount() != null) {
				commentAll.setForwardCount(getForwardCount());
			}
			if (getAffairId() != null) {
				commentAll.setAffairId(getAffairId());
			}
			if(getPraiseToSummary() != null && getPraiseToSummary()){
				commentAll.setPraiseToSummary(1);
			}
			
		} else {
			throw new IllegalArgumentException("CtpCommentAll can not be null.");
		}
	}

	/**
	 * Keeps the first space of each run and turns every following space into "&nbsp;", so runs are
	 * not collapsed when rendered as HTML. For example, "a   b" becomes "a &nbsp;&nbsp;b".
	 */
	private static String replaceNbsps(String s) {
		StringBuilder news = new StringBuilder();
		boolean isPNbsp = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			boolean isNbsp = (ch == ' ');
			boolean hasAppendNbsp = false;
			if (isNbsp) {
				if (isPNbsp) {
					news.append("&nbsp;");
					hasAppendNbsp = true;
				}
				isPNbsp = true;
			}
			else {
				isPNbsp = false;
			}
			if (!hasAppendNbsp) {
				news.append(ch);
			}
		}
		return news.toString();
	}

	/**
	 * A viewer allowed to see a hidden comment gets a gray localized label in front of its text,
	 * while a viewer who may not see it gets only that label. Rich content is used when plain
	 * content is also non-null and goes through Strings.trimXSSHtml; otherwise the plain text is
	 * escaped.
	 */
	public String getEscapedContent() {
		String prefix = "";
		boolean show = isCanView();
		if (show && isHidden() != null && isHidden()) {
			prefix = "<span class='color_gray'>["+ResourceUtil.getString("common.opinion.been.hidden.label")+"]</span>";
		}
		String rt = "&nbsp;";
		if (show) {
			if (content != null) {
			    if(getRichContent() != null){
			        rt = prefix + Strings.trimXSSHtml(richContent);
			    } else {
			        // Angle brackets are escaped before newlines become <br>, so the inserted tags
			        // survive: "a<b\nc" becomes "a&lt;b<br>c". replaceNbsps then keeps runs of
			        // spaces visible.
			        String newContent = content.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>");
			        newContent = replaceNbsps(newContent);
			        rt = prefix + newContent;
			    }
			}
			else {
				// With null plain content only the prefix is returned, which is empty for a
				// visible comment that is not hidden.
				rt = prefix;
			}
		}
		else {
			rt = "<span class='color_gray'>["+ResourceUtil.getString("common.opinion.been.hidden.label")+"]</span>";
		}
		
		return rt;
	}
	
	//拼装来自移动端的意见版本信息
	public String getM1Info(){
		// Four device path values share one message key, and one other value has its own key; each
		// message is formatted with the path. Any other path, including null, gives an empty
		// string.
		if(Strings.isNotBlank(path) && ("androidphone".equals(path) || "androidpad".equals(path) || "ipad".equals(path) || "iphone".equals(path))){
			return ResourceUtil.getString("common.m1.comment.from.Message",path);
		}else if(Strings.isNotBlank(path) && "weixin".equals(path)){
			return ResourceUtil.getString("common.m1.comment.from.wxMessage",path);
		}else{
			return "";
		}
	}
	
	private Boolean canView;

	public boolean isCanView() {
		// The first computed answer is cached, so later changes to the current user or the thread
		// context do not affect this instance. The early false for forwarded comments below is not
		// cached and is worked out again on each call.
		if (canView != null)
			return canView;

		boolean show = false;
		if (isHidden() != null && isHidden()) {
			// A hidden comment with a positive forward count is shown to nobody, not even its
			// author.
			if (getForwardCount() != null && getForwardCount() > 0)
				return false;
			
			Long currentUserId = AppContext.currentUserId();//当前用户

			Long documentAffairMemberId = null;
			documentAffairMemberId = (Long)AppContext.getThreadContext(THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID);
		    String isSetHidden = (String)AppContext.getThreadContext(THREAD_CTX_NO_HIDDEN_COMMENT);
		    // A non-empty no-hidden flag drops the handler id, and so does the current user being
		    // a process member, leaving only the author and the showToId list.
		    if(Strings.isNotEmpty(isSetHidden)){
		    	documentAffairMemberId = null;
		    }
			
			List<Long> memberIds = (List<Long>)AppContext.getThreadContext(THREAD_CTX_PROCESS_MEMBERS);
			boolean isUserInProcess = false;
			if (Strings.isNotEmpty(memberIds) && memberIds.contains(currentUserId)) {
				isUserInProcess = true;
			}
			if(isUserInProcess){
				//流程中的人员不按处理人判断
				documentAffairMemberId = null;
			}
			
			// The second test grants visibility when the author is the active handler. For
			// example, with handler 42 and author 42, any current user sees the hidden comment
			// unless that user is a process member or the no-hidden flag is set.
			if (currentUserId.equals(this.getCreateId()) || this.getCreateId().equals(documentAffairMemberId)) {
				//评论人本人或当前处理人能看到隐藏评论
				show = true;
			} else{
				String showTo = this.getShowToId();
				if (showTo != null && !"".equals(showTo)) {
					// Each listed id is compared both with the current user and with the handler
					// id, so "5, 9" shows the comment to user 9, or to anyone while the active
					// handler is 5.
					String[] showToIds = showTo.split(",");
					for (String st : showToIds) {
						//被指定可见的人可以看到隐藏意见
						if (Long.valueOf(AppContext.currentUserId()).equals(Long.parseLong(st.trim())) 
								|| Long.valueOf(st.trim()).equals(documentAffairMemberId)) {
							show = true;
							break;
						}
					}
				}
			}
		}
		else {
			// Comments that are not hidden, including those whose hidden flag is null, are visible
			// to every user.
			show = true;
		}
		
		canView = show;
		return canView;
	}

	public Integer getMaxChildPath() {
		Integer rt = 1;
		return rt;
	}

	public boolean containsChild(Comment c) {
		return children.contains(c);
	}

	public Integer getChildrenCount() {
		return children.size();
	}

	/**
	 * Sorts by create date, ascending, only when a child was added since the last sort. The live
	 * list is returned, so edits made through it bypass the sorted flag.
	 */
	public List<Comment> getChildren() {
		if (!sorted) {
			Comparator<Comment> comparator = new Comparator<Comment> () {

				@Override
				public int compare(Comment o1, Comment o2) {
					// Taking the sign of the long difference, instead of casting it to int, keeps
					// large time gaps from overflowing: 1000 ms against 2500 ms gives -1500 and so
					// -1.
					long r = o1.getCreateDate().getTime() - o2.getCreateDate().getTime();
					return r > 0 ? 1 : (r < 0 ? -1 : 0);
				}
			};
			Collections.sort(children, comparator);

			sorted = true;
		}
		return children;
	}

	public void addChild(Comment child) {
		children.add(child);
		sorted = false;
	}

	/**
	 * Formatted to the minute; a missing date gives an empty string rather than null.
	 */
	public String getCreateDateStr() {
		if (createDate != null) {
			return DateUtil.format(createDate, "yyyy-MM-dd HH:mm");
		}
		else {
			return "";
		}
	}

	private String createName;

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public String getShowToId() {
		return showToId;
	}

	public void setShowToId(String showToId) {
		this.showToId = showToId;
	}

	public String getExtAtt1() {
		return extAtt1;
	}

	public void setExtAtt1(String extAtt1) {
		this.extAtt1 = extAtt1;
	}

	public String getExtAtt1I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt1)) {
			i18str = ResourceUtil.getString(extAtt1);
		}
		return i18str;
	}

	/**
	 * extAtt2 is passed as an argument to a fixed label, while extAtt1 and extAtt3 are used as
	 * resource keys themselves; blank values give "".
	 */
	public String getExtAtt2I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt2)) {
			i18str = ResourceUtil.getString("collaboration.agent.label", extAtt2);
		}
		return i18str;
	}

	public String getExtAtt3I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt3)) {
			i18str = ResourceUtil.getString(extAtt3);
		}
		return i18str;
	}

	public String getExtAtt2() {
		return extAtt2;
	}

	public void setExtAtt2(String extAtt2) {
		this.extAtt2 = extAtt2;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Integer getCtype() {
		return ctype;
	}

	public void setCtype(Integer ctype) {
		this.ctype = ctype;
	}

	public Boolean isHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		boolean hasNbsp = Strings.isNotBlank(content);
		if (hasNbsp) {
			this.content = content.replace(String.valueOf((char) 160), " ").trim();
		}
		else {
         if (content!=null){
			    content = content.trim();
			 }
			this.content = content;
		}
	}

	public String getExtAtt3() {
		return extAtt3;
	}

	public void setExtAtt3(String extAtt3) {
		this.extAtt3 = extAtt3;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getClevel() {
		// A null level is replaced by 1 and kept, so this getter also changes state.
		if (clevel == null)
			clevel = 1;
		return clevel;
	}

	public void setClevel(Integer clevel) {
		this.clevel = clevel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRelateInfo() {
		// Forces the lazy parse, so the returned text already carries any "v" values added to the
		// attachment maps.
		getAttachList();
		return relateInfo;
	}

	public void setRelateInfo(String relateInfo) {
		this.relateInfo = relateInfo;
	}

	public boolean isHasRelateAttach() {
		List<Map> al = getAttachList();
		boolean has = false;
		if (al != null) {
			for (Map m : al) {
				// String.valueOf lets the type match whether the JSON held the number 0 or the
				// string "0"; type "2" marks a related document the same way below.
				if ("0".equals(String.valueOf(m.get("type")))) {
					has = true;
					break;
				}
			}
		}

		return has;
	}

	public boolean isHasRelateDocument() {
		List<Map> al = getAttachList();
		boolean has = false;
		if (al != null) {
			for (Map m : al) {
				if ("2".equals(String.valueOf(m.get("type")))) {
					has = true;
					break;
				}
			}
		}

		return has;
	}

	public Integer getForwardCount() {
		return forwardCount;
	}

	public void setForwardCount(Integer forwardCount) {
		this.forwardCount = forwardCount;
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public List<Map> getAttachList() {
		if (attachList == null) {
			// Only text starting with "[" is parsed as JSON; anything else, including null, gives
			// an empty list, which stops parsing on later calls.
			if (relateInfo != null && relateInfo.startsWith("[")) {
				attachList = JSONUtil.parseJSONString(relateInfo, List.class);
			}
			else {
				attachList = new ArrayList<Map>(0);
			}
			if (attachList != null) {
				boolean ved = false;
				// Each map gets a "v" value computed by an Attachment built from that map. When at
				// least one map exists, relateInfo is serialized again so the stored text matches
				// the list.
				for (Map m : attachList) {
					ved = true;
					Attachment att = new Attachment(m);
					m.put("v", att.getV());
				}
				if (ved) {
					relateInfo = JSONUtil.toJSONString(attachList);
				}
			}
		}
		return attachList;
	}

	public void setAttachList(List<Map> attachList) {
		this.attachList = attachList;
	}

	public List<Long[]> getPushMessageToMembersList() {
		List<Long[]> result = new ArrayList<Long[]>();
		// Collaboration comments with rich content take their mentions from the HTML. A button
		// whose atinfo names All uses the prepared atAllMembers list when that list is non-blank;
		// otherwise every atinfo button is read one by one.
		if (Integer.valueOf(ApplicationCategoryEnum.collaboration.getKey()).equals(this.moduleType) && Strings.isNotBlank(richContent)) {
			Pattern atAllPatt = Pattern.compile("<button[^>]*?atinfo=\"?@\\{[^>]*?All[^>]*?\\}\"?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			Matcher atAllMatcher = atAllPatt.matcher(richContent);
			if (atAllMatcher.find() && Strings.isNotBlank(atAllMembers)) {
				List<Map<String, String>> mList = JSONUtil.parseJSONString(atAllMembers, List.class);
				for (Map<String, String> m : mList) {
					addPushMsgMember(m.get("affairId"), m.get("memberId"), result);
				}
			}
			else {
				Pattern atwhoPatt = Pattern.compile("<button[^>]*?atinfo=\"?@(\\{[^>]*?\\})\"?[^>]*?>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
				Pattern checkPatt = Pattern.compile("checkAffair=\"?(-?\\d+)\"?", Pattern.CASE_INSENSITIVE);
				Matcher atwhoMatcher = atwhoPatt.matcher(richContent);
				String currentAffair = affairId.toString();
				// Only buttons whose checkAffair attribute equals this comment's affairId are
				// used; for example checkAffair="-15" matches only affair -15, and buttons with no
				// checkAffair are skipped.
				while (atwhoMatcher.find()) {
					String atwhoInfo = atwhoMatcher.group(1);
					String buttons = atwhoMatcher.group(0);
					Matcher m = checkPatt.matcher(buttons);
					if (m.find()) {
						String checkAffair = m.group(1);
						//只处理属于当前事项的@信息
						if (checkAffair.equals(currentAffair)) {
							Map<String, String> atwho = JSONUtil.parseJSONString(atwhoInfo, Map.class);
							addPushMsgMember(atwho.get("affairId"), atwho.get("memberId"), result);
						}
					}
				}
			}
		}
		else {
			// Plain collaboration replies whose text contains @All use the atAllMembers list
			// instead of pushMessageToMembers. Every other case reads pushMessageToMembers as
			// [[affairId, memberId], ...].
			boolean atwhoFromPush = true;
			//协同回复中含@All时，使用预先生成的@All人员列表
			if (Integer.valueOf(ApplicationCategoryEnum.collaboration.getKey()).equals(this.moduleType) && Integer.valueOf(CommentType.reply.getKey()).equals(this.getCtype()) &&
							Strings.isNotBlank(content) && content.indexOf("@All") != -1 && Strings.isNotBlank(atAllMembers)) {
				atwhoFromPush = false;
				List<Map<String, String>> mList = JSONUtil.parseJSONString(atAllMembers, List.class);
				for (Map<String, String> m : mList) {
					addPushMsgMember(m.get("affairId"), m.get("memberId"), result);
				}
			}
			if (atwhoFromPush && Strings.isNotBlank(pushMessageToMembers)) {
				List<List> l = JSONUtil.parseJSONString(pushMessageToMembers, List.class);
				for (List<String> mm : l) {
					addPushMsgMember(mm.get(0), mm.get(1), result);
				}
			}
		}
		return result;
	}

	private void addPushMsgMember(String affairId, String memberId, List<Long[]> result) {
		String aId = affairId;
		String mId = memberId;
		// Both ids must be whole numbers with an optional leading minus; pairs with a null or
		// non-numeric part are skipped silently. A digit string too long for a long makes
		// Long.valueOf throw NumberFormatException.
		if (aId != null && mId != null && aId.matches("-?\\d+") && mId.matches("-?\\d+")) {
			Long[] lm = new Long[] { Long.valueOf(aId), Long.valueOf(mId) };
			result.add(lm);
		}
	}

	public Boolean isPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(Boolean pushMessage) {
		this.pushMessage = pushMessage;
	}

	public String getPushMessageToMembers() {
		return pushMessageToMembers;
	}

	public void setPushMessageToMembers(String pushMessageToMembers) {
		this.pushMessageToMembers = pushMessageToMembers;
	}

	public Comment getParent() {
		return parent;
	}

	public void setParent(Comment parent) {
		this.parent = parent;
	}

	/**
	 * Copies through BeanUtils.cloneBean, then gives the copy the new id. hidden and pushMessage
	 * are set by hand because their is-prefixed getters return Boolean, which JavaBeans
	 * introspection does not treat as read methods. Any failure comes back as a
	 * CloneNotSupportedException carrying the original message.
	 */
	public Object clone(Long newId) throws CloneNotSupportedException {
		Comment m = null;
		try {
			m = (Comment) BeanUtils.cloneBean(this);
			m.setId(newId);
			m.setHidden(isHidden());
			m.setPushMessage(isPushMessage());
		} catch (Exception e) {
			throw new CloneNotSupportedException(e.getMessage());
		}
		return m;
	}

	public void setAtAllMembers(String atAllMembers) {
		this.atAllMembers = atAllMembers;
	}
	
}
