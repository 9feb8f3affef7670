/*
 * Holds one comment record as a plain mutable bean: who wrote it and when, which module item it
 * belongs to, its kind, plain and rich text, reply links, forward and praise figures, and
 * organisation ids. No field has an initializer, so each stays null until its setter runs. Every
 * setter assigns its argument as given, with no check and no copy. Both constructors end by
 * calling the no-op initialize hook, so a subclass can add setup there. The praise count and the
 * praise member ids are set separately, and nothing here keeps them in step.
 */
package com.rentedex.ctp.common.po.comment;

/**
 * The id used by the second constructor is stored through setId, which comes from the base class.
 */
public class CtpCommentAll extends com.rentedex.ctp.common.po.BasePO {
	//评论人id
    private java.lang.Long _createId;
	//创建时间
	private java.util.Date _createDate;
	//最后更新时间
	private java.util.Date _modifyDate;
	//应用类型(FormApp)
	private java.lang.Integer _moduleType;
	//主题ID
	private java.lang.Long _moduleId;
	//0内容 1 转发 2 Bulletin附件评论 3回评
	private java.lang.Integer _ctype;
	//评论内容
	private java.lang.String _content;
	//转发的标题
	private String _title;
	//是否为回评
	private java.lang.Boolean _hidden;
	/**
	 * A String, unlike the Long id fields around it; it is stored as given and nothing here parses
	 * it.
	 */
	private String _showToId;
	private Long _affairId;
	//转发数量
	private Integer _forwardCount;
	/**
	 * Path and level are set independently of each other and of the parent comment id; nothing in
	 * this class derives one from another or keeps them consistent.
	 */
	private String _path;
	private Integer _clevel;
	//当前回评被回评评论ID
	private Long _pid;
	//当前回评回复人信息
	private String _relateInfo;

	private String _extAtt1;//待办标题

	private String _extAtt2;//待办转发的应用模块类型
	private String _extAtt3;//待办标题颜色
	/**
	 * Carries the same unit-id note as accountId, but the two are separate fields: setting one
	 * leaves the other unchanged.
	 */
	private String _extAtt4;//单位id

	/**
	 * Kept apart from the plain content field; setting either one does not fill in or clear the
	 * other.
	 */
	private String richContent;//富文本内容
    private Long departmentId; //部门id
    private Long postId; //岗位id

    /**
     * 组织机构无关维度有三个：
     * 1.单位
     * 2.部门
     * 3.岗位
     */
    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Declared below its accessors, but Java field order does not matter here; it is null until
     * setAccountId runs.
     */
    private Long accountId; //单位id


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

    public String getRichContent() {
        return richContent;
    }

    public void setRichContent(String richContent) {
        this.richContent = richContent;
    }



    /**
     * The setter accepts any Integer, so a value other than the documented one or null is stored
     * as it stands.
     */
    private Integer _praiseToSummary; //状态 1：点赞   null：取消 点赞，唯一标识
    /**
     * Not computed from the praise member ids; a caller that adds a member id must update this
     * count itself, or the two will disagree.
     */
    private Integer  _praiseNumber; //点赞数目

    public Integer getPraiseToSummary() {
        return _praiseToSummary;
    }

    public void setPraiseToSummary(Integer praiseToSummary) {
        this._praiseToSummary = praiseToSummary;
    }

    public Integer getPraiseNumber() {
        return _praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this._praiseNumber = praiseNumber;
    }

    public String getPraiseMemberIds() {
        return _praiseMemberIds;
    }

    public void setPraiseMemberIds(String praiseMemberIds) {
        this._praiseMemberIds = praiseMemberIds;
    }

    private String _praiseMemberIds;  //点赞人员id

    /**
     * Runs the initialize hook, a no-op here, as the last step of construction.
     */
    public CtpCommentAll() {
        this.initialize();
    }

    /**
     * The id is set before initialize runs, so an overriding initialize can already read it;
     * swapping the two calls would hand it a null id.
     */
    public CtpCommentAll(java.lang.Long _id) {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {}





    /**
     * @return  评论人id
     */

    public java.lang.Long getCreateId() {
        return this._createId;
    }

    /**
     * 设置
     * @param _createId  评论人id
     */
    public void setCreateId(java.lang.Long _createId) {
        this._createId = _createId;
    }

    /**
     * @return  创建时间
     */
    public java.util.Date getCreateDate() {
        return this._createDate;
    }

    /**
     * 设置
     * @param _createDate  创建时间
     */
    public void setCreateDate(java.util.Date _createDate) {
        this._createDate = _createDate;
    }

    /**
     * @return  最后更新时间
     */
    public java.util.Date getModifyDate() {
        return this._modifyDate;
    }

    /**
     * 设置
     * @param _modifyDate  最后更新时间
     */
    public void setModifyDate(java.util.Date _modifyDate) {
        this._modifyDate = _modifyDate;
    }

    /**
     * @return  应用类型(FormApp)
     */
    public java.lang.Integer getModuleType() {
        return this._moduleType;
    }

    /**
     * 设置
     * @param _moduleType  应用类型(FormApp)
     */
    public void setModuleType(java.lang.Integer _moduleType) {
        this._moduleType = _moduleType;
    }

    /**
     * @return  主题ID
     */
    public java.lang.Long getModuleId() {
        return this._moduleId;
    }

    /**
     * 设置
     * @param _moduleId  主题ID
     */
    public void setModuleId(java.lang.Long _moduleId) {
        this._moduleId = _moduleId;
    }

    /**
     * @return  0内容 1 转发 2 Bulletin附件评论 3回评
     */
    public java.lang.Integer getCtype() {
        return this._ctype;
    }

    /**
     * 设置
     * @param _ctype  0内容 1 转发 2 Bulletin附件评论 3回评
     */
    public void setCtype(java.lang.Integer _ctype) {
        this._ctype = _ctype;
    }

    /**
     * @return  评论内容
     */
    public java.lang.String getContent() {
        return this._content;
    }

    /**
     * 设置
     * @param _content  评论内容
     */
    public void setContent(java.lang.String _content) {
        this._content = _content;
    }

    /**
     * @return  转发的标题
     */
    public String getTitle() {
        return this._title;
    }

    /**
     * 设置
     * @param _title  转发的标题
     */
    public void setTitle(String _title) {
        this._title = _title;
    }

    /**
     * @return  是否为回评
     */
    public java.lang.Boolean isHidden() {
        return this._hidden;
    }

    /**
     * 设置
     * @param _hidden  是否为回评
     */
    public void setHidden(java.lang.Boolean _hidden) {
        this._hidden = _hidden;
    }

    public String getShowToId() {
        return this._showToId;
    }

    public void setShowToId(String _showToId) {
        this._showToId = _showToId;
    }

    public Long getAffairId() {
        return this._affairId;
    }

    public void setAffairId(Long _affairId) {
        this._affairId = _affairId;
    }

    /**
     * @return  转发数量
     */
    public Integer getForwardCount() {
        return this._forwardCount;
    }

    /**
     * 设置
     * @param _forwardCount  转发数量
     */
    public void setForwardCount(Integer _forwardCount) {
        this._forwardCount = _forwardCount;
    }

    public String getPath() {
        return this._path;
    }

    public void setPath(String _path) {
        this._path = _path;
    }

    public Integer getClevel() {
        return this._clevel;
    }

    public void setClevel(Integer _clevel) {
        this._clevel = _clevel;
    }

    /**
     * @return  当前回评被回评评论ID
     */
    public Long getPid() {
        return this._pid;
    }

    /**
     * 设置
     * @param _pid  当前回评被回评评论ID
     */
    public void setPid(Long _pid) {
        this._pid = _pid;
    }

    /**
     * @return  当前回评回复人信息
     */
    public String getRelateInfo() {
        return this._relateInfo;
    }

    /**
     * 设置
     * @param _relateInfo  当前回评回复人信息
     */
    public void setRelateInfo(String _relateInfo) {
        this._relateInfo = _relateInfo;
    }

	public String getExtAtt1() {
		return _extAtt1;
	}

	public void setExtAtt1(String extAtt1) {
		this._extAtt1 = extAtt1;
	}

	public String getExtAtt2() {
		return _extAtt2;
	}

	public void setExtAtt2(String extAtt2) {
		this._extAtt2 = extAtt2;
	}

	public String getExtAtt3() {
		return _extAtt3;
	}

	public void setExtAtt3(String extAtt3) {
		this._extAtt3 = extAtt3;
	}

	public String getExtAtt4() {
		return _extAtt4;
	}

	public void setExtAtt4(String extAtt4) {
		this._extAtt4 = extAtt4;
	}
}
