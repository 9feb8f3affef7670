package com.rentedex.v3x.system.signet.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * The seals (signets) and the signatures that users put on documents with them.
 */
public interface SignetManager {

	/**
	 * Copies the signatures of the document originalDocumentId to the document documentId (a new
	 * version of it), so that the new version keeps them.
	 */
	public void insertSignet(Long originalDocumentId, Long documentId);

	/** Saves a signature that a mobile page sent (its fields by name). */
	public void saveSignets(Map<String, Object> signature) throws BusinessException;
}
