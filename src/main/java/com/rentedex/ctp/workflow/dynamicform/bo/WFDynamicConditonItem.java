package com.rentedex.ctp.workflow.dynamicform.bo;

/**
 * Holds the six string parts of one dynamic condition exactly as given. Nothing here checks or
 * combines them, and the no-argument constructor leaves all six null.
 */
public class WFDynamicConditonItem {
	private String lc;
	private String cf;
	private String op;
	private String bf;
	private String rc;
	private String rop;

	public WFDynamicConditonItem() {

	}

	/**
	 * Arguments are taken in the order lc, cf, op, bf, rc, rop. Swapping two of them still
	 * compiles because every argument is a String, so callers must keep this order.
	 */
	public WFDynamicConditonItem(String lc, String cf, String op, String bf,
			String rc, String rop) {
		this.lc = lc;
		this.cf = cf;
		this.op = op;
		this.bf = bf;
		this.rc = rc;
		this.rop = rop;
	}

	/**
	 * @return the lc
	 */
	public String getLc() {
		return lc;
	}

	/**
	 * @param lc
	 *            the lc to set
	 */
	public void setLc(String lc) {
		this.lc = lc;
	}

	/**
	 * @return the cf
	 */
	public String getCf() {
		return cf;
	}

	/**
	 * @param cf
	 *            the cf to set
	 */
	public void setCf(String cf) {
		this.cf = cf;
	}

	/**
	 * @return the bf
	 */
	public String getBf() {
		return bf;
	}

	/**
	 * @param bf
	 *            the bf to set
	 */
	public void setBf(String bf) {
		this.bf = bf;
	}

	/**
	 * @return the op
	 */
	public String getOp() {
		return op;
	}

	/**
	 * @param op
	 *            the op to set
	 */
	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * @return the rc
	 */
	public String getRc() {
		return rc;
	}

	/**
	 * @param rc
	 *            the rc to set
	 */
	public void setRc(String rc) {
		this.rc = rc;
	}

	/**
	 * @return the rop
	 */
	public String getRop() {
		return rop;
	}

	/**
	 * @param rop
	 *            the rop to set
	 */
	public void setRop(String rop) {
		this.rop = rop;
	}
}
