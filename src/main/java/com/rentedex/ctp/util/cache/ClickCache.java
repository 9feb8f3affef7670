package com.rentedex.ctp.util.cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The clicks of one cached record (DataCache): its running total and the batch not yet written
 * (how many clicks, who clicked and when, and since when the batch runs).
 */
public class ClickCache {

	private final long dataId;

	private int clickTotal;

	private int clickNum;

	private Date clickTime = new Date();

	private List<ClickDetail> clickDetails = new ArrayList<ClickDetail>();

	public ClickCache(long dataId, int clickTotal) {
		this.dataId = dataId;
		this.clickTotal = clickTotal;
	}

	public synchronized void click(ClickDetail detail) {
		clickTotal++;
		clickNum++;
		if (detail != null) {
			clickDetails.add(detail);
		}
	}

	/**
	 * The clicks of the batch, handed over once for writing: a new batch starts (no clicks, from
	 * now).
	 */
	public synchronized List<ClickDetail> getClickDetails() {
		List<ClickDetail> batch = clickDetails;
		clickDetails = new ArrayList<ClickDetail>();
		clickNum = 0;
		clickTime = new Date();
		return batch;
	}

	public long getDataId() {
		return dataId;
	}

	public synchronized int getClickTotal() {
		return clickTotal;
	}

	public synchronized int getClickNum() {
		return clickNum;
	}

	public synchronized void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public synchronized Date getClickTime() {
		return clickTime;
	}
}
