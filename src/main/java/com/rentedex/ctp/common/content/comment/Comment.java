/*
 * Holds one comment or opinion record in memory, converts it to and from the persisted
 * CtpCommentAll form, and derives display values from its fields. Building from a CtpCommentAll
 * copies the columns and computes praise flags for the current user; toCommentAll writes a full
 * copy back, while mergeCommentAll only overwrites target fields that are set here.
 * getEscapedContent and isCanView turn the record into HTML for the current request, reading the
 * user and request-scoped values from AppContext, and isCanView caches its answer in the instance.
 * Replies are kept as children that getChildren sorts by creation date on the first read after a
 * change, and relateInfo JSON is parsed lazily into attachList.
 */
package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;

/**
 * 评论信息po类
 */
public class Comment implements Serializable {
	/**
	 * Used only to record JSON parse failures in getPushMessageToMembersList.
	 */
	private static final Log log = CtpLogFactory.getLog(Comment.class);
	public static final String THREAD_CTX_NOT_HIDE_TO_ID_KEY = "THREAD_CTX_NOT_HIDE_TO_ID_KEY";
	/**
	 * Keys under which isCanView reads request-scoped values from the AppContext thread context:
	 * the document affair member id, the list of process member ids, and a flag whose non-empty
	 * value cancels the affair-member exemption.
	 */
	public static final String THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID = "THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID";
	public static final String THREAD_CTX_PROCESS_MEMBERS = "THREAD_CTX_PROCESS_MEMBERS";
	public static final String THREAD_CTX_NO_HIDDEN_COMMENT = "THREAD_CTX_NO_HIDDEN_COMMENT";
	/**
	 * Maps the numeric ctype codes to labels; the keys are not ordinal positions, so convert a
	 * stored code with getEnumByKey rather than by indexing values().
	 */
	public static enum CommentType {
		draft(-2, "草稿"),
		sender(-1, "发起人附言"),
		comment(0, "评论"),
		reply(1, "回复"),
		govdocniban(-3, "拟办意见");

		private int	  key;
		private String text;

		private CommentType(int key, String text) {
			this.key = key;
			this.text = text;
		}

		public int getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * 按key获取枚举类
		 * 
		 * @param key
		 * @return
		 */
		public static CommentType getEnumByKey(int key) {
			// Linear scan over the constants; an unmatched key throws IllegalArgumentException
			// instead of returning null, and passing a null Integer here fails on unboxing before
			// the scan.
			for (CommentType item : CommentType.values()) {
				if (item.getKey() == key) {
					return item;
				}
			}

			throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
		}

		/**
		 * 按text获取枚举类
		 * 
		 * @param text
		 * @return
		 */
		public static CommentType getEnumByText(String text) {
			// Exact, case-sensitive match on the label; a null text matches nothing and ends in
			// the exception.
			for (CommentType item : CommentType.values()) {
				if (item.getText().equals(text)) {
					return item;
				}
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

    private Long	  id;					//评论id
	private Long	  moduleId;				//模块id
	private String	  showToId;				//对谁可见
	private String	  extAtt1;				//评论人来源（如:综合查询）
	private String	  extAtt2;				//评论代理标志，不为空时表示使用代理人评论
	private Long	  pid;					//父评论id
	private String	  path;					//路径
	private Integer	  moduleType;			//模块类别
	private Date	  modifyDate;			//修改时间
	private Integer	  ctype;				//评论类型	{评论类型 0评论 1回复 -2草稿 -1发起人附言 -3拟办意见}
	/**
	 * A null value counts as not hidden in isCanView and getEscapedContent.
	 */
	private Boolean	  hidden;				//是否隐藏
	private String	  content;				//评论内容
	private String	  extAtt3;				//喊话对象
	private Long	  createId;				//创建人
	private Date	  createDate;			//创建时间
	private Integer	  clevel;				//评论级别(1、2、3、4……)
	private String	  title;				//标题
	private String	  relateInfo;			//相关信息 (相关附件:[]格式的JSON)
	private Integer	  forwardCount;			//转发次数
	private Long	  affairId;
	private String	  richContent;			// 富文本内容
    private String avatarImageUrl;

	private String extAtt4;

	// 由relateInfo解析出的附件关联信息
	private List<Map>	attachList;
	
	

	// 针对评论的喊话推送
	private Boolean	  pushMessage;			//是否推送
	
	/**
	 * JSON array of objects with string fields affairId and memberId, parsed on demand by
	 * getPushMessageToMembersList.
	 */
	private String	  pushMessageToMembers;	//推送给哪些人

	private String atAllMembers = null;

	//以下不是数据库字段
	private String	  createName;
	/**
	 * Replies attached through addChild; sorted is cleared on each add and set once getChildren
	 * has sorted, so the sort runs at most once between additions.
	 */
	private List<Comment>	children	  = new ArrayList<Comment>();
	private boolean			sorted		  = false;

	/**
	 * Not maintained by addChild; callers link a child to its parent through setParent.
	 */
	private Comment parent;

	private Boolean praiseToComment;// 评论点赞：true：已点赞；false:未点赞
    private Boolean praiseToSummary;// 意见点赞-赞同：null或0未点赞、1已经点赞
    private Integer praiseNumber;// 意见点赞-赞同数量
    /**
     * Parsed in isPraiseToComment by splitting on any run of characters other than digits and the
     * minus sign.
     */
    private String praiseMemberIds;// 意见点赞-点过赞的人的id

    /**
     * Copied both ways by initialize and toCommentAll, and by mergeCommentAll only when non-null.
     */
    private Long departmentId;
    private Long postId;
    private Long accountId;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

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

    public String getRichContent() {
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
	 * Also needed by clone, since BeanUtils.cloneBean creates the copy through the public
	 * no-argument constructor.
	 */
	public Comment() {
	}

	/**
	 * The praiseToComment value is computed against whoever AppContext reports as the current user
	 * at construction time, not at later reads.
	 */
	public Comment(CtpCommentAll commentAll) {
		initialize(commentAll);
	}

	/**
	 * Content passes through setContent, so non-breaking spaces are replaced and the text trimmed;
	 * createName, pushMessage and pushMessageToMembers are not taken from the source record.
	 */
	private void initialize(CtpCommentAll commentAll) {
		setId(commentAll.getId());
		setModuleId(commentAll.getModuleId());
		setShowToId(commentAll.getShowToId());
		setExtAtt1(commentAll.getExtAtt1());
		setExtAtt4(commentAll.getExtAtt4());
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
		
		// praiseToComment checks the current user against the member id list, praiseToSummary maps
		// 1 to true and anything else, including null, to false, and a null praise count becomes
		// 0.
		setPraiseToComment(isPraiseToComment(commentAll));
		setPraiseToSummary(isPraiseToSummary(commentAll));
		setPraiseNumber(getPraiseNumberCount(commentAll));
		setPraiseMemberIds(commentAll.getPraiseMemberIds());
		
		setRichContent(commentAll.getRichContent());

        setDepartmentId(commentAll.getDepartmentId());
        setPostId(commentAll.getPostId());
        setAccountId(commentAll.getAccountId());
	}

	private Integer getPraiseNumberCount(CtpCommentAll commentAll) {
		int count = 0;
		// Returns the stored count when present, otherwise 0, so this never yields null.
		if (null != commentAll.getPraiseNumber()) {
			return commentAll.getPraiseNumber();
		}
		return count;
	}

	private boolean isPraiseToComment(CtpCommentAll commentAll) {
		// A blank id list short-circuits before AppContext is consulted.
		if (Strings.isBlank(commentAll.getPraiseMemberIds())) {
			return false;
		}
		User currentUser = AppContext.getCurrentUser();
		// With no logged-in user the id 0 is searched for instead.
		Long _cid = 0L;
		if (null != currentUser) {
			_cid = currentUser.getId();
		}

		// Example: "12,-5;7" splits into "12", "-5", "7", so user 7 gets true; a leading separator
		// only adds an empty first element, which no id string equals.
		if (Arrays.asList(commentAll.getPraiseMemberIds().split("[^\\d-]+")).contains(_cid.toString())) {
			return true;
		}
		return false;
	}
	
	private boolean isPraiseToSummary(CtpCommentAll commentAll) {
		// Comparing from the constant side keeps a null column value from throwing and treats it
		// as not praised.
		if (Integer.valueOf(1).equals(commentAll.getPraiseToSummary() )) {
			return true;
		}
		return false;
	}

	/**
	 * Produces a full copy in which null fields stay null, except that getClevel turns a null
	 * level into 1 and a null praiseToSummary is written as 0.
	 */
	public CtpCommentAll toCommentAll() {
		CtpCommentAll commentAll = new CtpCommentAll();
		commentAll.setId(getId());
		commentAll.setModuleId(getModuleId());
		commentAll.setShowToId(getShowToId());
		commentAll.setExtAtt1(getExtAtt1());
		commentAll.setExtAtt2(getExtAtt2());
		commentAll.setExtAtt4(getExtAtt4());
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
		// getRelateInfo first parses relateInfo into attachList, which can rewrite relateInfo with
		// a "v" value added to each entry, so the JSON written out may differ from what was
		// loaded.
		commentAll.setRelateInfo(getRelateInfo());
		commentAll.setForwardCount(getForwardCount());
		commentAll.setAffairId(getAffairId());
		if (null == getPraiseToSummary()) {
			commentAll.setPraiseToSummary(0);
		} else {
			commentAll.setPraiseToSummary(getPraiseToSummary() ? 1 : 0);
		}
		commentAll.setPraiseNumber(getPraiseNumber());
		commentAll.setPraiseMemberIds(getPraiseMemberIds());
		commentAll.setRichContent(richContent);

		commentAll.setPostId(getPostId());
		commentAll.setDepartmentId(getDepartmentId());
		commentAll.setAccountId(getAccountId());
		return commentAll;
	}
	
	/**
	 * Partial update of an existing record: strings are copied only when non-blank and other
	 * fields only when non-null, and id, moduleId, pid, createId, moduleType, clevel, praise
	 * number and member ids and richContent are never touched. A null target throws
	 * IllegalArgumentException.
	 */
	public void mergeCommentAll(CtpCommentAll commentAll) {
		if (commentAll != null) {
			if (Strings.isNotBlank(getShowToId()))	commentAll.setShowToId(getShowToId());
			if (Strings.isNotBlank(getExtAtt1()))	commentAll.setExtAtt1(getExtAtt1());
			if (Strings.isNotBlank(getExtAtt4()))	commentAll.setExtAtt4(getExtAtt4());
			if (Strings.isNotBlank(getExtAtt2()))	commentAll.setExtAtt2(getExtAtt2());
			if (Strings.isNotBlank(getPath()))		commentAll.setPath(getPath());
			if (Strings.isNotBlank(getContent()))	commentAll.setContent(getContent());
			// Unlike the neighbouring fields, createDate is copied unconditionally, so a null here
			// clears the target's date.
			commentAll.setCreateDate(getCreateDate());
			if (Strings.isNotBlank(getTitle()))		commentAll.setTitle(getTitle());
			if(getModifyDate() != null)		commentAll.setModifyDate(getModifyDate());
			if(getCtype() != null)			commentAll.setCtype(getCtype());
			if(isHidden() != null)			commentAll.setHidden(isHidden());
			if (Strings.isNotBlank(getExtAtt3()))	commentAll.setExtAtt3(getExtAtt3());
			if (Strings.isNotBlank(getRelateInfo()))	commentAll.setRelateInfo(getRelateInfo());
			if(getForwardCount() != null)		commentAll.setForwardCount(getForwardCount());
			if(getAffairId() != null)		commentAll.setAffairId(getAffairId());

			// Only a true value is written; false or null leaves the target's stored flag as it
			// was.
			if (null != getPraiseToSummary() && getPraiseToSummary()) commentAll.setPraiseToSummary(1);

			if (null != getDepartmentId()) commentAll.setDepartmentId(getDepartmentId());
			if (null != getPostId()) commentAll.setPostId(getPostId());
			if (null != getAccountId()) commentAll.setAccountId(getAccountId());
		} else {
			throw new IllegalArgumentException("CtpCommentAll can not be null.");
		}
	}
	/**
	 * 替换连续的空格。。。到适当的&nbsp;
	 * 
	 * @param s
	 * @return
	 */
	private static String replaceNbsps(String s) {
		// Keeps the first space of each run as a plain space and turns every further space into
		// &nbsp;, so single spaces between words are unchanged. Example: "a   b" becomes "a
		// &nbsp;&nbsp;b": the first space is kept, the next two are replaced. Tabs and other
		// whitespace are left alone, and the argument must not be null.
		StringBuilder news = new StringBuilder();
		boolean isPNbsp = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			boolean isNbsp = ch == ' ';
			boolean hasAppendNbsp = false;

			if (isNbsp) {
				if (isPNbsp) {
					news.append("&nbsp;");
					hasAppendNbsp = true;
				}

				isPNbsp = true;
			} else {
				isPNbsp = false;
			}

			if (!hasAppendNbsp) {
				news.append(ch);
			}

		}
		return news.toString();
	}

	/**
	 * 转义回车并处理html标签，第一次进入意见区域或刷新意见区域时调用
	 * 
	 * @return
	 */
	public String getEscapedContent() {
		// The hidden label is prefixed only when the viewer may see a hidden comment; a viewer who
		// may not see it gets the label alone instead of any content.
		String prefix = ""; // 隐藏提示前缀
		boolean show = isCanView();
		if (show && isHidden() != null && isHidden()) {
			prefix = "<span class='color_gray'>[" + ResourceUtil.getString("common.opinion.been.hidden.label") + "]</span>";
		}
		String rt = "&nbsp;";
		if (show) {// 可见意见
			if (content != null) {
				// The rich version is chosen only when content is non-null and richContent is
				// non-blank and differs from it; it is filtered through Strings.trimXSSHtml
				// instead of being escaped.
				if (Strings.isNotBlank(getRichContent()) && !getRichContent().equals(content)) {// 多媒体意见，表情不转义
					rt = prefix + Strings.trimXSSHtml(richContent);
				} else {
					// Angle brackets are escaped before the <br> tags are inserted so the inserted
					// tags stay live; "\r\n" is replaced first so a Windows line break becomes one
					// <br>, not two. Example: "a<b\r\nc" becomes "a&lt;b<br>c".
					String newContent = content.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll("\r", "<br>");
					newContent = replaceNbsps(newContent);// 因为浏览器自动转换了多个空格为一个空格，所以要处理一下
					rt = prefix + newContent;
				}
			} else {
				// Null content yields just the prefix, which is an empty string for a comment that
				// is not hidden.
				rt = prefix;
			}
		} else {
			rt = "<span class='color_gray'>[" + ResourceUtil.getString("common.opinion.been.hidden.label") + "]</span>";
		}
		return rt;
	}

	/**
	 * 获得M1提交标示信息
	 * 
	 * @return
	 */
	public String getM1Info() {
		// path carries the submitting client; the four mobile values share one message key,
		// "weixin" uses another, and any other value gives an empty string.
		if (Strings.isNotBlank(path) && ("androidphone".equals(path) || "androidpad".equals(path) || "ipad".equals(path) || "iphone".equals(path)))
			return ResourceUtil.getString("common.m1.comment.from.Message", path);
		else if (Strings.isNotBlank(path) && ("weixin".equals(path)))
			return ResourceUtil.getString("common.m1.comment.from.wxMessage", path);
		return "";
	}

	/**
	 * 获取当前的意见是否可见
	 * 
	 * @return
	 */
	public boolean isCanView() {
		// The result is cached in canView on the first call, so later changes to hidden,
		// forwardCount, showToId or the thread context do not alter it for this instance.
		if (canView != null) {
			return canView;
		}
		boolean show = false;
		if (isHidden() != null && isHidden()) {

			// 已转发的隐藏意见不可见
			if(getForwardCount() != null && getForwardCount() > 0){
				return false;
			}
			Long currentUserId = AppContext.currentUserId();
			// 从线程上下文获取文档事务人员id
			Long documentAffairMemberId = (Long) AppContext.getThreadContext(THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID);
			String isSetHidden = (String) AppContext.getThreadContext(THREAD_CTX_NO_HIDDEN_COMMENT);
			// A non-empty flag, or membership of the current user in the process list below, drops
			// the affair-member exemption so only the user's own identity counts.
			if(com.rentedex.ctp.util.Strings.isNotEmpty(isSetHidden)){
				documentAffairMemberId = null;
			}
			@SuppressWarnings("unchecked")
			List<Long> memberIds = (List<Long>) AppContext.getThreadContext(THREAD_CTX_PROCESS_MEMBERS);
			boolean isUserInProcess = false;
			if(com.rentedex.ctp.util.Strings.isNotEmpty(memberIds)){
				isUserInProcess = memberIds.contains(currentUserId);
			}
			if(isUserInProcess){
				documentAffairMemberId = null;
			}

			// 如果是本人或者是文档事务人员
			if (currentUserId.equals(getCreateId())||getCreateId().equals(documentAffairMemberId)) {
				show = true;
			} else {
				String showTo = getShowToId();
				if (showTo != null && !"".equals(showTo)) {
					// showToId is a comma-separated list of numeric ids, each trimmed and parsed.
					// Example: "5, 9" with current user 9 makes the comment visible; the affair
					// member id, when still set, also matches.
					String st[] = showTo.split(",");
					for (String s : st) {
						// 或者包含在showtoId里面
						if (Long.valueOf(AppContext.currentUserId()).equals(Long.parseLong(s.trim()))||Long.valueOf(s.trim()).equals(documentAffairMemberId)) {
							show = true;
							break;
						}
					}
				}
			}
		} else {
			show = true;
		}
		canView = show;
		return canView;

	}
	
	private Boolean canView;

	/**
	 * Always returns 1 without looking at children.
	 */
	public Integer getMaxChildPath() {
		return 1;
	}

	public boolean containsChild(Comment c) {
		return children.contains(c);
	}

	public Integer getChildrenCount() {
		return children.size();
	}

	/**
	 * Sorts ascending by createDate; the comparator reduces the long millisecond difference to -1,
	 * 0 or 1 rather than casting it to int, and every child needs a non-null createDate.
	 * Collections.sort is stable, so equal dates keep insertion order. The returned list is the
	 * live field, so adding to it directly does not clear sorted.
	 */
	public List<Comment> getChildren() {
		if (!sorted) {
			Comparator<Comment> comparator = new Comparator<Comment>() {
				public int compare(Comment o1, Comment o2) {
					long r = o1.getCreateDate().getTime() - o2.getCreateDate().getTime();
					return (r > 0 ? 1 : ((r < 0) ? -1 : 0));
				}
			};
			Collections.sort(children, comparator);
			sorted = true;
		}

		return children;
	}

	/**
	 * Duplicates are accepted, and the child's parent link is left unchanged.
	 */
	public void addChild(Comment child) {
		children.add(child);
		sorted = false;
	}

	/**
	 * 获取格式化后的创建日期字符串 <br>
	 * 当createDate为null时，返回空字符串<br>
	 * 
	 * @return String
	 */
	public String getCreateDateStr() {
		if (createDate != null) {
			// Minute precision; seconds are dropped.
			return DateUtil.format(createDate, "yyyy-MM-dd HH:mm");
		} else {
			return "";
		}
	}

	/**
	 * @return the createName
	 */
	public String getCreateName() {
		return createName;
	}

	/**
	 * @param createName
	 *            the createName to set
	 */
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

	/**
	 * 返回评论来源信息国际化字符串
	 * 
	 * @return
	 */
	public String getExtAtt1I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt1)) {
			// extAtt1 is itself used as the resource key.
			i18str = ResourceUtil.getString(extAtt1);
		}
		return i18str;
	}

	/**
	 * 返回代理评论信息国际化字符串
	 * 
	 * @return
	 */
	public String getExtAtt2I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt2)) {
			// extAtt2 is passed as an argument to a fixed label key, not used as a key.
			i18str = ResourceUtil.getString("collaboration.agent.label", extAtt2);
		}
		return i18str;
	}

	/**
	 * 返回喊话对象信息国际化字符串
	 * 
	 * @return
	 */
	public String getExtAtt3I18n() {
		String i18str = "";
		if (Strings.isNotBlank(extAtt3)) {
			// Like extAtt1, extAtt3 is used directly as the resource key.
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
	

	public String getExtAtt4() {
		return extAtt4;
	}

	public void setExtAtt4(String extAtt4) {
		this.extAtt4 = extAtt4;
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
		if (Strings.isNotBlank(content)) {
			this.content = content.replace(String.valueOf('\u00A0')," ").trim();
		} else {
			if (content != null) {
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

	/**
	 * 返回意见级别,1、2、3、4依次递进,如果clevel为空则为1<br>
	 * 
	 * @return
	 * 
	 */
	public Integer getClevel() {
		// Reading the level also stores the default, so once read, a null level is persisted as 1
		// by toCommentAll.
		if (clevel == null) {
			clevel = 1;
		}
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
		// Called for its side effect: parsing can rewrite relateInfo before it is returned.
		getAttachList();// 需要解析JSON
		return relateInfo;
	}

	public void setRelateInfo(String relateInfo) {
		this.relateInfo = relateInfo;
	}

	/**
	 * 返回是否具有关联附件
	 * 
	 * @return
	 */
	public boolean isHasRelateAttach() {
		List<Map> al = getAttachList();

		boolean has = false;
		if (al != null) {
			for (Map m : al) {
				// String.valueOf accepts a numeric or string type value, and a missing type
				// becomes "null", which matches neither code.
				if ("0".equals(String.valueOf(m.get("type")))) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * 返回是否具有关联文档
	 * 
	 * @return
	 */
	public boolean isHasRelateDocument() {
		List<Map> al = getAttachList();

		boolean has = false;
		if (al != null) {
			for (Map m : al) {
				// Same check as isHasRelateAttach but for type code "2".
				if ("2".equals(String.valueOf(m.get("type")))) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * 返回转发次数
	 * 
	 * @return
	 */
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
		// Parsing runs only while attachList is null; setRelateInfo does not reset it, and
		// setAttachList does not update relateInfo, so the two fields are kept in step only by
		// this first parse.
		if (attachList == null) {
			// 将json字符串转换成list
			if (this.relateInfo != null && this.relateInfo.startsWith("[")) {
				this.attachList = (List<Map>) JSONUtil.parseJSONString(relateInfo, List.class);
			} else {
				this.attachList = new ArrayList<Map>(0);
			}
			boolean ved = false;
			if (attachList != null) {
				for (Map m : attachList) {
					ved=true;
					// Each entry is wrapped in an Attachment only to compute its "v" value, which
					// is written back into the same map.
					Attachment att=new Attachment(m);
					m.put("v", att.getV());
				}
			}
			// relateInfo is re-serialized only when at least one entry was processed, so an empty
			// list leaves the original text as it was.
			if(ved) relateInfo= JSONUtil.toJSONString(attachList);
		}
		return this.attachList;
	}

	public void setAttachList(List<Map> attachList) {
		this.attachList = attachList;
	}
	/**
	 * 返回List<Long[]>的 数据，每个元素是{affairId，人员ID}
	 * @return
	 */
	public List<Long[]> getPushMessageToMembersList()  {
		List<Long[]> result = new ArrayList<Long[]>();
		if (Strings.isNotBlank(pushMessageToMembers)) {
			try {
				List<Map<String, String>> sendMessageMembers = (List<Map<String, String>>)JSONUtil.parseJSONString(pushMessageToMembers, List.class);
				Long[] temp = null;
				String strAffairId = "";
				for (Map<String, String> member : sendMessageMembers) {
					strAffairId = member.get("affairId");
					// A purely numeric affairId, optionally negative, gives a two-element
					// {affairId, memberId} pair.
					if(strAffairId.matches("-?\\d+")){
						temp = new Long[]{Long.valueOf(strAffairId), Long.valueOf(member.get("memberId"))};
						result.add(temp);
					} else {
						// affairId为"xxx|id"格式时取竖线后的部分，并追加标记0
                    	temp = new Long[]{Long.valueOf(strAffairId.split("[|]")[1]), Long.valueOf(member.get("memberId")), 0l};
                    	result.add(temp);
					}
					
				}
			} catch (Exception e) {
				// Any parse or format error, including a missing affairId, is logged and the
				// entries collected so far are still returned.
				log.error("字符串转ListMap失败", e);
			}
		}
		return result;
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
	 * BeanUtils.cloneBean copies bean properties, but JavaBeans introspection only treats an "is"
	 * getter as a property getter when it returns primitive boolean, so hidden and pushMessage,
	 * whose getters return Boolean, are copied by hand. Any exception is rethrown as
	 * CloneNotSupportedException carrying only the message.
	 */
	public Object clone(Long newId) throws CloneNotSupportedException {
		Comment m=null;
		try {
			m= (Comment)BeanUtils.cloneBean(this);
			m.setId(newId);
			m.setHidden(isHidden());
			m.setPushMessage(isPushMessage());
			return m;
		}catch (Exception e) {
			throw new CloneNotSupportedException(e.getMessage());
		}
	}

	public void setAtAllMembers(String atAllMembers) {
		this.atAllMembers = atAllMembers;
	}

}
