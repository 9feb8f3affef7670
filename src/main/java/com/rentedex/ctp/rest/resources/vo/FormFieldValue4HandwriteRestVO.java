/*
 * Value bean for handwriting fields that adds the stored document signature; getInstance returns
 * it for HANDWRITE.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.v3x.system.signet.domain.V3xHtmDocumentSignature;

public class FormFieldValue4HandwriteRestVO extends FormFieldValueBaseRestVO {
	
	private V3xHtmDocumentSignature signature;

	public V3xHtmDocumentSignature getSignature() {
		return signature;
	}

	public void setSignature(V3xHtmDocumentSignature signature) {
		this.signature = signature;
	}

}
