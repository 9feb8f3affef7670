package com.rentedex.ctp.common.progressBar;

/**
 * A progress bar registered in CTPProgressUtil: how many steps in all, how many done, and the kind
 * of work it follows.
 */
public class CTPProgressBar {

	private int total;

	private int current;

	private String type;

	public CTPProgressBar(int total, int current, String type) {
		this.total = total;
		this.current = current;
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
