package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.Attachment;

/**
 * 按业务类型构建附件的提供者
 */

public interface AttachmentProvider {

	/** 附件业务对象的类型号，每个类型号代表一个业务对象
	 * @return
	 */
	int getType();
	
	/**
	 * 根据文件ID构建附件
	 * @param fileId
	 * @return
	 * @throws BusinessException
	 */
	Attachment build(Long fileId) throws BusinessException;
}
