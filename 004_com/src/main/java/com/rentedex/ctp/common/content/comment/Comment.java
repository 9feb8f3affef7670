/*
 * Wraps one stored comment record (CtpCommentAll) for display, adding a parent link, sorted
 * children, praise state for the current user and attachment data parsed from relateInfo. The
 * CtpCommentAll constructor copies every stored field, while toCommentAll builds a fresh record
 * and mergeCommentAll overlays only non-blank values onto an existing one. Whether a hidden
 * comment may be read is decided in isCanView from the current user and values that callers put
 * into the thread context under the four keys below; getEscapedContent builds its HTML from that
 * decision. Children are sorted lazily on read, and attachList is parsed lazily from relateInfo,
 * which can rewrite relateInfo.
 */
package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class Comment {
/**
 * Keys read by isCanView from the thread context, so they must be set before isCanView or
 * getEscapedContent runs. The casts there expect a Long for this key and the affair-member key, a
 * List<Long> for the process-members key and a String for the no-hidden key; any non-empty String
 * makes every hidden comment unreadable.
 */
public static final String THREAD_CTX_NOT_HIDE_TO_ID_KEY = "THREAD_CTX_NOT_HIDE_TO_ID_KEY";
public static final String THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID = "THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID";
public static final String  THREAD_CTX_PROCESS_MEMBERS = "THREAD_CTX_PROCESS_MEMBERS";
public static final String THREAD_CTX_NO_HIDDEN_COMMENT = "THREAD_CTX_NO_HIDDEN_COMMENT";

/**
 * Each key is the int kept in the ctype field. getEnumByKey throws IllegalArgumentException for a
 * key outside -2..1, for example 2.
 */
public static enum CommentType {
	draft(-2, "草稿"),
	sender(-1, "发起人附言"),
	comment(0, "评论"),
	reply(1, "回复");
	
	private int key;
	private String text;

	CommentType(int key, String text) {
		this.key = key;
		this.text = text;
	}
	
	public int getKey() {
		return this.key;
	}

	public String getText() {
		return this.text;
	}
	
	public static CommentType getEnumByKey(int key) {
		for(CommentType e : values()) {
			if(e.getKey() == key) return e;
		}
		throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
	}
	
	/**
	 * Matches the Chinese text exactly; a null or unknown text throws IllegalArgumentException.
	 */
	public static CommentType getEnumByText(String text) {
		for(CommentType e : values()) {
			if(e.getText().equals(text)) return e;
		}
		throw new IllegalArgumentException("未定义的枚举类型!text=" + text);
	}
};

private Long id;

private Long moduleId;

private String showToId;

private String extAtt1;

private String extAtt2;

private Long pid;

private String path;

private Integer moduleType;

private Date modifyDate;

/**
 * Holds a CommentType key. isCanView compares it with the comment key, so it must be non-null when
 * that branch is reached.
 */
private Integer ctype;

private Boolean hidden;

private String content;

private String extAtt3;

private Long createId;

private Date createDate;

private Integer clevel;

private String title;

private String relateInfo;

/**
 * isCanView unboxes this value for hidden comments, so a hidden comment with a null count throws
 * NullPointerException there.
 */
private Integer forwardCount;

private Long affairId;

/**
 * Cache filled by getAttachList; null means relateInfo has not been parsed yet.
 */
private List<Map> attachList;

private Boolean pushMessage;

/**
 * JSON array of two-item arrays, read back by getPushMessageToMembersList.
 */
private String pushMessageToMembers;


/**
 * The sorted flag is cleared only by addChild, so adding through the list that getChildren returns
 * leaves the new item unsorted.
 */
private List<Comment> children = new ArrayList<Comment>();

private boolean sorted = false;

/**
 * isCanView reads the parent's creator; addChild does not set it, so linking a tree also needs
 * setParent.
 */
private Comment parent;

/**
 * Resolved once, when the class is initialized, so AppContext must be able to supply the bean
 * before Comment is first used.
 */
private static OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");

private Boolean praiseToComment;//是否点赞的评论
private Boolean praiseToSummary;//是否点赞的文单
private Integer praiseNumber;//一共赞的次数
private String praiseMemberIds;	//点赞人的id数组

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

public void setPraiseToComment(Boolean praiseToComment) {
	this.praiseToComment = praiseToComment;
}

public Boolean getPraiseToSummary() {
	return praiseToSummary;
}

public void setPraiseToSummary(Boolean praiseToSummary) {
	this.praiseToSummary = praiseToSummary;
}

public Comment() {
}

public Comment(CtpCommentAll commentAll) {
	this.initialize(commentAll);
}

/**
 * Copies the stored fields one by one, then derives the praise flags for the current user and
 * replaces a null praise count with 0.
 */
private void initialize(CtpCommentAll commentAll) {
	this.setId(commentAll.getId());
    this.setModuleId(commentAll.getModuleId());
    this.setShowToId(commentAll.getShowToId());
    this.setExtAtt1(commentAll.getExtAtt1());
    this.setExtAtt2(commentAll.getExtAtt2());
    this.setPid(commentAll.getPid());
    this.setPath(commentAll.getPath());
    this.setContent(commentAll.getContent());
    this.setCreateDate(commentAll.getCreateDate());
    this.setCreateId(commentAll.getCreateId());
    this.setModuleType(commentAll.getModuleType());
    this.setTitle(commentAll.getTitle());
    this.setModifyDate(commentAll.getModifyDate());
    this.setCtype(commentAll.getCtype());
    this.setHidden(commentAll.isHidden());
    this.setExtAtt3(commentAll.getExtAtt3());
    this.setClevel(commentAll.getClevel());
    this.setRelateInfo(commentAll.getRelateInfo());
    this.setForwardCount(commentAll.getForwardCount());
    this.setAffairId(commentAll.getAffairId());
    this.setPraiseToComment(isPraiseToComment(commentAll));
    this.setPraiseToSummary(isPraiseToSummary(commentAll));
    this.setPraiseNumber(getPraiseNumberCount(commentAll));	//一共赞的人数
    this.setPraiseMemberIds(commentAll.getPraiseMemberIds());		//哪些人点赞了这条文单或评论
}

/**
 * Returns the stored count, or 0 when it is null.
 */
private Integer getPraiseNumberCount(CtpCommentAll commentAll) {
	int c = 0;
	if(commentAll.getPraiseNumber() != null){	//防止页面赞的人数出现null
		 return commentAll.getPraiseNumber();
	}
	return c;
}

/**
 * 当前用户是否点赞过这条评论
 * @param commentAll
 * @return
 */
private boolean isPraiseToComment(CtpCommentAll commentAll) {
	// Blank member ids give false without looking up the user, and so does having nobody logged
	// in. Otherwise the user's id is compared with each whole id in the stored text.
	if(Strings.isBlank(commentAll.getPraiseMemberIds())) return false;
	User curUser = AppContext.getCurrentUser();
	if(curUser == null || curUser.getId() == null) return false;	//未登录时不算点赞
	String _cid = curUser.getId().toString();
	
	// Splits on any run of characters other than digits and '-', so "[12,-5]" yields "", "12" and
	// "-5"; user 1 therefore does not match 12.
	for(String s : commentAll.getPraiseMemberIds().split("[^0-9-]+")){
		if(_cid.equals(s)) return true;
	}
	return false;
}
/**
 * 当前用户是否点赞过对应的文单
 * @param commentAll
 * @return
 */
private boolean isPraiseToSummary(CtpCommentAll commentAll) {
	// 点赞的是文单
	if(Integer.valueOf(1).equals(commentAll.getPraiseToSummary())){
		return true;
	}
	return false;
}

/**
 * Builds a new record. attachList, children, parent and the push-message fields are not carried
 * over, and a null praiseToSummary is written as 0.
 */
public CtpCommentAll toCommentAll() {
	CtpCommentAll commentAll = new CtpCommentAll();
	commentAll.setId(this.getId());
    commentAll.setModuleId(this.getModuleId());
    commentAll.setShowToId(this.getShowToId());
    commentAll.setExtAtt1(this.getExtAtt1());
    commentAll.setExtAtt2(this.getExtAtt2());
    commentAll.setPid(this.getPid());
    commentAll.setPath(this.getPath());
    commentAll.setContent(this.getContent());
    commentAll.setCreateDate(this.getCreateDate());
    commentAll.setCreateId(this.getCreateId());
    commentAll.setModuleType(this.getModuleType());
    commentAll.setTitle(this.getTitle());
    commentAll.setModifyDate(this.getModifyDate());
    commentAll.setCtype(this.getCtype());
    commentAll.setHidden(this.isHidden());
    commentAll.setExtAtt3(this.getExtAtt3());
    commentAll.setClevel(this.getClevel());
    commentAll.setRelateInfo(this.getRelateInfo());
    commentAll.setForwardCount(this.getForwardCount());
    commentAll.setAffairId(this.getAffairId());
    if(this.getPraiseToSummary() == null){
    	commentAll.setPraiseToSummary(0);
    }else{
    	commentAll.setPraiseToSummary(this.getPraiseToSummary()?1:0);
    }
    commentAll.setPraiseNumber(this.getPraiseNumber());
    commentAll.setPraiseMemberIds(this.getPraiseMemberIds());
	return commentAll;
}

/**
 * Overlays onto an existing record. Blank strings and null values leave the record's value
 * unchanged, so merging cannot clear a field, and praiseToSummary can be set to 1 but never back
 * to 0. The id, module, parent, creator, create date, level and praise count fields are not
 * copied. A null record throws IllegalArgumentException.
 */
public void mergeCommentAll(CtpCommentAll commentAll) {
	if (commentAll != null) {
		if (Strings.isNotBlank(this.getShowToId())) {
			commentAll.setShowToId(this.getShowToId());
		}
		if (Strings.isNotBlank(this.getExtAtt1())) {
			commentAll.setExtAtt1(this.getExtAtt1());
		}
		if (Strings.isNotBlank(this.getExtAtt2())) {
			commentAll.setExtAtt2(this.getExtAtt2());
		}
		if (Strings.isNotBlank(this.getPath())) {
			commentAll.setPath(this.getPath());
		}
		if (Strings.isNotBlank(this.getContent())) {
			commentAll.setContent(this.getContent());
		}
		if (Strings.isNotBlank(this.getTitle())) {
			commentAll.setTitle(this.getTitle());
		}
		if (this.getModifyDate() != null) {
			commentAll.setModifyDate(this.getModifyDate());
		}
		if (this.getCtype() != null) {
			commentAll.setCtype(this.getCtype());
		}
		if (this.isHidden() != null) {
			commentAll.setHidden(this.isHidden());
		}
		if (Strings.isNotBlank(this.getExtAtt3())) {
			commentAll.setExtAtt3(this.getExtAtt3());
		}
		if (Strings.isNotBlank(this.getRelateInfo())) {
			commentAll.setRelateInfo(this.getRelateInfo());
		}
		if (this.getForwardCount() != null) {
			commentAll.setForwardCount(this.getForwardCount());
		}
		if (this.getAffairId() != null) {
			commentAll.setAffairId(this.getAffairId());
		}
		if (this.getPraiseToSummary() != null && this.getPraiseToSummary() == true) {
			commentAll.setPraiseToSummary(1);
		}
	} else {
		throw new IllegalArgumentException("CtpCommentAll can not be null.");
	}
}

/**
 * 稍微处理显示到页面的评论文本
 * 
 * @return
 */
public String getEscapedContent() {
	String prefix = "";
	// Three results: readable and not hidden gives the escaped content, readable and hidden gives
	// a gray hidden label followed by the content, and unreadable gives the label alone. Readable
	// with null content gives just the prefix.
	boolean show = isCanView();
    if (show && this.isHidden() != null && this.isHidden()) {
      prefix = "<span class='color_gray'>["+ResourceUtil.getString("common.opinion.been.hidden.label")+"]</span>";
    }

    String rt = "&nbsp;";
    if (show) {
      if (this.content != null) {
        // < and > are replaced, newlines become <br> and spaces become &nbsp;. For example, "a<b
        // c" becomes "a&lt;b&nbsp;c".
        rt =prefix+
          this.content.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>").replaceAll(" ", "&nbsp;");
      }
      else rt = prefix;
    }
    else {
    	rt = "<span class='color_gray'>["+ResourceUtil.getString("common.opinion.been.hidden.label")+"]</span>";
    }
    return rt;
}

//返回M1提示
public String getM1Info(){
	// Only these four exact path values produce the localized message, with the path passed as its
	// argument; every other path gives "".
	if(Strings.isNotBlank(path) && ("androidphone".equals(path) || "androidpad".equals(path) ||  
	  "ipad".equals(path) || "iphone".equals(path))){
		return ResourceUtil.getString("common.m1.comment.from.Message",path);
	}else{
		return "";
	}
	
}

/**
 * A comment that is not hidden (hidden null or false) is always readable. For a hidden one, a
 * positive forward count or the no-hidden thread flag denies it first. Otherwise access is granted
 * to the creator, to the parent's creator, or through the thread show-to id, with the affair
 * member id counting as the user. Failing all these, the comma-separated showToId list is checked.
 */
public boolean isCanView() {
	boolean show = false;
    if (this.isHidden() != null && this.isHidden()) {
    	if(this.getForwardCount() > 0)
    		return false;
    	// equals is called on this id below, so a current user must be present.
    	Long currentUserId = AppContext.currentUserId();
    	Long threadCtxShowToId = (Long)AppContext.getThreadContext(THREAD_CTX_NOT_HIDE_TO_ID_KEY);
    	Long documentAffairMemberId = (Long)AppContext.getThreadContext(THREAD_CTX_DOCUMENT_AFFAIR_MEMBER_ID);
        String isSetHidden = (String)AppContext.getThreadContext(THREAD_CTX_NO_HIDDEN_COMMENT);
        if(Strings.isNotEmpty(isSetHidden)) return false;
    	@SuppressWarnings("unchecked")
		List<Long> memberIds = (List<Long>) AppContext.getThreadContext(THREAD_CTX_PROCESS_MEMBERS);
    	boolean isUserInProcess = false;
    	// A null or empty list leaves isUserInProcess false. A user who is in the process does not
    	// act on behalf of the affair member, so that id is dropped.
    	if(Strings.isNotEmpty(memberIds) && memberIds.contains(currentUserId)) isUserInProcess = true;
    	if(isUserInProcess){
    		documentAffairMemberId = null;
    	}
    	// Because && binds tighter than ||, the module and ctype conditions limit only the last
    	// alternative, the thread show-to id; creator and parent-creator matches do not depend on
    	// module or type.
    	if (currentUserId.equals(this.getCreateId()) ||
        		  this.getCreateId().equals(documentAffairMemberId) ||
        		  (parent != null && parent.getCreateId() != null && 
        		  (Long.valueOf(parent.getCreateId()).equals(AppContext.currentUserId()) || 
        			Long.valueOf(parent.getCreateId()).equals(documentAffairMemberId))) ||
        		 (currentUserId.equals(threadCtxShowToId) || (threadCtxShowToId != null && threadCtxShowToId.equals(documentAffairMemberId)))
        		 && (this.moduleType.equals(ModuleType.collaboration.getKey()) || this.moduleType.equals(ModuleType.plan.getKey())) 
        		 && this.ctype.equals(CommentType.comment.getKey())) {
        		 show = true;
    	    }
        else {
            String showTo = this.getShowToId();
            if ( showTo!=null && 
              !"".equals(showTo) ) {
              // Each entry is trimmed and parsed as a long. For "12, 34" and current user 34, the
              // second entry " 34" becomes 34 and matches. A non-numeric entry throws
              // NumberFormatException.
              String[] showToIds = showTo.split(",");
              for(String st : showToIds ) {
                if (Long.valueOf(AppContext.currentUserId()).equals(Long.parseLong(st.trim())) || Long.valueOf(st.trim()).equals(documentAffairMemberId)) {
                  show = true;
                  break;
                }
              }
            }
          }
    }
    else {
      show = true;
    }
    return show;
}

/**
 * Returns the constant 1; children are not consulted.
 */
public Integer getMaxChildPath() {
    Integer rt = 1;
    return rt;
}
/**
 * Comment does not override equals, so this checks whether this exact object is a child.
 */
public boolean containsChild(Comment c) {
	return children.contains(c);
}

public Integer getChildrenCount() {
	return children.size();
}

/**
 * Sorts in ascending creation date once and keeps that order until the next addChild. The
 * comparator returns the sign of the long difference, which avoids an int cast overflowing on
 * large gaps. A child with a null createDate throws NullPointerException. Collections.sort is
 * stable, so equal dates keep insertion order. The live list is returned.
 */
public List<Comment> getChildren() {
	if(!sorted) {
		Comparator<Comment> comparator = new Comparator<Comment>() {
			@Override
			public int compare(Comment o1, Comment o2) {
				long r = o1.getCreateDate().getTime() - o2.getCreateDate().getTime();
				return r > 0 ? 1 : (r < 0 ? -1 : 0);
			}
		};
		Collections.sort(children, comparator);
		sorted = true;
	}
	
	return this.children;
}

public void addChild(Comment child) {
	this.children.add(child);
	sorted = false;
}

public String getCreateDateStr() {
    if (this.createDate != null)
      return DateUtil.format(this.createDate, "yyyy-MM-dd HH:mm");
    return "";
}

public String getCreateName() throws BusinessException {
	// Looks up the display name from createId through OrgHelper.
	return OrgHelper.showMemberNameOnly(this.createId);
}

/**
 * 取ID value
 * @return
 */
public Long getId() {
  return this.id;
}

/**
 * 设置ID value
 * @param id
 */
public void setId(Long id) {
  this.id = id;
}

/**
 * 取主键id
 * @return
 */
public Long getModuleId() {
  return this.moduleId;
}

/**
 * 设置主键id
 * @param moduleId
 */
public void setModuleId(Long moduleId) {
  this.moduleId = moduleId;
}	

/**
 * 取显示到成员
 * @return
 */
public String getShowToId() {
  return this.showToId;
}

/**
 * 设置显示到成员
 * @param showToId
 */
public void setShowToId(String showToId) {
  this.showToId = showToId;
}	

/**
 * 取扩展属性1
 * @return
 */
public String getExtAtt1() {
  return this.extAtt1;
}

/**
 * 设置扩展属性1
 * @param extAtt1
 */
public void setExtAtt1(String extAtt1) {
  this.extAtt1 = extAtt1;
}	

/**
 * 取扩展属性2
 * @return
 */
public String getExtAtt2() {
  return this.extAtt2;
}

/**
 * 设置扩展属性2
 * @param extAtt2
 */
public void setExtAtt2(String extAtt2) {
  this.extAtt2 = extAtt2;
}	

/**
 * 取父ID
 * @return
 */
public Long getPid() {
  return this.pid;
}

/**
 * 设置父ID
 * @param pid
 */
public void setPid(Long pid) {
  this.pid = pid;
}	

/**
 * 取路径
 * @return
 */
public String getPath() {
  return this.path;
}

/**
 * 设置路径
 * @param path
 */
public void setPath(String path) {
  this.path = path;
}	

/**
 * 取moudle type
 * @return
 */
public Integer getModuleType() {
  return this.moduleType;
}

/**
 * 设置module type
 * @param moduleType
 */
public void setModuleType(Integer moduleType) {
  this.moduleType = moduleType;
}	

/**
 * 取modify date
 * @return
 */
public Date getModifyDate() {
  return this.modifyDate;
}

/**
 * 设置modify date
 * @param modifyDate
 */
public void setModifyDate(Date modifyDate) {
  this.modifyDate = modifyDate;
}	

/**
 * 取评论类型
 * @return
 */
public Integer getCtype() {
  return this.ctype;
}

/**
 * 设置评论类型
 * @param ctype
 */
public void setCtype(Integer ctype) {
  this.ctype = ctype;
}	

/**
 * 取是否hidden
 * @return
 */
public Boolean isHidden() {
  return this.hidden;
}

/**
 * 设置是否hidden
 * @param hidden
 */
public void setHidden(Boolean hidden) {
  this.hidden = hidden;
}	

/**
 * 取内容
 * @return
 */
public String getContent() {
  return this.content;
}

/**
 * 设置内容
 * @param content
 */
public void setContent(String content) {
  this.content = content;
}	

/**
 * 取扩展属性3
 * @return
 */
public String getExtAtt3() {
  return this.extAtt3;
}

/**
 * 设置扩展属性3
 * @param extAtt3
 */
public void setExtAtt3(String extAtt3) {
  this.extAtt3 = extAtt3;
}	

/**
 * 取creater id
 * @return
 */
public Long getCreateId() {
  return this.createId;
}

/**
 * 设置creater id
 * @param createId
 */
public void setCreateId(Long createId) {
  this.createId = createId;
}	

/**
 * 取创建时间
 * @return
 */
public Date getCreateDate() {
  return this.createDate;
}

/**
 * 设置创建时间
 * @param createDate
 */
public void setCreateDate(Date createDate) {
  this.createDate = createDate;
}	

/**
 * 取层级
 * @return
 */
public Integer getClevel() {
  return this.clevel;
}

/**
 * 设置层级
 * @param clevel
 */
public void setClevel(Integer clevel) {
  this.clevel = clevel;
}	

/**
 * 取标题
 * @return
 */
public String getTitle() {
  return this.title;
}

/**
 * 设置标题
 * @param title
 */
public void setTitle(String title) {
  this.title = title;
}

/**
 * 取关联信息
 * @return
 */
public String getRelateInfo() {
	// Parsing runs first, so the first read can return relateInfo rewritten with a "v" entry added
	// to each item.
	getAttachList();
  return this.relateInfo;
}

/**
 * 设置关联信息
 * @param relateInfo
 */
public void setRelateInfo(String relateInfo) {
  this.relateInfo = relateInfo;
}

/**
 * 判断是否有附件
 * @return
 */
public boolean isHasRelateAttach() {
	List<Map> al = this.getAttachList();
	if(al != null) {
		for(Map m : al) {
			// String.valueOf makes Integer 0 and "0" match alike; an item with no type becomes
			// "null" and does not match.
			if("0".equals(String.valueOf(m.get("type")))) return true;
		}
	}
	
	return false;
}

/**
 * 判断是否有关联文档
 * @return
 */
public boolean isHasRelateDocument() {
	List<Map> al = this.getAttachList();
	if(al != null) {
		for(Map m : al) {
			if("2".equals(String.valueOf(m.get("type")))) return true;
		}
	}
	
	return false;
}


/**
 * 取转发数
 * @return
 */
public Integer getForwardCount() {
  return this.forwardCount;
}

/**
 * 设置转发数
 * @param forwardCount
 */
public void setForwardCount(Integer forwardCount) {
  this.forwardCount = forwardCount;
}

/**
 * 取affair id
 * @return
 */
public Long getAffairId() {
  return this.affairId;
}

/**
 * 设置affair id
 * @param affairId
 */
public void setAffairId(Long affairId) {
  this.affairId = affairId;
}

/**
 * Parses only when relateInfo starts with "["; otherwise an empty list is cached. Each parsed item
 * gets a "v" value from Attachment, and if there is at least one item, relateInfo is serialized
 * again so that it carries those values. If parsing yields null, the cache stays empty and the
 * next call parses again. setAttachList replaces the cache without touching relateInfo.
 */
public List<Map> getAttachList() {
	if(this.attachList == null) {
		if(this.relateInfo != null && this.relateInfo.startsWith("[")) {
			this.attachList = JSONUtil.parseJSONString(this.relateInfo, List.class);
		}
		else this.attachList = new ArrayList<Map>(0);
		
		if(this.attachList != null) {
			boolean ved = false;
			for (Map m : this.attachList) {
				ved = true;
				Attachment att = new Attachment(m);
				m.put("v", att.getV());
			}
			if(ved) {
				this.relateInfo = JSONUtil.toJSONString(this.attachList);
			}
		}
	}
	return attachList;
}

public void setAttachList(List<Map> attachList) {
	this.attachList = attachList;
}

/**
 * For [["5","7"]] the result is one array {5, 7}. Items after the second in an inner list are
 * ignored, an inner list with fewer than two items throws IndexOutOfBoundsException, and a blank
 * string gives an empty list.
 */
public List<Long[]> getPushMessageToMembersList() {
	List<Long[]> result = new ArrayList<Long[]>();
	
	if(Strings.isNotBlank(pushMessageToMembers)) {
		List<List> l = JSONUtil.parseJSONString(pushMessageToMembers, List.class);
		for(List<String> mm : l) {
			Long[] lm = new Long[]{Long.valueOf(mm.get(0)), Long.valueOf(mm.get(1))};
			result.add(lm);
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
 * BeanUtils.cloneBean creates an instance with the no-arg constructor and copies the properties
 * that have both a getter and a setter. Children has no setter and so is not copied. isHidden and
 * isPushMessage return Boolean, which JavaBeans does not treat as a getter, so those two values
 * are not copied either. Copying calls getRelateInfo, which can parse the attachments of this
 * instance. Any failure is rethrown as CloneNotSupportedException with only its message.
 */
public Object clone(Long newId) throws CloneNotSupportedException {
	try {
		Comment m =  (Comment) BeanUtils.cloneBean(this);
		m.setId(newId);
		return m;
	} catch(Exception e) {
		throw new CloneNotSupportedException(e.getMessage());
	}
}
}
