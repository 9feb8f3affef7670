/*
 * Supplies relative file paths that FileSynchronizationImpl registers in its sync cache.
 */
package com.rentedex.ctp.common.cache;

import java.util.List;

public interface FileSynchronizationInput {

	List<String> getSyncFileList();
}
