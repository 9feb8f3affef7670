/*
 * Holds the boolean switches that a ComponentLeft2Right hands out through getFilterVO. The class
 * only stores and returns them; whatever reads the object decides what each switch does.
 */
package com.rentedex.ctp.form.modules.component;

public class Left2RightFilterVO {
	
	/**
	 * Every flag is false unless a constructor or setter sets it, so the no-argument constructor
	 * yields all false.
	 */
	private boolean filterAttr;
	private boolean filterHW;
	private boolean filterRFlow;
	private boolean filterFlowDealOption;
	private boolean filterLbs;
	private boolean notFilterMapLocate;
	private boolean filterCustom;
	private boolean filterTextArea;
	private boolean filterImage;
	
	public Left2RightFilterVO(){}
	
	/**
	 * In the six-argument form, notFilterMapLocate, filterTextArea and filterImage stay false.
	 * ComponentLeft2Right4FormLogs calls it with (true,true,false,false,false,false), which sets
	 * only filterAttr and filterHW.
	 */
	public Left2RightFilterVO(boolean filterAttr, boolean filterHW,
			boolean filterRFlow, boolean filterFlowDealOption, boolean filterLbs, boolean filterCustom) {
		super();
		this.filterAttr = filterAttr;
		this.filterHW = filterHW;
		this.filterRFlow = filterRFlow;
		this.filterFlowDealOption = filterFlowDealOption;
		this.filterLbs = filterLbs;
		this.filterCustom = filterCustom;
	}

	/**
	 * The nine-argument form sets every flag, and since all arguments are booleans, position alone
	 * decides which flag gets which value. The sixth argument here is notFilterMapLocate, whereas
	 * the sixth argument of the shorter form is filterCustom, so moving a call between the two
	 * shifts values without any compile error.
	 */
	public Left2RightFilterVO(boolean filterAttr, boolean filterHW, 
			boolean filterRFlow, boolean filterFlowDealOption,
			boolean filterLbs, boolean notFilterMapLocate,
			boolean filterCustom,boolean filterTextArea,boolean filterImage) {
		super();
		this.filterAttr = filterAttr;
		this.filterHW = filterHW;
		this.filterRFlow = filterRFlow;
		this.filterFlowDealOption = filterFlowDealOption;
		this.filterLbs = filterLbs;
		this.notFilterMapLocate = notFilterMapLocate;
		this.filterCustom = filterCustom;
		this.filterTextArea = filterTextArea;
		this.filterImage = filterImage;
	}

	public boolean isFilterImage() {
		return filterImage;
	}

	public boolean isFilterAttr() {
		return filterAttr;
	}

	public void setFilterAttr(boolean filterAttr) {
		this.filterAttr = filterAttr;
	}

	public boolean isFilterHW() {
		return filterHW;
	}

	public void setFilterHW(boolean filterHW) {
		this.filterHW = filterHW;
	}

	public boolean isFilterRFlow() {
		return filterRFlow;
	}

	public void setFilterRFlow(boolean filterRFlow) {
		this.filterRFlow = filterRFlow;
	}

	public boolean isFilterFlowDealOption() {
		return filterFlowDealOption;
	}

	public void setFilterFlowDealOption(boolean filterFlowDealOption) {
		this.filterFlowDealOption = filterFlowDealOption;
	}


	public boolean isFilterLbs() {
		return filterLbs;
	}

	public void setFilterLbs(boolean filterLbs) {
		this.filterLbs = filterLbs;
	}

	public boolean isFilterCustom() {
		return filterCustom;
	}

	public void setFilterCustom(boolean filterCustom) {
		this.filterCustom = filterCustom;
	}

	public boolean isNotFilterMapLocate() {
		return notFilterMapLocate;
	}

	/**
	 * The parameter is named noFilterMapLocate, but it is stored in notFilterMapLocate, the same
	 * flag that isNotFilterMapLocate returns.
	 */
	public void setNotFilterMapLocate(boolean noFilterMapLocate) {
		this.notFilterMapLocate = noFilterMapLocate;
	}

	public boolean isFilterTextArea() {
		return filterTextArea;
	}

	public void setFilterTextArea(boolean filterTextArea) {
		this.filterTextArea = filterTextArea;
	}

	public void setFilterImage(boolean filterImage) {
		this.filterImage = filterImage;
	}
}
