package net.brirozo.bpm.definition;

import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * An activity node with fixed object type 1 and join and split modes of 0. Its process-mode checks
 * read the Rentedex policy.
 */
public class BPMActivity extends BPMAbstractNode {
	private boolean frontadFlag=true;
	static final long serialVersionUID = 1L;

	/**
	 * 构造器
	 * @param id String
	 * @param name String
	 */
	public BPMActivity(String id, String name) {
		super(id, name);
	}

	/**
	 *
	 * @return int
	 */
	@Override
	public int getBPMObjectType() {
		return 1;
	}

	/**
	 *
	 * @return int
	 */
	@Override
	public int getJoinMode() {
		return 0;
	}

	/**
	 *
	 * @return int
	 */
	@Override
	public int getSplitMode() {
		return 0;
	}

	/**
	 * 会签节点
	 * @param theCase BPMCase
	 * @return int
	 */
    public int getFinishNumber(BPMCase theCase) {
    	// Always 1 whatever the case; theCase is not read.
    	return 1;
    }

    /**
     * 会签节点
     * @return int
     */
    @Deprecated
    public int getFinishNumber(){
        return 1;
    }

    /**
     * 单人处理模式
     */
    public boolean isSingleProcessMode(){
    	// Each mode check compares exact strings. If a policy is present but its process mode is
    	// null, all four checks are false.
    	return getRentedexPolicy() != null && "single".equals(getRentedexPolicy().getProcessMode());
    }

    /**
     * 多人处理（普通）模式
     */
    public boolean isMultipleProcessMode(){
    	// A missing policy counts as multiple mode here. The single, competition and all checks
    	// return false for it.
    	return getRentedexPolicy() == null || "multiple".equals(getRentedexPolicy().getProcessMode());
    }

    /**
     * 多人竞争（抢办）模式
     */
    public boolean isCompetitionProcessMode(){
    	return getRentedexPolicy() != null && "competition".equals(getRentedexPolicy().getProcessMode());
    }

    /**
     * 全体处理模式
     */
    public boolean isAllProcessMode(){
    	return getRentedexPolicy() != null && "all".equals(getRentedexPolicy().getProcessMode());
    }

    public boolean isAdded(){
    	return getRentedexPolicy() != null && getRentedexPolicy().isAdded();
    }

    /**
     * 获得处理模式
     * @return
     */
    public String getProcessMode(){
    	// With no policy this returns "multiple", matching isMultipleProcessMode for the
    	// same node.
    	if(getRentedexPolicy() == null){
    		return "multiple";
    	}else{
    		return getRentedexPolicy().getProcessMode();
    	}
    }

    public boolean isFrontadFlag() {
		return frontadFlag;
	}

	public void setFrontadFlag(boolean frontadFlag) {
		this.frontadFlag = frontadFlag;
	}

	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		// Adds nothing to the superclass result.
		return super.getBpmObjectDefaultAttr();
	}
}
