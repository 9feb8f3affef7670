package com.rentedex.ctp.util.cache;

import java.util.List;

/**
 * Writes the clicks that a DataCache collected for one record: its new total and the clicks of
 * the batch.
 */
public interface UpdateClickManager {

	void updateClick(long dataId, int clickTotal, List<ClickDetail> clickDetails);
}
