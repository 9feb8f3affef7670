/*
 * Holds the shared state of a template record: source and type codes, subject, author and edit
 * stamps, workflow and body links, state flags, organisation and people fields, and several
 * version and binding fields. Most fields start null. The praise, copy and AI flags, the
 * track-workflow value and the people strings have defaults instead. Two setters, setCanPraise and
 * setCanAIProcessing, ignore null to keep those flags set. cloneProperty copies most fields onto
 * another instance through its setters; CtpTemplate.clone builds on it.
 */
package com.rentedex.ctp.common.po.template;

import java.util.Date;

/**
 * 模板抽象类，0 代表模板，1代表预置模板库，2代表默认模板库, 3代表流程重复使用
 */
public class AbstractTemplate extends com.rentedex.ctp.common.po.BasePO {
    /**
     * Fixes the class's identity for Java serialization; changing it makes streams written with
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1125227449233901997L;
    //类别id
    private java.lang.Long _categoryId;
    //模板来源
    private java.lang.Integer _moduleType;
    //二级来源
    private java.lang.Long _subModuleType;
    //类型
    private java.lang.String _type;
    //名称
    private java.lang.String _subject;
    //系统
    private java.lang.Boolean _system;
    //作者
    private java.lang.Long _memberId;
    //创建时间
    private java.util.Date _createDate;
    //最后修改人
    private java.lang.Long _modifyMember;
    //最后修改时间
    private java.util.Date _modifyDate;
    //摘要
    private java.lang.String _summary;
    //流程ID
    private java.lang.Long _workflowId;
    //内容
    private java.lang.Long _body;
    //内容类型
    private java.lang.String _bodyType;
    //模板状态
    private java.lang.Integer _state;
    //是否删除
    private java.lang.Boolean _delete;
    //公文是否支持督办
    private java.lang.Boolean _canSupervise;
    //是否是流程重记录
    private Integer _canTrackWorkflow = 0;
    //描述
    private java.lang.String _description;
    //所属单位
    private java.lang.Long _orgAccountId;
    //唯一标识
    private java.lang.String _identifier;
    //协同基础属性项目情况
    private java.lang.Long _projectId;
    //绑定的表单主表ID
    private java.lang.Long _formParentid;
    //公文模板的模板编号
    private java.lang.String _templeteNumber;
    //colSubject
    private java.lang.String _colSubject;
    //标准用时时长
    private java.lang.Long _standardDuration;
    //位置
    private java.lang.Integer _sort;

    // 表单应用ID
    private Long formAppId;

    /**
     * No initializer, so this is null until setScanCodeInput runs; cloneProperty copies it.
     */
    private Boolean scanCodeInput;

    /**
     * Null until set; cloneProperty copies it together with scanCodeInput.
     */
    private Boolean signetProtect;
    //是否可点赞
    private Boolean canPraise = true;
    //是否可复制
    private Boolean canCopy = true;
    //是否可AI处理
    private Boolean canAIProcessing = false;
    //所属单位ID
    private Long belongOrg;
    //责任人
    private String responsible="";
    //复核人
    private String auditor="";
    //咨询人
    private String consultant="";
    //知会人
    private String inform="";
    //流程复核人
    private String processAuditor;
    //模板发布时间
    private java.util.Date publishTime;
    //主要使用单位
    private String coreUseOrg="";
    //流程密级
    private Integer processLevel;
    //公文模版标签信息
    private String markInfo;
    // 套红模板
    private Long _taohongTemplete;
    // 与公文文单关联的公文主记录id
    private Long edocSummaryId;
    //版本号 跟模板在线协作有关
    private Integer version;
    /**
     * No initializer; cloneProperty copies it next to version.
     */
    private Integer substate;
    /**
     * Neither this nor bindTHTemplateId is copied by cloneProperty, so a clone keeps whatever
     * value the target already has, null for a fresh instance.
     */
    private String bindMarkInfo;
    //绑定的套红模板id
    private Long bindTHTemplateId;

    /**
     * Does nothing itself, and unlike the concrete entities it calls no initialize hook. Field
     * initializers still run, so a new instance starts with canPraise and canCopy true,
     * canAIProcessing false, canTrackWorkflow 0, and responsible, auditor, consultant, inform and
     * coreUseOrg as empty strings.
     */
    public AbstractTemplate() {

    }
    
    public Integer getSubstate() {
        return substate;
    }

    public void setSubstate(Integer substate) {
        this.substate = substate;
    }

    public String getBindMarkInfo() {
        return bindMarkInfo;
    }

    public void setBindMarkInfo(String bindMarkInfo) {
        this.bindMarkInfo = bindMarkInfo;
    }

    public Long getBindTHTemplateId() {
        return bindTHTemplateId;
    }

    public void setBindTHTemplateId(Long bindTHTemplateId) {
        this.bindTHTemplateId = bindTHTemplateId;
    }

    /**
     * Null until set; cloneProperty carries it over unchanged.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * cloneProperty does not copy this field, so a clone's markInfo is not taken from the source.
     */
    public String getMarkInfo() {
		return markInfo;
	}

	public void setMarkInfo(String markInfo) {
		this.markInfo = markInfo;
	}

	/**
	 * The accessor names use the spelling Templete, matching the field; this value is not copied
	 * by cloneProperty.
	 */
	public Long getTaohongTemplete() {
       return _taohongTemplete;
    }

    public void setTaohongTemplete(Long taohongTemplete) {
        this._taohongTemplete = taohongTemplete;
    }

    /**
     * Not copied by cloneProperty, so a clone does not keep the link to the source's document
     * record.
     */
    public Long getEdocSummaryId() {
        return edocSummaryId;
    }

    public void setEdocSummaryId(Long edocSummaryId) {
        this.edocSummaryId = edocSummaryId;
    }

    /**
     * Starts true, but setCanCopy has no null guard, so after setCanCopy(null) this returns null,
     * unlike getCanPraise.
     */
    public Boolean getCanCopy() {
        return canCopy;
    }
    public void setCanCopy(Boolean canCopy) {
        this.canCopy = canCopy;
    }
    /**
     * Starts true, and the setter skips null, so through this class's methods it does not become
     * null.
     */
    public Boolean getCanPraise() {
        return canPraise;
    }
    /**
     * A null argument is ignored and the previous value stays. Example: setCanPraise(false) then
     * setCanPraise(null) leaves false; there is no way through this setter to clear it to null.
     */
    public void setCanPraise(Boolean canPraise) {
        if(canPraise!= null){
            this.canPraise = canPraise;
        }
    }
    public Boolean getScanCodeInput() {
        return scanCodeInput;
    }

    public void setScanCodeInput(Boolean scanCodeInput) {
        this.scanCodeInput = scanCodeInput;
    }

    /**
     * Copied by cloneProperty.
     */
    public Long getFormAppId() {
        return formAppId;
    }

    public void setFormAppId(Long formAppId) {
        this.formAppId = formAppId;
    }

    /**
     * @return 类别id
     */
    public java.lang.Long getCategoryId() {
        return this._categoryId;
    }

    /**
     * Null until set, and the setter accepts null.
     */
    public Boolean getCanSupervise() {
        return _canSupervise;
    }

    public void setCanSupervise(Boolean canSupervise) {
        this._canSupervise = canSupervise;
    }

    /**
     * 设置
     *
     * @param _categoryId 类别id
     */
    public void setCategoryId(java.lang.Long _categoryId) {
        this._categoryId = _categoryId;
    }

    /**
     * @return 模板来源
     */
    public java.lang.Integer getModuleType() {
        return this._moduleType;
    }

    /**
     * Starts at 0, but the setter accepts null, so callers that unbox it to int must allow for
     * null.
     */
    public Integer getCanTrackWorkflow() {
        return _canTrackWorkflow;
    }

    public void setCanTrackWorkflow(Integer canTrackWorkflow) {
        this._canTrackWorkflow = canTrackWorkflow;
    }


    /**
     * 设置
     *
     * @param _moduleType 模板来源
     */
    public void setModuleType(java.lang.Integer _moduleType) {
        this._moduleType = _moduleType;
    }

    /**
     * @return 二级来源
     */
    public java.lang.Long getSubModuleType() {
        return this._subModuleType;
    }

    /**
     * 设置
     *
     * @param _subModuleType 二级来源
     */
    public void setSubModuleType(java.lang.Long _subModuleType) {
        this._subModuleType = _subModuleType;
    }

    /**
     * @return 类型
     */
    public java.lang.String getType() {
        return this._type;
    }

    /**
     * 设置
     *
     * @param _type 类型
     */
    public void setType(java.lang.String _type) {
        this._type = _type;
    }

    /**
     * @return 名称
     */
    public java.lang.String getSubject() {
        return this._subject;
    }

    /**
     * 设置
     *
     * @param _subject 名称
     */
    public void setSubject(java.lang.String _subject) {
        this._subject = _subject;
    }

    /**
     * @return 系统
     */
    public java.lang.Boolean isSystem() {
        return this._system;
    }

    /**
     * 设置
     *
     * @param _system 系统
     */
    public void setSystem(java.lang.Boolean _system) {
        this._system = _system;
    }

    /**
     * @return 作者
     */
    public java.lang.Long getMemberId() {
        return this._memberId;
    }

    /**
     * 设置
     *
     * @param _memberId 作者
     */
    public void setMemberId(java.lang.Long _memberId) {
        this._memberId = _memberId;
    }

    /**
     * @return 创建时间
     */
    public java.util.Date getCreateDate() {
        return this._createDate;
    }

    /**
     * 设置
     *
     * @param _createDate 创建时间
     */
    public void setCreateDate(java.util.Date _createDate) {
        this._createDate = _createDate;
    }

    /**
     * @return 最后修改人
     */
    public java.lang.Long getModifyMember() {
        return this._modifyMember;
    }

    /**
     * 设置
     *
     * @param _modifyMember 最后修改人
     */
    public void setModifyMember(java.lang.Long _modifyMember) {
        this._modifyMember = _modifyMember;
    }

    /**
     * @return 最后修改时间
     */
    public java.util.Date getModifyDate() {
        return this._modifyDate;
    }

    /**
     * 设置
     *
     * @param _modifyDate 最后修改时间
     */
    public void setModifyDate(java.util.Date _modifyDate) {
        this._modifyDate = _modifyDate;
    }

    /**
     * @return 摘要
     */
    public java.lang.String getSummary() {
        return this._summary;
    }

    /**
     * 设置
     *
     * @param _summary 摘要
     */
    public void setSummary(java.lang.String _summary) {
        this._summary = _summary;
    }

    /**
     * @return 流程ID
     */
    public java.lang.Long getWorkflowId() {
        return this._workflowId;
    }

    /**
     * 设置
     *
     * @param _workflowId 流程ID
     */
    public void setWorkflowId(java.lang.Long _workflowId) {
        this._workflowId = _workflowId;
    }

    /**
     * @return 内容
     */
    public java.lang.Long getBody() {
        return this._body;
    }

    /**
     * 设置
     *
     * @param _body 内容
     */
    public void setBody(java.lang.Long _body) {
        this._body = _body;
    }

    /**
     * @return 内容类型
     */
    public java.lang.String getBodyType() {
        return this._bodyType;
    }

    /**
     * 设置
     *
     * @param _bodyType 内容类型
     */
    public void setBodyType(java.lang.String _bodyType) {
        this._bodyType = _bodyType;
    }

    /**
     * @return 模板状态
     */
    public java.lang.Integer getState() {
        return this._state;
    }

    /**
     * 设置
     *
     * @param _state 模板状态
     */
    public void setState(java.lang.Integer _state) {
        this._state = _state;
    }

    /**
     * @return 是否删除
     */
    public java.lang.Boolean isDelete() {
        return this._delete;
    }

    /**
     * 设置
     *
     * @param _delete 是否删除
     */
    public void setDelete(java.lang.Boolean _delete) {
        this._delete = _delete;
    }

    /**
     * @return 描述
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * 设置
     *
     * @param _description 描述
     */
    public void setDescription(java.lang.String _description) {
        this._description = _description;
    }

    /**
     * @return 所属单位
     */
    public java.lang.Long getOrgAccountId() {
        return this._orgAccountId;
    }

    /**
     * 设置
     *
     * @param _orgAccountId 所属单位
     */
    public void setOrgAccountId(java.lang.Long _orgAccountId) {
        this._orgAccountId = _orgAccountId;
    }

    /**
     * @return 唯一标识
     */
    public java.lang.String getIdentifier() {
        return this._identifier;
    }

    /**
     * 设置
     *
     * @param _identifier 唯一标识
     */
    public void setIdentifier(java.lang.String _identifier) {
        this._identifier = _identifier;
    }

    /**
     * @return 协同基础属性项目情况
     */
    public java.lang.Long getProjectId() {
        return this._projectId;
    }

    /**
     * 设置
     *
     * @param _projectId 协同基础属性项目情况
     */
    public void setProjectId(java.lang.Long _projectId) {
        this._projectId = _projectId;
    }

    /**
     * @return 绑定的表单主表ID
     */
    public java.lang.Long getFormParentid() {
        return this._formParentid;
    }

    /**
     * 设置
     *
     * @param _formParentid 绑定的表单主表ID
     */
    public void setFormParentid(java.lang.Long _formParentid) {
        this._formParentid = _formParentid;
    }

    /**
     * @return 公文模板的模板编号
     */
    public java.lang.String getTempleteNumber() {
        return this._templeteNumber;
    }

    /**
     * 设置
     *
     * @param _templeteNumber 公文模板的模板编号
     */
    public void setTempleteNumber(java.lang.String _templeteNumber) {
        this._templeteNumber = _templeteNumber;
    }

    /**
     * @return colSubject
     */
    public java.lang.String getColSubject() {
        return this._colSubject;
    }

    /**
     * 设置
     *
     * @param _colSubject colSubject
     */
    public void setColSubject(java.lang.String _colSubject) {
        this._colSubject = _colSubject;
    }

    /**
     * @return 标准用时时长
     */
    public java.lang.Long getStandardDuration() {
        return this._standardDuration;
    }

    /**
     * 设置
     *
     * @param _standardDuration 标准用时时长
     */
    public void setStandardDuration(java.lang.Long _standardDuration) {
        this._standardDuration = _standardDuration;
    }

    /**
     * @return 位置
     */
    public java.lang.Integer getSort() {
        return this._sort;
    }

    /**
     * 设置
     *
     * @param _sort 位置
     */
    public void setSort(java.lang.Integer _sort) {
        this._sort = _sort;
    }

    /**
     * 是否启用印章防伪
     */
    public Boolean getSignetProtect() {
        return signetProtect;
    }

    /**
     * 设置是否可以印章防伪
     */
    public void setSignetProtect(Boolean signetProtect) {
        this.signetProtect = signetProtect;
    }

    public Long getBelongOrg() {
        return belongOrg;
    }

    public void setBelongOrg(Long belongOrg) {
        this.belongOrg = belongOrg;
    }

    /**
     * Starts as an empty string, so it reads as null only after an explicit setAuditor(null);
     * consultant, inform and responsible behave the same way.
     */
    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getInform() {
        return inform;
    }

    public void setInform(String inform) {
        this.inform = inform;
    }

    /**
     * Unlike the other people fields this has no initializer, so it is null until set.
     */
    public String getProcessAuditor() {
        return processAuditor;
    }

    public void setProcessAuditor(String processAuditor) {
        this.processAuditor = processAuditor;
    }

    /**
     * Returns the stored Date object itself; cloneProperty hands this same object to the copy, so
     * source and copy share it.
     */
    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }


    /**
     * Copies this object's state onto the given target by calling one setter per field, reading
     * through the getters. The copy is shallow: Date objects and Strings are shared, not
     * duplicated. Fields with no line here keep the target's own value: canPraise, canCopy,
     * canAIProcessing, markInfo, the red-header template id, edocSummaryId, bindMarkInfo and
     * bindTHTemplateId. From the base class only the id is set. The target must not be null; the
     * first call on it would throw NullPointerException.
     */
    protected void cloneProperty(AbstractTemplate template) {
        // The copy receives the same id as the source, so the two carry an identical id after this
        // call.
        template.setId(this.getId());
        template.setBody(this.getBody());
        template.setBodyType(this.getBodyType());
        template.setCanSupervise(this.getCanSupervise());
        template.setCanTrackWorkflow(this.getCanTrackWorkflow());
        template.setCategoryId(this.getCategoryId());
        template.setColSubject(this.getColSubject());
        // createDate and modifyDate pass the same Date objects, so a later change to one object is
        // seen by both templates.
        template.setCreateDate(this.getCreateDate());
        // Boolean wrappers are passed straight through, so a null delete or system flag stays null
        // on the copy.
        template.setDelete(this.isDelete());
        template.setDescription(this.getDescription());
        template.setFormParentid(this.getFormParentid());
        template.setIdentifier(this.getIdentifier());
        template.setMemberId(this.getMemberId());
        template.setModifyDate(this.getModifyDate());
        template.setModifyMember(this.getModifyMember());
        template.setModuleType(this.getModuleType());
        template.setOrgAccountId(this.getOrgAccountId());
        template.setProjectId(this.getProjectId());
        template.setSort(this.getSort());
        template.setStandardDuration(this.getStandardDuration());
        template.setState(this.getState());
        template.setSubject(this.getSubject());
        template.setSubModuleType(this.getSubModuleType());
        template.setSummary(this.getSummary());
        template.setSystem(this.isSystem());
        template.setTempleteNumber(this.getTempleteNumber());
        template.setType(this.getType());
        template.setWorkflowId(this.getWorkflowId());
        template.setBelongOrg(this.getBelongOrg());
        template.setResponsible(this.getResponsible());
        template.setAuditor(this.getAuditor());
        template.setConsultant(this.getConsultant());
        template.setInform(this.getInform());
        template.setProcessAuditor(this.getProcessAuditor());
        template.setPublishTime(this.getPublishTime());
        template.setProcessLevel(this.getProcessLevel());
        template.setCoreUseOrg(this.getCoreUseOrg());
        template.setFormAppId(this.getFormAppId());
        template.setVersion(this.getVersion());
        template.setSubstate(this.getSubstate());
        template.setScanCodeInput(this.getScanCodeInput());
        // Last copied field; fields added to this class later are copied only if a line is added
        // to this list.
        template.setSignetProtect(this.getSignetProtect());
    }

    /**
     * Starts as an empty string rather than null.
     */
    public String getCoreUseOrg() {
        return coreUseOrg;
    }

    public void setCoreUseOrg(String coreUseOrg) {
        this.coreUseOrg = coreUseOrg;
    }

    /**
     * Null until set; cloneProperty copies it.
     */
    public Integer getProcessLevel() {
        return processLevel;
    }

    public void setProcessLevel(Integer processLevel) {
        this.processLevel = processLevel;
    }

    /**
     * Starts false, and the setter skips null, so through this class's methods it does not become
     * null.
     */
    public Boolean getCanAIProcessing() {
        return canAIProcessing;
    }

    /**
     * A null argument is ignored. Example: setCanAIProcessing(true) then setCanAIProcessing(null)
     * leaves true.
     */
    public void setCanAIProcessing(Boolean canAIProcessing) {
        if(canAIProcessing!=null){
            this.canAIProcessing = canAIProcessing;
        }
    }

}
