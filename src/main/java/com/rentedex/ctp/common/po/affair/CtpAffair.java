/*
 * Holds one affair record: its receiver and sender, subject, module and business object, state
 * flags, reminder and deadline values, timing figures, delegation data and the form view and
 * operation it is bound to. Most members are plain accessor pairs, and a few Boolean getters turn
 * a null field into false. Only the form binding has logic. setFormId and setFormOperationId store
 * raw ids. getMultiViewStr merges them into the multi-view string and rewrites that field.
 * getFirstViewAndOperation splits its first entry. The deprecated getFormId and getFormOperationId
 * read back from that split, so the two setters must run before these getters.
 */
package com.rentedex.ctp.common.po.affair;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;
import java.util.Date;

/**
 * <p>
 * Title: CTP
 * </p>
 * <p>
 * Description: 我的事项实体类
 * </p>
 * 
 */
public class CtpAffair extends BasePO {

	private static final long serialVersionUID = -3920564327945012592L;

	private Boolean _coverTime = Boolean.FALSE; // 协同指定回退的节点权限，指定了回退节点后，这里值为true，如果提交再改为false。
	private Long _memberId;// 人员ID,即接收该事项的人员id
	private Long _senderId;// 发送人ID
	private String _subject;// 主题
	private Integer _app;// 模块
	private Long _objectId;// 业务对象ID
	private Long _subObjectId;// 业务对象子表
	private Integer _state;// 状态
	private Integer _subState;// 子状态
	private Integer _hastenTimes;// 督办次数
	private Long _remindDate;// 提醒时间
	private Long _deadlineDate;// 期限时间
	private Boolean _dueRemind= Boolean.FALSE;// 到期提醒
	private Date _createDate;// 创建时间
	private Date _receiveTime;// 接收时间
	private Date _completeTime;// 完成时间
	private Integer _remindInterval;// 提醒间隔
	private Boolean _delete = Boolean.FALSE;// 删除标志
	private Long _archiveId;// 归档ID
	private Integer _track;// 是否跟踪 0 否 1 是
	private String _addition;// 附加说明
	private String _extProps;// 附加属性
	private Date _updateDate;// 更新时间
	private Boolean _finish= Boolean.FALSE;// 是否完成标志
	private String _bodyType;// 正文类型
	private Integer _importantLevel;// 重要程度
	private Integer _resentTime;// 可以撤销次数
	private String _forwardMember;// 转发成员
	private String _identifier;// 关联协同标识符
	private Long _transactorId;// 经办人Id
	private String _nodePolicy;// 节点权限标识
	private Long _activityId;// 活动ID
	private Long _formAppId;// 表单ID
	private Long _formId;// 表单模板元素 ID
	private Long _formRecordid;// 数据ID
	private Long _formOperationId;// 表单操作权 ID
	private String formRelativeQueryIds;//关联项目
	private String formRelativeStaticIds;// 子表关联项目
	private Long _templeteId;// 模版ID
	private Long _fromId;// 来自于谁的协同id
	private Long _backFromId;// 回退自某个协同 id
	private Long _overWorktime;// 超期工作时间
	private Long _runWorktime;// 运行工作时间
	private Long _overTime;// 超期时间
	private Long _runTime;// 运行时间
	private Integer _dealTermType;// 代理类型

	private Long _dealTermUserid;// 被代理人id
	private Integer _subApp;	//集团模块，子模块枚举
	private Date _expectedProcessTime;// 预计处理时间
	private Long _orgAccountId;
	private String _processId; // 流程ID，针对非流程事项直接插入到affair中
	private Long _caseId;// 流程案例ID 公文数据流程ID也通过此字段存储
	private Boolean _processOverTime;

	// 操作权多表单字段, 格式：viewId.operationId,viewId.operationId|viewId.operationId
	private String _multiViewStr;
	
	private Boolean hasFavorite;// 是否被移动到个人待办箱

	private Long preApprover;//预归档 -归档人员和主题等.
	/**
	 * 发起人类型：0-数字签名落款；1-数字签名加章；
	 */
	private Integer _fromType;

	private Long relationDataId;


	/*改变页签页面顶部信息时，对时间做一定处理，Aff存的还是真实时间，通过两个时间差，定制返回给页面相对应的描述文案*/
	private Long firstViewPeriod;/*一次查看时间*/
	private Date firstViewDate;/*第一次查看时间点*/

	private Long firstResponsePeriod;/*一次响应时间*/
	private Long signleViewPeriod;/*需留意信息时间*/

	private Boolean autoRun;

	/**
	 * Each instance starts with its own Timestamp built from a fixed constant, so getTopTime
	 * returns a non-null value until setTopTime stores something else.
	 */
	private Date topTime =  new Timestamp(-28800000);

	/**
	 * Starts at -1 rather than null, so getSortWeight returns -1 for any affair whose weight was
	 * never set.
	 */
	private Integer sortWeight = -1;

	private Integer summaryState;
	

	/**
	 * A null field reads as false here, so callers can unbox the result without a null check.
	 */
	public Boolean getAutoRun() {
		if(autoRun == null){
			return false;
		}
		return autoRun;
	}

	public void setAutoRun(Boolean autoRun) {
		this.autoRun = autoRun;
	}

	public Long getFirstViewPeriod() {
		return firstViewPeriod;
	}

	public void setFirstViewPeriod(Long firstViewPeriod) {
		this.firstViewPeriod = firstViewPeriod;
	}

	public Long getPreApprover() {
		return preApprover;
	}

	public void setPreApprover(Long preApprover) {
		this.preApprover = preApprover;
	}

	public Date getFirstViewDate() {
		return firstViewDate;
	}

	public void setFirstViewDate(Date firstViewDate) {
		this.firstViewDate = firstViewDate;
	}

	public Long getFirstResponsePeriod() {
		return firstResponsePeriod;
	}

	public void setFirstResponsePeriod(Long firstResponsePeriod) {
		this.firstResponsePeriod = firstResponsePeriod;
	}

	public Long getSignleViewPeriod() {
		return signleViewPeriod;
	}

	public void setSignleViewPeriod(Long signleViewPeriod) {
		this.signleViewPeriod = signleViewPeriod;
	}

	public Long getRelationDataId() {
		return relationDataId;
	}

	public void setRelationDataId(Long relationDataId) {
		this.relationDataId = relationDataId;
	}

	public Long getFormRecordid() {
		return _formRecordid;
	}

	public void setFormRecordid(Long _formRecordid) {
		this._formRecordid = _formRecordid;
	}

	public Long getCaseId() {
		return _caseId;
	}

	public void setCaseId(Long _caseId) {
		this._caseId = _caseId;
	}

	/**
	 * 获得事项关联的多表单操作权记录；
	 * 当多表单主从表和相互操作权都确定的时，该字段不为空
	 * 
	 */
	public String getMultiViewStr() {
		
		// Nothing is merged or normalised unless an operation id has been stored; _formId alone is
		// ignored.
		if(_formOperationId != null){
			//视图和操作都确定时，才进行下面的操作
			if (_multiViewStr == null) {  //当没有复选框时，直接取菜单上的； （格式：viewId.operationId）
				// Turning null into an empty string lets the split and equals calls below run
				// without a null check, and it also leaves the field non-null afterwards.
				_multiViewStr = "";
			}
			
			// Builds the key for the stored binding, "formId.operationId" or just "operationId"
			// when no form id is set; for example form 3 and operation 7 give "3.7".
			StringBuilder views = new StringBuilder();
			boolean hasViewId = false;
			if (_formId != null) { // 表单ID不为空，设置该表单操作ID
				hasViewId = true;
				views.append(_formId).append(".");
			}
			views.append(_formOperationId);
			
			// The first entry is cut at either '_' or ',' because separators are not normalised
			// until the end; if it already equals the key, the string is left as it is.
			if (_multiViewStr.split("[_,]")[0].equals(views.toString())) { // 从checkbox上传递过来的操作权主表单在第一个位置，保持原样，不操作

			} else {  //从左边选数据后，操作权需要特殊处理

				boolean toMerge = true;  // 表单和视图确定，但是checkbox里未勾选
				// With no form id, the key is a bare operation id that may already sit in the
				// first entry under some view, and that case must not be prepended.
				if (!hasViewId && !"".equals(_multiViewStr)) {
					String[] rights = _multiViewStr.split("_");
					
					// Example: key "7" and stored "5|7_8.2" give a first entry of "5|7", which
					// ends with "|7", so nothing is merged and the result becomes "5.7_8.2".
					if (rights[0].equals(views.toString()) || rights[0].endsWith("." + views) || rights[0].endsWith("|" + views)) { // 操作权相同，但视图不同，则不合并
						toMerge = false;
					}
				}
				
				// Example: key "3.7" and stored "5.9" give "3.7_5.9", and an empty stored string
				// gives just "3.7". A later call then finds "3.7" first and changes nothing.
				if (toMerge) {   //往前面合并；_multiViewStr
					if (!"".equals(_multiViewStr)) {
						views.append("_").append(_multiViewStr);
					}
					_multiViewStr = views.toString();
				} 
				
			}
			
			// Normalises the two separator styles, '|' to '.' inside an entry and ',' to '_'
			// between entries, so getFirstViewAndOperation only has to split on '_' and '.'.
			_multiViewStr = _multiViewStr.replace('|', '.');
			_multiViewStr = _multiViewStr.replace(',', '_');
		}
		// With no operation id, the stored string comes back untouched, which may be null,
		// unnormalised, or still using ',' and '|'.
		return _multiViewStr;
		
		
	}

	/**
	 * <font color="red">
	 * 提供根据事项多表单操作权字段获取当前节点绑定（第一个）的视图（主从表）与操作权，即业务系统左边菜单</br>
	 * </font>
	 */
	public String[] getFirstViewAndOperation() {
		
		// This overload goes through getMultiViewStr, so calling it can rewrite _multiViewStr as a
		// side effect.
		return getFirstViewAndOperation(getMultiViewStr());
	}
	/**
	 * <font color="red">
	 * 提供根据事项多表单操作权字段获取当前节点绑定（第一个）的视图（主从表）与操作权，即业务系统左边菜单</br>
	 * </font>
	 */
	public String[] getFirstViewAndOperation(String multiViewStr) {
		String viewId = "";
		String operation = "";
		// Null or empty input gives {"", ""}, and neither array element is ever null.
		if(multiViewStr != null && !"".equals(multiViewStr)){
			String[] viewAndOperation = multiViewStr.split("_"); 				//第一个记录为主绑定
			// Example: "3.7_5.9" gives {"3", "7"}, and "7" gives {"", "7"}. Any entry with three
			// or more dot-separated parts keeps only the first two.
			String[] bindViewAndOperation = viewAndOperation[0].split("[.]"); 	//形如：viewId.operationId
			if(bindViewAndOperation.length > 1){
				viewId = bindViewAndOperation[0];
				operation = bindViewAndOperation[1];
			}else{
				operation = bindViewAndOperation[0];
			}
		}
		return new String[]{viewId, operation};
	}

	/**
	 * The value is stored raw and is only merged and normalised on the next getMultiViewStr call.
	 */
	public void setMultiViewStr(String multiViewStr) {
		this._multiViewStr = multiViewStr;
	}

	public CtpAffair() {
		super();
		// initialize is an empty protected hook called by both constructors. An override runs
		// before the subclass's own field initialisers have run.
		initialize();
	}

	public CtpAffair(Long _id) {
		// The id is set before the hook, so an overriding initialize can read it.
		this.setId(_id);
		initialize();
	}

	protected void initialize() {
	}

	public Long getOrgAccountId() {
		return _orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this._orgAccountId = orgAccountId;
	}

	/**
	 * @return the processId
	 */
	public String getProcessId() {
		return _processId;
	}

	/**
	 * @param processId
	 *            the processId to set
	 */
	public void setProcessId(String processId) {
		this._processId = processId;
	}

	/**
	 * As with getAutoRun, a null field is reported as false.
	 */
	public Boolean isProcessOverTime() {
		if(_processOverTime == null){
			return false;
		}
		return _processOverTime;
	}

	public void setProcessOverTime(Boolean processOverTime) {
		this._processOverTime = processOverTime;
	}

	
	/**
	 * Unlike the null-safe getters, this one, isDueRemind, isDelete and isFinish return the field
	 * as stored. They default to FALSE but give null after their setter receives null.
	 */
	public Boolean isCoverTime() {
		return _coverTime;
	}

	public void setCoverTime(Boolean _coverTime) {
		this._coverTime = _coverTime;
	}

	public Long getMemberId() {
		return _memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}

	public Long getSenderId() {
		return _senderId;
	}

	public void setSenderId(Long _senderId) {
		this._senderId = _senderId;
	}

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String _subject) {
		this._subject = _subject;
	}

	public Integer getApp() {
		return _app;
	}

	public void setApp(Integer _app) {
		this._app = _app;
	}

	public Long getObjectId() {
		return _objectId;
	}

	public void setObjectId(Long _objectId) {
		this._objectId = _objectId;
	}

	public Long getSubObjectId() {
		return _subObjectId;
	}

	public void setSubObjectId(Long _subObjectId) {
		this._subObjectId = _subObjectId;
	}

	public Integer getState() {
		return _state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Integer getSubState() {
		return _subState;
	}

	public void setSubState(Integer _subState) {
		this._subState = _subState;
	}

	public Integer getHastenTimes() {
		return _hastenTimes;
	}

	public void setHastenTimes(Integer _hastenTimes) {
		this._hastenTimes = _hastenTimes;
	}

	public Long getRemindDate() {
		return _remindDate;
	}

	public void setRemindDate(Long _remindDate) {
		this._remindDate = _remindDate;
	}

	public Long getDeadlineDate() {
		return _deadlineDate;
	}

	public void setDeadlineDate(Long _deadlineDate) {
		this._deadlineDate = _deadlineDate;
	}

	public Boolean isDueRemind() {
		return _dueRemind;
	}

	public void setDueRemind(Boolean _dueRemind) {
		this._dueRemind = _dueRemind;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Date getReceiveTime() {
		return _receiveTime;
	}

	public void setReceiveTime(Date _receiveTime) {
		this._receiveTime = _receiveTime;
	}

	public Date getCompleteTime() {
		return _completeTime;
	}

	public Date getExpectedProcessTime() {
		return _expectedProcessTime;
	}

	public void setExpectedProcessTime(Date expectedProcessTime) {
		this._expectedProcessTime = expectedProcessTime;
	}

	public void setCompleteTime(Date _completeTime) {
		this._completeTime = _completeTime;
	}

	public Integer getRemindInterval() {
		return _remindInterval;
	}

	public void setRemindInterval(Integer _remindInterval) {
		this._remindInterval = _remindInterval;
	}

	public Boolean isDelete() {
		return _delete;
	}

	public void setDelete(Boolean _delete) {
		this._delete = _delete;
	}

	public Long getArchiveId() {
		return _archiveId;
	}

	public void setArchiveId(Long archiveId) {
		this._archiveId = archiveId;
	}

	public Integer getTrack() {
		return _track;
	}

	public void setTrack(Integer _track) {

		this._track = _track;
	}

	public String getAddition() {
		return _addition;
	}

	public void setAddition(String _addition) {
		this._addition = _addition;
	}

	public String getExtProps() {
		return _extProps;
	}

	public void setExtProps(String _extProps) {
		this._extProps = _extProps;
	}

	public Date getUpdateDate() {
		return _updateDate;
	}

	public void setUpdateDate(Date _updateDate) {
		this._updateDate = _updateDate;
	}

	public Boolean isFinish() {
		return _finish;
	}

	public void setFinish(Boolean _finish) {
		this._finish = _finish;
	}

	public String getBodyType() {
		return _bodyType;
	}

	public void setBodyType(String _bodyType) {
		this._bodyType = _bodyType;
	}

	public Integer getImportantLevel() {
		return _importantLevel;
	}

	public void setImportantLevel(Integer _importantLevel) {
		this._importantLevel = _importantLevel;
	}

	public Integer getResentTime() {
		return _resentTime;
	}

	public void setResentTime(Integer _resentTime) {
		this._resentTime = _resentTime;
	}

	public String getForwardMember() {
		return _forwardMember;
	}

	public void setForwardMember(String _forwardMember) {
		this._forwardMember = _forwardMember;
	}

	public String getIdentifier() {
		return _identifier;
	}

	public void setIdentifier(String _identifier) {
		this._identifier = _identifier;
	}

	public Long getTransactorId() {
		return _transactorId;
	}

	public void setTransactorId(Long _transactorId) {
		this._transactorId = _transactorId;
	}

	public String getNodePolicy() {
		return _nodePolicy;
	}

	public void setNodePolicy(String _nodePolicy) {
		this._nodePolicy = _nodePolicy;
	}

	public Long getActivityId() {
		return _activityId;
	}

	public void setActivityId(Long _activityId) {
		this._activityId = _activityId;
	}

	public Long getFormAppId() {
		return _formAppId;
	}

	public void setFormAppId(Long _formAppId) {
		this._formAppId = _formAppId;
	}

	/**
	 * @see #getFirstViewAndOperation() </br>
	 * @deprecated 获取绑定的视图只能从多表单中获取，多表单中获取方法参照{@link #getFirstViewAndOperation()}
	 * */
	@Deprecated
	public Long getFormId() {
		Long ret = null;
		// The result comes from the first entry of the multi-view string, not from the _formId
		// field. The stored id only shows up here if getMultiViewStr merged it in.
		String[] bindViewOperation = getFirstViewAndOperation();
		String bindView = bindViewOperation[0];
		if(bindView != null && !"".equals(bindView)){
			// A non-numeric view part makes Long.valueOf throw NumberFormatException; an empty
			// part gives null.
			ret = Long.valueOf(bindView);
		}
		return ret;
	}
	
	/**
	 * @see #getFirstViewAndOperation() </br>
	 * @deprecated 获取绑定的视图只能从多表单中获取，多表单中获取方法参照{@link #getFirstViewAndOperation()}
	 * */
	@Deprecated
	public void setFormId(Long _formId) {
		// This is the form id that getMultiViewStr puts in front of the operation id when it
		// builds the key.
		this._formId = _formId;
	}

	/**
	 * <p>
	 * 从绑定的多表单中第一个记录获取操作权
	 * </p>
	 * 
	 * @see #getFirstViewAndOperation() </br>
	 * @deprecated 获取绑定的操作权只能从多表单中获取，多表单中获取方法参照{@link #getFirstViewAndOperation()}
	 * */
	@Deprecated
	public Long getFormOperationId() {
		Long ret = null;
		// Same path as getFormId, using the second element. If both _formOperationId and
		// _multiViewStr are null, this returns null.
		String[] bindViewOperation = getFirstViewAndOperation();
		String bindOperation = bindViewOperation[1];
		if(bindOperation != null && !"".equals(bindOperation)){
			ret = Long.valueOf(bindOperation);
		}
		return ret;
	}

	/**
	 * @see #getFirstViewAndOperation() </br>
	 * @deprecated 获取绑定的操作权只能从多表单中获取，多表单中获取方法参照{@link #getFirstViewAndOperation()}
	 * */
	@Deprecated
	public void setFormOperationId(Long _formOperationId) {
		// Setting this to null turns off all merging in getMultiViewStr, which then returns the
		// stored string unchanged.
		this._formOperationId = _formOperationId;
	}

	public Long getTempleteId() {
		return _templeteId;
	}

	public void setTempleteId(Long _templeteId) {
		this._templeteId = _templeteId;
	}

	public Long getFromId() {
		return _fromId;
	}

	public void setFromId(Long _fromId) {
		this._fromId = _fromId;
	}

	public Long getOverWorktime() {
		return _overWorktime;
	}

	public void setOverWorktime(Long _overWorktime) {
		this._overWorktime = _overWorktime;
	}

	public Long getRunWorktime() {
		return _runWorktime;
	}

	public void setRunWorktime(Long _runWorktime) {
		this._runWorktime = _runWorktime;
	}

	public Long getOverTime() {
		return _overTime;
	}

	public void setOverTime(Long _overTime) {
		this._overTime = _overTime;
	}

	public Long getRunTime() {
		return _runTime;
	}

	public void setRunTime(Long _runTime) {
		this._runTime = _runTime;
	}

	public Integer getDealTermType() {
		return _dealTermType;
	}

	public void setDealTermType(Integer _dealTermType) {
		this._dealTermType = _dealTermType;
	}

	public Long getDealTermUserid() {
		return _dealTermUserid;
	}

	public void setDealTermUserid(Long _dealTermUserid) {
		this._dealTermUserid = _dealTermUserid;
	}

	public Integer getSubApp() {
		return _subApp;
	}

	public void setSubApp(Integer _subApp) {
		this._subApp = _subApp;
	}

	public Long getBackFromId() {
		return _backFromId;
	}

	public void setBackFromId(Long _backFromId) {
		this._backFromId = _backFromId;
	}

	public String getFormRelativeQueryIds() {
		return formRelativeQueryIds;
	}

	public void setFormRelativeQueryIds(String formRelativeQueryIds) {
		this.formRelativeQueryIds = formRelativeQueryIds;
	}

	public String getFormRelativeStaticIds() {
		return formRelativeStaticIds;
	}

	public void setFormRelativeStaticIds(String formRelativeStaticIds) {
		this.formRelativeStaticIds = formRelativeStaticIds;
	}

	public Boolean getHasFavorite() {
		// Null reads as Boolean.FALSE.
		return hasFavorite == null?Boolean.FALSE:hasFavorite;
	}

	public void setHasFavorite(Boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}

	/**
	 * @return 发起人类型：0-数字签名落款；1-数字签名加章；
	 */
	public Integer getFromType() {
		return _fromType;
	}
	/**
	 * @param fromType 数字签名类型 0-数字签名落款；1-数字签名加章；
	 */
	public void setFromType(Integer fromType) {
		this._fromType = fromType;
	}

	/**事项在待办中的自定义排序字段*/
	public Integer getSortWeight() {
		return this.sortWeight;
	}

	public void setSortWeight(Integer sortWeight) {
		this.sortWeight = sortWeight;
	}

	/**
	 * ai处理中标识
	 * */
	private Boolean aiProcessing;
	/**
	 * 处理最后期限
	 * */
	private Date processDeadlineTime;
	/**
	 * 所属部门-用于存储流程绑定的组织ID
	 * */
	private Long matchDepartmentId;
	/**
	 * 所属岗位-用于存储流程绑定的组织ID
	 * */
	private Long matchPostId;

	/**
	 * Null reads as false, the same as getAutoRun.
	 */
	public Boolean getAiProcessing() {
		if(aiProcessing == null){
			return false;
		}
		return aiProcessing;
	}

	public void setAiProcessing(Boolean aiProcessing) {
		this.aiProcessing = aiProcessing;
	}

	public Date getProcessDeadlineTime() {
		return processDeadlineTime;
	}

	public void setProcessDeadlineTime(Date processDeadlineTime) {
		this.processDeadlineTime = processDeadlineTime;
	}

	public Long getMatchDepartmentId() {
		return matchDepartmentId;
	}

	public void setMatchDepartmentId(Long matchDepartmentId) {
		this.matchDepartmentId = matchDepartmentId;
	}

	public Long getMatchPostId() {
		return matchPostId;
	}

	public void setMatchPostId(Long matchPostId) {
		this.matchPostId = matchPostId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Integer getPrint() {
		return print;
	}

	public String getAppEnumStr(){
		if(this.getApp() != null){
			// Maps the stored module number through ApplicationCategoryEnum.valueOf; the null
			// check covers a lookup that finds no constant.
			ApplicationCategoryEnum appEnum = ApplicationCategoryEnum.valueOf(this.getApp());
			if(appEnum!=null){
				return appEnum.name();
			}
		}
		// Both a null module and a failed lookup give an empty string, never null.
		return "";
	}

	public void setPrint(Integer print) {
		this.print = print;

	}

	public void setProxyMemberId(Long proxyMemberId) {
		this.proxyMemberId = proxyMemberId;
	}

	public void setTopTime(Date topTime) {
		this.topTime = topTime;
	}

	public Date getTopTime() {
		return topTime;
	}

	public Integer getSummaryState() {
		// There is no default, so this is null until setSummaryState is called.
		return this.summaryState;
	}

	public void setSummaryState(Integer summaryState) {
		this.summaryState = summaryState;
	}

	public String getMessageRuleId() {
		return messageRuleId;
	}

	public void setMessageRuleId(String messageRuleId) {
		this.messageRuleId = messageRuleId;
	}

    /**
     * The matchAccountId, nodeName, proxyMemberId, print and messageRuleId fields are declared at
     * the end of the class, after the accessors that use them, which Java allows for instance
     * fields.
     */
    public Long getMatchAccountId() {
        return matchAccountId;
    }

    public void setMatchAccountId(Long matchAccountId) {
        this.matchAccountId = matchAccountId;
    }

    public Long getProxyMemberId() {
        return proxyMemberId;
    }

	/**
	 * 所属单位-用于存储流程绑定的单位ID
	 * */
	private Long matchAccountId;

	private String nodeName;

	/**代理人ID*/
	private Long proxyMemberId;

	/**
	 * 协同打印功能：协同是否开启打印功能：1：打印，无具体要求，0：拆分打印不能直接打印
	 */
	private Integer print;

	private String messageRuleId;
}
