/*
 * Carries one agent record between the persistence object Agent and the caches and queries in
 * MemberAgentBean, copying thirteen shared fields each way through toAgent and the Agent-taking
 * constructor. The agentOption string packs one flag character per Agent_Option at that option's
 * ordinal; every isHasX getter asks IdentifierUtil.lookupInner whether that position holds '1',
 * and every setHasX rewrites only that position through IdentifierUtil.update. The name, detail
 * and scope fields live only on this model and are lost on a round trip through Agent.
 */
package com.rentedex.apps.agent.bo;

import com.rentedex.apps.agent.AgentConstants.Agent_Option;
import com.rentedex.apps.agent.po.Agent;
import com.rentedex.ctp.util.IdentifierUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class AgentModel implements Serializable {
	
    private static final long serialVersionUID = 108026031096089368L;
	
    private Long agentId;

    /**
     * Flag string indexed by Agent_Option ordinal: EDOC is position 0, MEETING 1, PUBAUDIT 2, COL
     * 3, TEMPLATE 4, INFO 5 and OFFICE 6, and the isHasX getters test that position against '1'.
     */
    private String agentOption;

    private Long agentToId;

    private Timestamp cancelDate;
    private Boolean cancelFlag;
    private Timestamp createDate;
    private Timestamp endDate;

	private Timestamp startDate;
    /**
     * Display-only value: neither toAgent nor the Agent constructor copies it.
     */
    private String agentOptionName;
    private Integer agentType;
    private Boolean agentRemind;
    private Boolean agentToRemind;
    private Integer agentOperation;
    /**
     * Per-template entries whose entityId MemberAgentBean compares with a template id; when
     * Strings.isEmpty reports this list empty, every template counts as covered. Not copied to or
     * from Agent.
     */
    private List<AgentDetailModel> agentDetail;
    /**
     * Departments and members the delegation is limited to, read only by the four-argument
     * MemberAgentBean.getAgentMemberId; not copied to or from Agent.
     */
    private List<AgentScopeModel> agentScope;
    /**
     * Leaves every field null, including agentOption, so the first setHasX call hands
     * IdentifierUtil.update a null string.
     */
    public AgentModel() {
    }
    /**
     * Record key: MemberAgentBean stores this value in its member lists and uses it as the key
     * into its model cache, so a cached model is only found there by this id.
     */
    private Long id = null;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
    public Long getAgentId() {
        return this.agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getAgentOption() {
        return this.agentOption;
    }

    public void setAgentOption(String agentOption) {
        this.agentOption = agentOption;
    }

    public Long getAgentToId() {
        return this.agentToId;
    }

    public void setAgentToId(Long agentToId) {
        this.agentToId = agentToId;
    }

    public Timestamp getCancelDate() {
        return this.cancelDate;
    }

    public void setCancelDate(Timestamp cancelDate) {
        this.cancelDate = cancelDate;
    }

    public Boolean getCancelFlag() {
        return this.cancelFlag;
    }

    public void setCancelFlag(Boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public Timestamp getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public Timestamp getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }
    
	public String getAgentOptionName() {
		return agentOptionName;
	}

	public void setAgentOptionName(String agentOptionName) {
		this.agentOptionName = agentOptionName;
	}
	
    
    public Integer getAgentType() {
		return agentType;
	}

	public void setAgentType(Integer agentType) {
		this.agentType = agentType;
	}

	public Boolean getAgentRemind() {
		return agentRemind;
	}

	public void setAgentRemind(Boolean agentRemind) {
		this.agentRemind = agentRemind;
	}

	public Boolean getAgentToRemind() {
		return agentToRemind;
	}

	public void setAgentToRemind(Boolean agentToRemind) {
		this.agentToRemind = agentToRemind;
	}
	
	public List<AgentDetailModel> getAgentDetail() {
		return agentDetail;
	}

	public void setAgentDetail(List<AgentDetailModel> agentDetail) {
		this.agentDetail = agentDetail;
	}
	
	/**
	 * Reads the EDOC position (0) of agentOption; the other isHasX getters work the same way at
	 * their own ordinals.
	 */
	public boolean isHasEdoc() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.EDOC.ordinal(), '1');
	}
	public void setHasEdoc(boolean edoc) {
		// Rewrites only the EDOC character, '1' for true and '0' for false, on the current string
		// from getAgentOption; the other setHasX setters follow the same pattern.
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.EDOC.ordinal(), (edoc ? '1' : '0'));
	}
	public boolean isHasMeeting() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.MEETING.ordinal(), '1');
	}
	public void setHasMeeting(boolean meeting) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.MEETING.ordinal(), (meeting ? '1' : '0'));
	}
	public boolean isHasPubAudit() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.PUBAUDIT.ordinal(), '1');
	}
	public void setHasPubAudit(boolean pubAudit) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.PUBAUDIT.ordinal(), (pubAudit ? '1' : '0'));
	}
	
	public boolean isHasCol() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.COL.ordinal(), '1');
	}
	public void setHasCol(boolean col) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.COL.ordinal(), (col ? '1' : '0'));
	}
	/**
	 * MemberAgentBean checks this flag only when a template id is given for collaboration; its
	 * setter sits further down.
	 */
	public boolean isHasTemplate() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.TEMPLATE.ordinal(), '1');
	}
	
	public boolean isHasOffice() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.OFFICE.ordinal(), '1');
	}
	
	public void setHasOffice(boolean office) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.OFFICE.ordinal(), (office ? '1' : '0'));
	}
	
	public void setHasTemplate(boolean template) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.TEMPLATE.ordinal(), (template ? '1' : '0'));
	}
	
	/**
	 * INFO is consulted by MemberAgentBean.getAgentToMemberId but not by getAgentMemberId.
	 */
	public boolean isHasInfo() {
		return IdentifierUtil.lookupInner(agentOption, Agent_Option.INFO.ordinal(), '1');
	}
	
	public void setHasInfo(boolean info) {
		agentOption = IdentifierUtil.update(getAgentOption(), Agent_Option.INFO.ordinal(), (info ? '1' : '0'));
	}

	/**
	 * Builds a fresh Agent holding the thirteen persisted fields; agentOptionName, agentDetail and
	 * agentScope are dropped, so callers needing them must keep this model.
	 */
	public Agent toAgent(){
		Agent agent = new Agent();
		agent.setId(this.id);
		agent.setAgentId(this.agentId);
		agent.setAgentToId(this.agentToId);
		agent.setCreateDate(this.createDate);
		agent.setStartDate(this.startDate);
		agent.setEndDate(this.endDate);
		agent.setCancelDate(this.cancelDate);
		agent.setCancelFlag(this.cancelFlag);
		agent.setAgentOption(this.agentOption);
		agent.setAgentType(this.agentType);
		agent.setAgentRemind(this.agentRemind);
		agent.setAgentToRemind(this.agentToRemind);
		agent.setAgentOperation(this.agentOperation);
		return agent;
	}

	/**
	 * Mirror of toAgent: copies the same thirteen fields and leaves name, detail and scope null;
	 * agent must be non-null because its getters are called directly.
	 */
	public AgentModel(Agent agent){
		this.setId(agent.getId());
		this.setAgentId(agent.getAgentId());
		this.setAgentToId(agent.getAgentToId());
		this.setAgentOption(agent.getAgentOption());
		this.setAgentType(agent.getAgentType());
		this.setStartDate(agent.getStartDate());
		this.setEndDate(agent.getEndDate());
		this.setCancelFlag(agent.getCancelFlag());
		this.setCancelDate(agent.getCancelDate());
		this.setCreateDate(agent.getCreateDate());
		this.setAgentRemind(agent.getAgentRemind());
		this.setAgentToRemind(agent.getAgentToRemind());
		this.setAgentOperation(agent.getAgentOperation());
	}
	public Integer getAgentOperation() {
		return agentOperation;
	}

	public void setAgentOperation(Integer agentOperation) {
		this.agentOperation = agentOperation;
	}
	public List<AgentScopeModel> getAgentScope() {
		return agentScope;
	}
	public void setAgentScope(List<AgentScopeModel> agentScope) {
		this.agentScope = agentScope;
	}
}
