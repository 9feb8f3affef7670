package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The attachments of the program's objects: each Attachment links a stored file (fileUrl, a
 * V3XFile id) or a document to an object (reference) and its part (subReference). Implemented by
 * AttachmentManagerImpl (bean "attachmentManager").
 */
public interface AttachmentManager {

	/** The attachments of the object reference, in their sort order. */
	public List<Attachment> getByReference(Long reference);

	public List<Attachment> getByReference(List<Long> references);

	public List<Attachment> getByReference(Long reference, Long subReference);

	/**
	 * A page of the files attached to reference (of the attachment type type, when given), each as
	 * {file id, file name, size, mime type, upload time, uploader id}.
	 */
	public List<Object[]> getByReference(Long reference, Integer type, FlipInfo flipInfo);

	public List<Attachment> getBySubReference(List<Long> subReferences);

	/** The attachment of the stored file fileUrl, or null. */
	public Attachment getAttachmentByFileURL(Long fileUrl);

	public boolean hasAttachments(Long reference, Long subReference);

	/** The attachments of reference as a JSON array. */
	public String getAttListJSON(Long reference);

	/**
	 * Saves the attachments that the current request posts (the attachment_* fields) for the
	 * object reference and its part subReference.
	 */
	public void create(ApplicationCategoryEnum category, Long reference, Long subReference);

	public void create(ApplicationCategoryEnum category, Long reference, Long subReference, HttpServletRequest request);

	public void create(List<Attachment> attachments);

	/**
	 * The attachments that attList describes (one map of attachment_* fields each) for the object
	 * reference and its part subReference; not saved.
	 */
	public List<Attachment> getAttachmentsFromAttachList(ApplicationCategoryEnum category, Long reference, Long subReference,
			List<Map<String, String>> attList);

	public void update(Attachment attachment);

	/** Points the attachment attachmentId at the object reference. */
	public void updateReference(Long attachmentId, Long reference);

	/** Copies the attachments of (reference, subReference) to (newReference, newSubReference). */
	public void copy(Long reference, Long subReference, Long newReference, Long newSubReference, Integer category);

	public void copy(Long reference, Long subReference, Long newReference, Long newSubReference, Integer category,
			Long createMember, Long accountId);

	public void deleteById(Long id);

	public void deleteByReference(Long reference, Long subReference);
}
