/*
 * Describes a conversion adapter's abilities: whether files are converted up front, whether a
 * working converter exists, and whether a given file or attachment may be converted.
 */
package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

/**
 * 各转换中间件的配置
 */
public interface Config {
	
	/**
	 * 是否预先生成(即上传附件时就转换，或者说生成静态文件、预览文件)
	 * @return
	 */
	boolean isPreConvert();
	
	/**
	 * 控制中心是否有可用的转换器工作（可用的即该转换器可以提供转换服务，不能包括不能进行转换，却可以提供其他服务的转换器，如永中）
	 * @return
	 */
	boolean isAvailable();
	
	boolean allowTrans(V3XFile file);
	
	/**
	 * 工作流处设置的转换，配置转换的指定index，会找寻到对应的版本进行转换
	 * @param attachment
	 * @return
	 */
	boolean allowTrans(Attachment attachment);
	
}
