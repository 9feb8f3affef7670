/*
 * Base for the form templates to be published: a subclass gives a template path under foreFolder
 * and an attachment file name, and all subclasses share one MIME type.
 */
package com.rentedex.ctp.form.shelf.factoryProxy;

import com.rentedex.ctp.common.SystemEnvironment;

import java.io.File;

/**
 * 文单上架处理父类
 * 
 * 说明：
 *   其中子类list :发文单、签报单、签收单、收文单
 */
public abstract class ShelfEdoc {
	
	/*
	 * 文单前缀路径
	 */
	public static String foreFolder = SystemEnvironment.getApplicationFolder()+File.separator+"apps_res"+File.separator+"form"+File.separator+"file"+File.separator;

	
	 /**
	  * Every attachment record built from a template gets this type.
	  */
	 public static final String mimeType = "application/octet-stream"; 
	 
	 /**
	  * 得到实际的xsn模板位置
	  * 
	  * @return
	  */
	 abstract public String getFilePath();
	 
	 abstract public String getFileName();

}
