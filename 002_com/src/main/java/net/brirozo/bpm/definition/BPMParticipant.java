package net.brirozo.bpm.definition;

import java.io.Serializable;

/**
 * 表示流程中的参与者，参与者可以是一组用户id，或者是一个组织机构，或者是角色
 * 
 * 
 */
public class BPMParticipant implements Cloneable, Serializable {
	/**
	 * BPMHumenActivity.isValid reads the type id and the id, which for some types must be numeric
	 * or "departmentId_second".
	 */
	static final long serialVersionUID = 1;

	private String id;// 节点的id

	private String name;// 节点的名称

	private BPMParticipantType type; // 节点的类型

	private String addition;// 额外的参数

	private String parentId; // 父节点的id

	/**
	 * Used in template organization selection to mark which account the node belongs to.
	 */
	private String accountId; // 这个id是用在模板机构选人里标示这个节点所属的单位
	
	/**
	 * False unless set.
	 */
	private boolean includeChild = false;

	private String raddition;
	
    /**
     * @return Returns the raddition.
     */
    public String getRaddition() {
        return raddition;
    }
    /**
     * @param raddition The raddition to set.
     */
    public void setRaddition(String raddition) {
        this.raddition = raddition;
    }

	public boolean isIncludeChild() {
		return includeChild;
	}
	
	public void setIncludeChild(boolean includeChild) {
		this.includeChild = includeChild;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param id
	 * @param name
	 */
	public BPMParticipant(String id, String name) {
		this.id = id;
		this.name = name;
		// Every constructor starts the participant with no parent, and type stays null until
		// setType.
		this.parentId = null;
	}

	public BPMParticipant(String id, String name, String addition) {
		this.id = id;
		this.name = name;
		this.addition = addition;
		this.parentId = null;
	}

	/**
	 * accountId is stored, and the addition stays null.
	 */
	public BPMParticipant(String id, String name, String accountId,
			String accountShortName) {
		this.id = id;
		this.name = name;
		this.accountId = accountId;
		this.parentId = null;
	}
	
	/**
	 * 获取唯一ID
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 获取名称
	 * 
	 * @return
	 */
	public String getName() {

		return name;
	}
	
	/**
	 * @param string
	 *            The id to set.
	 */
	public void setId(String string) {
		id = string;
	}

	/**
	 * @param string
	 *            The name to set.
	 */
	public void setName(String string) {
		name = string;
	}
	
	/**
	 * @return Returns the type.
	 */
	public BPMParticipantType getType() {
		return type;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(BPMParticipantType type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String string) {
		parentId = string;
	}

	public String getAddition() {
		return addition;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}


}
