/*
 * Describes one workflow participant: an id and name, a BPMParticipantType, and optional extra
 * data such as an addition string, parent and account ids, a child-inclusion flag and a vote flag.
 * It is a plain holder with getters and setters; the constructors set only identifying fields and
 * leave type null until setType is called.
 */
package net.brirozo.bpm.definition;

import java.io.Serializable;

public class BPMParticipant implements Cloneable, Serializable {
	static final long serialVersionUID = 1L;
	private String id;

	private String name;

	private BPMParticipantType type;

	private String addition; // type == 4:annotation

	private String parentId = null; // department id

	private String accountId; // 单位ID
        
	/**
	 * Defaults to false, so the flag is off unless setIncludeChild turns it on.
	 */
	private boolean includeChild=false;
    
    private String raddition;//group starter,admin, etc
	/**
	 * 是否对多人类型的节点进行投票， 0:不投票；1：投票
	 */
	private String vJoin = "0";


    public String getRaddition() {
        return raddition;
    }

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
	 * Each constructor sets parentId to null explicitly, matching its field initialiser; addition,
	 * accountId and raddition stay null unless passed in or set.
	 */
	public BPMParticipant(String id, String name) {
		this.id = id;
		this.name = name;
		this.parentId = null;
	}

	public BPMParticipant(String id, String name, String addition) {
		this.id = id;
		this.name = name;
		this.addition = addition;
		this.parentId = null;
	}

	public BPMParticipant(String id, String name, String accountId,
			String accountShortName) {
		this.id = id;
		this.name = name;
		this.accountId = accountId;
		this.parentId = null;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String string) {
		id = string;
	}

	public void setName(String string) {
		name = string;
	}

	public BPMParticipantType getType() {
		return type;
	}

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

	/**
	 * 是否对多人类型的节点进行投票， 0:不投票；1：投票
	 * 
	 * @return
	 */
	public String getvJoin() {
		return vJoin;
	}

	/**
	 * 是否对多人类型的节点进行投票， 0:不投票；1：投票
	 * 
	 * @param vJoin
	 */
	public void setvJoin(String vJoin) {
		this.vJoin = vJoin;
	}


    /**
     * @return Returns the String.
     */
    public String toString() {
        // Prints only the id and the type's id, for example "id=p1, type=user".
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(this.id);
        // Prints null while type is unset.
        sb.append(", type=").append(this.type == null ? null : this.type.id);
        return sb.toString();
    }

}
