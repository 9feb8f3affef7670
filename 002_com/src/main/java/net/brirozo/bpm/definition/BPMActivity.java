/*
 * Concrete activity node that reports object type 1, XOR join and split, and a finish number of 1.
 * Its process-mode checks compare the Rentedex policy's mode string with "single", "multiple",
 * "competition" and "all"; a node without a policy counts as "multiple". frontadFlag is a plain
 * boolean property that starts true.
 */
package net.brirozo.bpm.definition;

import net.brirozo.bpm.engine.execute.BPMCase;

public class BPMActivity extends BPMAbstractNode {

	private boolean frontadFlag = true;
    static final long serialVersionUID = 1l;
    
    public BPMActivity(String id, String name) {
        super(id, name);
    }

    /**
     * Object type 1 is the value getNextNodes compares with when it collects activity nodes.
     */
    public int getBPMObjectType() {
        return 1;
    }

    /**
     * Returns 0, which is JOINMODE_XOR.
     */
    public int getJoinMode() {
        return 0;
    }

    public int getSplitMode() {
        return 0;
    }

    public int getFinishNumber(BPMCase theCase) {
        return 1;
    }

    /** @deprecated */
    public int getFinishNumber() {
        return 1;
    }

	public boolean isSingleProcessMode() {
		if(getRentedexPolicy() != null && "single".equals(getRentedexPolicy().getProcessMode())){
			return true;
		}
		return false;
	}

	/**
	 * A node without a Rentedex policy counts as multiple mode.
	 */
	public boolean isMultipleProcessMode() {
		if(getRentedexPolicy() == null || "multiple".equals(getRentedexPolicy().getProcessMode())){
			return true;
		}
		return false;
	}

	public boolean isCompetitionProcessMode() {
		if(getRentedexPolicy() != null && "competition".equals(getRentedexPolicy().getProcessMode())){
			return true;
		}
		return false;
	}
	
	public boolean isAllProcessMode() {
		if(getRentedexPolicy() != null && "all".equals(getRentedexPolicy().getProcessMode())){
			return true;
		}
		return false;
	}
	
	public boolean isAdded() {
		if (this.getRentedexPolicy() != null && this.getRentedexPolicy().isAdded()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "multiple" when there is no policy, matching isMultipleProcessMode. Otherwise it
	 * returns the policy's own mode string unchanged.
	 */
	public String getProcessMode(){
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
}
