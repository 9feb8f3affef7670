/*
 * Declares attachment filtering for a whole list and for a single attachment, each returning the
 * filtered result.
 */
package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.po.filemanager.Attachment;

import java.util.List;

public interface AttachmentSecretLevelManager {


	List<Attachment> filterAttachments(List<Attachment> attachments);


	Attachment filterAttachment(Attachment attachment);

}
