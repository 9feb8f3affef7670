package com.rentedex.ctp.common.po.comment;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Persistent comment record; the id and its accessors come from BasePO. All fields are wrapper
 * types, so any field not yet set reads as null.
 */
public class CtpCommentAll extends BasePO {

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

    public CtpCommentAll() {
		initialize();
	}

	/**
	 * The id is set before initialize() runs, so an overriding hook can already read it.
	 */
	public CtpCommentAll(java.lang.Long _id) {
		setId(_id);
		initialize();
	}

	/**
	 * Empty hook called by both constructors. An override runs before any subclass field
	 * initializers, so it must not depend on them.
	 */
	protected void initialize() {		
	}
	
	private Long _createId;
	
	private Date _createDate;
	
	private Date _modifyDate;	
	
	private Integer _moduleType;
	
	private Long _moduleId;
	
	private Integer _ctype;
	
	private String _content;
	
	private String _title;
	
	private Boolean _hidden;
	
	private String _showToId;	
	
	private Long _affairId;
	
	private Integer _forwardCount;
	
	private String _path;

	private  Integer _clevel;

	private Long _pid;

	private String _relateInfo;
	
	private String _extAtt1;
	
	private String _extAtt2;
	
	private String _extAtt3;

	/**
	 * Being an Integer rather than a boolean, this can be null as well as holding a value.
	 */
	private Integer _praiseToSummary;//是否点赞

	private Integer _praiseNumber;//赞数

	private String _praiseMemberIds;//赞人员ids

	
	/**
	 * 返回 createId
	 * @return Long
	 */
	public Long getCreateId() {
		return _createId;
	}

	/**
	 * 设置 createId
	 * @param _createId
	 */
	public void setCreateId(Long _createId) {
		this._createId = _createId;
	}	
	
	/**
	 * 返回 createDate
	 * @return Date
	 */
	public Date getCreateDate() {
		return _createDate;
	}

	/**
	 * 设置 createDate
	 * @param _createDate
	 */
	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}
	
	/**
	 * 返回 modifyDate
	 * @return Date
	 */
	public Date getModifyDate() {
		return _modifyDate;
	}

	/**
	 * 设置 modifyDate
	 * @param _modifyDate
	 */
	public void setModifyDate(Date _modifyDate) {
		this._modifyDate = _modifyDate;
	}
	
	/**
	 * 返回 moduleType
	 * @return Integer
	 */
	public Integer getModuleType() {
		return _moduleType;
	}

	/**
	 * 设置 moduleType
	 * @param _moduleType
	 */
	public void setModuleType(Integer _moduleType) {
		this._moduleType = _moduleType;
	}	
	
	/**
	 * 返回 moduleId
	 * @return Long
	 */
	public Long getModuleId() {
		return _moduleId;
	}

	/**
	 * 设置 moduleId
	 * @param _moduleId
	 */
	public void setModuleId(Long _moduleId) {
		this._moduleId = _moduleId;
	}	
	
	/**
	 * 返回 ctype
	 * @return Integer
	 */
	public Integer getCtype() {
		return _ctype;
	}

	/**
	 * 设置 ctype
	 * @param _ctype
	 */
	public void setCtype(Integer _ctype) {
		this._ctype = _ctype;
	}	
	
	/**
	 * 返回 content
	 * @return String
	 */
	public String getContent() {
		return _content;
	}

	/**
	 * 设置 content
	 * @param _content
	 */
	public void setContent(String _content) {
		this._content = _content;
	}	
	
	/**
	 * 返回 title
	 * @return String
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * 设置 title
	 * @param _title
	 */
	public void setTitle(String _title) {
		this._title = _title;
	}	
	
	/**
	 * 返回 hidden
	 * @return Boolean
	 */
	public Boolean isHidden() {
		return _hidden;
	}

	/**
	 * 设置 hidden
	 * @param _hidden
	 */
	public void setHidden(Boolean _hidden) {
		this._hidden = _hidden;
	}	
	
	/**
	 * 返回 showToId
	 * @return String
	 */
	public String getShowToId() {
		return _showToId;
	}

	/**
	 * 设置 showToId
	 * @param _showToId
	 */
	public void setShowToId(String _showToId) {
		this._showToId = _showToId;
	}	
	
	/**
	 * 返回 affairId
	 * @return Long
	 */
	public Long getAffairId() {
		return _affairId;
	}

	/**
	 * 设置 affairId
	 * @param _affairId
	 */
	public void setAffairId(Long _affairId) {
		this._affairId = _affairId;
	}	
	
	/**
	 * 返回 forwardCount
	 * @return Integer
	 */
	public Integer getForwardCount() {
		return _forwardCount;
	}

	/**
	 * 设置 forwardCount
	 * @param _forwardCount
	 */
	public void setForwardCount(Integer _forwardCount) {
		this._forwardCount = _forwardCount;
	}	
	
	/**
	 * 返回 path
	 * @return String
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * 设置 path
	 * @param _path
	 */
	public void setPath(String _path) {
		this._path = _path;
	}

	/**
	 * 返回 clevel
	 * @return Integer
	 */
	public Integer getClevel() {
		return _clevel;
	}

	/**
	 * 设置 clevel
	 * @param _clevel
	 */
	public void setClevel(Integer _clevel) {
		this._clevel = _clevel;
	}

	/**
	 * 返回 pid
	 * @return Long
	 */
	public Long getPid() {
		return _pid;
	}

	/**
	 * 设置 pid
	 * @param _pid
	 */
	public void setPid(Long _pid) {
		this._pid = _pid;
	}

	/**
	 * 返回 relateInfo
	 * @return String
	 */
	public String getRelateInfo() {
		return _relateInfo;
	}

	/**
	 * 设置 relateInfo
	 * @param _relateInfo
	 */
	public void setRelateInfo(String _relateInfo) {
		this._relateInfo = _relateInfo;
	}

	/**
	 * 返回 extAtt1
	 * @return String
	 */
	public String getExtAtt1() {
		return _extAtt1;
	}

	/**
	 * 设置 extAtt1
	 * @param _extAtt1
	 */
	public void setExtAtt1(String _extAtt1) {
		this._extAtt1 = _extAtt1;
	}	
	
	/**
	 * 返回 extAtt2
	 * @return String
	 */
	public String getExtAtt2() {
		return _extAtt2;
	}

	/**
	 * 设置 extAtt2
	 * @param _extAtt2
	 */
	public void setExtAtt2(String _extAtt2) {
		this._extAtt2 = _extAtt2;
	}	
	
	/**
	 * 返回 extAtt3
	 * @return String
	 */
	public String getExtAtt3() {
		return _extAtt3;
	}

	/**
	 * 设置 extAtt3
	 * @param _extAtt3
	 */
	public void setExtAtt3(String _extAtt3) {
		this._extAtt3 = _extAtt3;
	}

}
