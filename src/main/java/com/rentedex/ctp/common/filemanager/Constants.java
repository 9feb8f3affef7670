package com.rentedex.ctp.common.filemanager;

/**
 * Constants of the file store. The ordinals are stored (Attachment.type, V3XFile.type,
 * Partition.state), so the order of the constants must not change.
 */
public class Constants {

	/**
	 * What an attachment points at: an uploaded file (fileUrl is a V3XFile id) or a document of
	 * the program (fileUrl is the document's id), for ordinary objects or for forms.
	 */
	public enum ATTACHMENT_TYPE {
		FILE,
		DOCUMENT,
		FormFILE,
		FormDOCUMENT,
		NewsImage
	}

	/** A storage partition is in use (files of its dates go there) or not. */
	public enum PARTITION_STATE {
		unused,
		used
	}
}
