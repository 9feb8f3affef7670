/*
 * Contract for fetching the attachments linked to a reference id, in the context of an AppInfo.
 */
package com.rentedex.ctp.common.filemanager.manager.cip;

import com.rentedex.ctp.common.po.filemanager.Attachment;

import java.util.List;

public interface CipAttachmentManager {

    public List<Attachment> getByReference(Long referenceId, AppInfo appInfo);
}
