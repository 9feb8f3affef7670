package net.brirozo.bpm.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemLog;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 
 * 工作事项类
 * 
 * 
 */
public class WorkitemInfo extends WorkItem {

	private static final long serialVersionUID = 7120170143632678016L;
	// 下一环节IDs
	private String nextLinkId;
	// 原状态,作为恢复使用
	private int oldState;
	// 事项被记录的动作状态，以逗号区分
	protected String actionState;
	static final int SUPERSTATE_PUBLIC = 0;
	static final int SUPERSTATE_PRIVATE = 1;

	/**
	 * 
	 * 生成参与者标识字符串
	 * 
	 * @param partyId
	 *            参与者编号
	 * @param partyType
	 *            参与者类型
	 * @return 参与者标识字符串
	 */
	public static String createParty(String partyId, String partyType) {
		// Either part null yields the literal text "null", never a null reference. Example: ("u1",
		// "user") gives "u1#user".
		if (partyType == null || partyId == null) {
			return "null";
		}
		return partyId + "#" + partyType;
	}

	/**
	 * 验证是否可管理
	 * 
	 * @return
	 */
	public boolean isValidate() {
		// Only the exact value 1 counts; any one of the three flags being 1 is enough.
		return this.canDo == 1 || this.canAssign == 1 || this.canReview == 1;
	}

	/**
	 * 
	 * 构造
	 */
	public WorkitemInfo() {
	}

	/**
	 * 
	 * 浅拷贝
	 * 
	 * @param item
	 */
	public WorkitemInfo(WorkitemInfo item) {
		// Copies only id, case, activity, state, sort and action state. Performer, dates, logs and
		// permission flags keep their defaults, so use clone() when a full copy is needed.
		this.caseId = item.caseId;
		this.activityId = item.activityId;
		this.id = item.id;
		this.state = item.state;
		this.sort = item.sort;
		this.actionState = item.actionState;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return new ToStringBuilder(this).append("id", this.getId()).toString();
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object other) {
		// Equality and hash depend on id alone, so items with the same id are equal whatever their
		// state. Subclass instances also pass this check.
		if (!(other instanceof WorkitemInfo)) {
			return false;
		}
		WorkitemInfo castOther = (WorkitemInfo) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId())
				.isEquals();
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.getId()).toHashCode();
	}

	/**
	 * 复制，除了 newId，processId，caseId之外的内容全部一样
	 * 
	 * @param newId
	 * @param processId
	 * @param caseId
	 * @return
	 */
	public WorkItem cloneWithNewId(long newId, String processId, long caseId) {
		WorkitemInfo item = new WorkitemInfo();
		// clone2 copies the source id and case first; the assignments after it overwrite them with
		// the new values.
		clone2(item);
		item.id = newId;
		item.processId = processId;
		item.caseId = caseId;
		return item;
	}
	
	
	/**
	 * 创建
	 */
	public Object clone() {
		WorkitemInfo item = new WorkitemInfo();
		clone2(item);
		return item;
	}
	/**
	 * 赋值对象
	 * @param item
	 */
	public void clone2(WorkitemInfo item){
		// The copy is shallow. logList, itemDataMap and the Date objects are shared with the
		// source, so a log added to the copy also appears in the source's list.
		item.id = this.id;
		item.caseId = this.caseId;
		item.state = this.state;
		item.oldState = this.oldState;
		item.processId = this.processId;
		item.performer = this.performer;
		item.owner = this.owner;
		item.finisher = this.finisher;
		item.entruster = this.entruster;
		item.delegater = this.delegater;
		item.deadline = this.deadline;
		item.EngineDomain = this.EngineDomain;
		item.setBatch(super.getBatch());
		item.setItemNum(super.getItemNum());
		item.nextLinkId = this.nextLinkId;
		item.setNextStatus(super.getNextStatus());
		item.canDo = this.canDo;
		item.canAssign = this.canAssign;
		item.canReview = this.canReview;
		item.canClaim = this.canClaim;
		item.createDate = this.createDate;
		item.updateDate = this.updateDate;
		item.activityId = this.activityId;
		item.level = this.level;
		item.logList = this.logList;
		item.note = this.note;
		item.actionState = this.actionState;
		item.itemDataMap = this.itemDataMap;
		item.sort = this.sort;
		// processIndex is reset to "-1" rather than copied.
		item.processIndex = "-1";
		item.setMatchDepartmentId(this.getMatchDepartmentId());
		item.setMatchPostId(this.getMatchPostId());
		item.setMatchOrgAccountId(this.getMatchOrgAccountId());
	}

	/**
	 * 设置下一个时间,用于生成截止时间或者延期时间
	 * 
	 * @param firstTime
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public Date setTime(Date firstTime, int day, int hour, int minute, int second) {
		// The passed Date is changed in place and the same instance is returned, so pass a copy to
		// keep the original. Example: day=1, hour=2, minute=0, second=30 adds
		// ((26*60+0)*60+30)*1000 = 93,630,000 ms.
		firstTime.setTime(firstTime.getTime() + (((day * 24 + hour) * 60 + minute) * 60 + second) * 1000L);
		return firstTime;
	};

	///////////////  IData property method set ///////////////////////////////////

	/**
	 * @param canReturn
	 *            The canReturn to set.
	 */
	public void setCanReturn(int canReturn) {
		this.canReturn = canReturn;
	}

	/**
	 * @param canDelegate
	 *            The canDelegate to set.
	 */
	public void setCanDelegate(int canDelegate) {
		this.canDelegate = canDelegate;
	}

	/**
	 * @param canReAssign
	 *            The canReAssign to set.
	 */
	public void setCanReAssign(int canReAssign) {
		this.canReAssign = canReAssign;
	}

	/**
	 * @param canEntrust
	 *            The canEntrust to set.
	 */
	public void setCanEntrust(int canEntrust) {
		this.canEntrust = canEntrust;
	}

	/**
	 * @param canReview
	 *            The canReview to set.
	 */
	public void setCanReview(int canReview) {
		this.canReview = canReview;
	}

	/**
	 * @param activityId
	 *            The activityId to set.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * @param canAssign
	 *            The canAssign to set.
	 */
	public void setCanAssign(int canAssign) {
		this.canAssign = canAssign;
	}

	/**
	 * @param canClaim
	 *            The canClaim to set.
	 */
	public void setCanClaim(int canClaim) {
		this.canClaim = canClaim;
	}

	/**
	 * @param canDo
	 *            The canDo to set.
	 */
	public void setCanDo(int canDo) {
		this.canDo = canDo;
	}

	/**
	 * @param caseId
	 *            The caseId to set.
	 */
	public void setCaseId(long caseId) {
		this.caseId = caseId;
	}

	/**
	 * @param createDate
	 *            The createDate to set.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * 
	 * 设置创建时间2
	 * 
	 * @param createDate
	 */
	public void setCreateDate2(long createDate) {
		this.createDate = new Date(createDate);
	}

	/**
	 * 
	 * 得到当前工作项创建时间2
	 * 
	 * @return
	 */
	public long getCreateDate2() {
		if (this.createDate == null) {
			// A missing date reads as the current time, so this never returns a marker for
			// "unset".
			return new Date().getTime();
		}
		return this.createDate.getTime();
	}

	/**
	 * @param EngineDomain
	 *            The EngineDomain to set.
	 */
	public void setEngineDomain(String EngineDomain) {
		this.EngineDomain = EngineDomain;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param owner
	 *            The owner to set.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * @param performer
	 *            The performer to set.
	 */
	public void setPerformer(String performer) {
		this.performer = performer;
	}

	/**
	 * @param processId
	 *            The processId to set.
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @param TaskDomain
	 *            The TaskDomain to set.
	 */
	public void setTaskDomain(String TaskDomain) {
		this.TaskDomain = TaskDomain;
	}

	/**
	 * @param updateDate
	 *            The updateDate to set.
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * 
	 * 设置最后更新时间2
	 * 
	 * @param updateDate
	 */
	public void setUpdateDate2(long updateDate) {
		this.updateDate = new Date(updateDate);
	}

	/**
	 * 
	 * 得到最后更新时间2
	 * 
	 * @return
	 */
	public long getUpdateDate2() {
		if (this.updateDate == null) {
			return new Date().getTime();
		}
		return this.updateDate.getTime();
	}

	public int getOldState() {
		return oldState;
	}

	public void setOldState(int oldState) {
		this.oldState = oldState;
	}

	/**
	 * 判断用户等于工作事项的处理人
	 * 
	 * @param userId
	 * @return
	 */
	public boolean isPerformer(String userId) {
		// A null on either side never matches.
		if (performer == null || userId == null) {
			return false;
		}
		if (performer.equals(userId)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断用户等于工作事项的所有人
	 * 
	 * @param userId
	 * @return
	 */
	public boolean isOwner(String userId) {
		if (owner == null || userId == null) {
			return false;
		}
		if (owner.equals(userId)) {
			return true;
		}
		return false;
	}

	public void setDelegater(String delegater) {
		this.delegater = delegater;
	}

	public void setEntruster(String entruster) {
		this.entruster = entruster;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNextLinkId() {
		return nextLinkId;
	}

	public void setNextLinkId(String nextLinkId) {
		this.nextLinkId = nextLinkId;
	}

	/**
	 * 设置事项截至日期2
	 * 
	 * @param date
	 */
	public void setDeadline2(long date) {
		// In the long form, 0 means "no deadline": it maps to null here, and getDeadline2 maps
		// null back to 0.
		if (date == 0L) {
			deadline = null;
		} else {
			this.deadline = new Date(date);
		}
	}

	/**
	 * 获得事项的截至日期
	 * 
	 */
	public long getDeadline2() {
		if (deadline == null) {
			return 0;
		} else {
			return deadline.getTime();
		}
	}

	/**
	 * 得到原状态2,转到Integer类型
	 * 
	 * @return
	 */
	public Integer getOldState2() {
		return new Integer(oldState);
	}

	public void setOldState2(Integer oldState) {
		// A null value is stored as state 0.
		if (oldState == null) {
			this.oldState = 0;
		} else {
			this.oldState = oldState.intValue();
		}
	}

	/**
	 * 当前事项的处理动作说明
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 
	 * 增加日志记录
	 * 
	 * @param log
	 */
	public void addLog(WorkItemLog log) {
		if (this.logList == null) {
			// The list is created on the first log.
			this.logList = new ArrayList<WorkItemLog>();
		}
		this.logList.add(log);
		// An empty action state is rebuilt from every log, including the one just added. Otherwise
		// only the new action is appended. Example: actions 0,1 give "0,1"; adding 5 gives
		// "0,1,5".
		if (this.actionState == null || "".equals(actionState)) {
			actionState = "";
			// 由全部日志重新生成动作状态
			if(!this.logList.isEmpty()){
				for (int i = 0; i < this.logList.size(); i++) {
					if(i != 0){
						actionState = actionState + ",";
					}
					WorkItemLog  l = (WorkItemLog) this.logList.get(i);
					actionState = actionState + l.getAction();
				}
			}
		} else {
			actionState = actionState + "," + String.valueOf(log.getAction());
		}
		// The string is trimmed after every append, so it stays at 100 characters or fewer.
		actionState = subStringActionState(actionState);
	}

	public List getLogList() {
		return this.logList;
	}
	/**
	 * 将动作状态裁切为最多一百位
	 * @param actionState
	 * @return
	 */
	private String subStringActionState(String actionState){
		if (actionState != null && actionState.length() > 100) {
			//最多一百位，保留最后的部分
			int len = actionState.length() - 100;
			actionState = actionState.substring(len);
			if(actionState.startsWith(",")){
				actionState = actionState.substring(1);
			}
		}
		return actionState;
	}

	protected void doActionState() {
		// This rebuilds only when the state is empty, and unlike addLog it does not trim to 100
		// characters.
		if (this.actionState == null || "".equals(actionState)) {
			actionState = "";
			if(!this.logList.isEmpty()){
				for (int i = 0; i < this.logList.size(); i++) {
					if(i != 0){
						actionState = actionState + ",";
					}
					WorkItemLog  l = (WorkItemLog) this.logList.get(i);
					actionState = actionState + l.getAction();
				}
			}
		}
	}
	

	//getter and setter
	
	public String getActionState() {
		return actionState;
	}

	public void setActionState(String actionState) {
		// Values set from outside get the same 100-character cap as values built from logs.
		this.actionState = subStringActionState(actionState);
	}
	

}
//end of WorkitemInfo class
