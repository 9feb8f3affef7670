/*
 * Declares one operation that takes a file id, a creation date and a signature list as strings and
 * reports success as a boolean.
 */
package com.rentedex.ctp.common.office;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface MSignatureManager {

	public boolean transSaveSignatureAndHistory(String fileId, String createDate, String signatureList) throws BusinessException;
}
