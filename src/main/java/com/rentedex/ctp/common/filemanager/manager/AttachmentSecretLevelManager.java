/*
 * Declares secret-level filtering of attachments: narrowing a list or one attachment to what the
 * user may see, and marking displayed attachments as previewable or downloadable.
 */
package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.po.filemanager.Attachment;

import java.util.List;

public interface AttachmentSecretLevelManager {

	/**
	 * 根据附件密级过滤用户是否拥有权限可以看到的附件
	 */
	List<Attachment> filterAttachments(List<Attachment> attsList);
	
	/**
	 * 对页面显示的附件进行最后一次筛选，设置附件是否可以预览和下载
	 */
	List<Attachment> setAttachmentCanBrowse(List<Attachment> attachmentDocVOs);
	
	/**
	 * 根据附件密级及权限筛选出部分权限可以看见的附件
	 */
	Attachment filterAttachment(Attachment attDocVO);
}
