package com.rentedex.ctp.common.htmltopdf.manager;

import java.util.Map;

/**
 * 将html文件转换为pdf格式
 */
public interface HtmlToPdfManager {

	/**
	 * 将单个的HTML文件转换为pdf格式。
	 * @param htmlPath html文件路径
	 * @param destPath 生成后的pdf文件路径
	 * @param pdfName 生成后的pdf文件名(可自动生成)
	 * @return 生成后的pdf文件名(全路径)
	 */
	public String singleHtmlToPdf(String htmlPath, String destPath, String pdfName);
	
	/**
	 * 将多个html文件合成一个pdf文件
	 * @param htmlPathsMap 一个或多个文件列表
	 * @param destPath 生成后的pdf文件路径
	 * @param pdfName 生成后的pdf文件名(可自动生成)
	 * @return 生成后的pdf文件名(全路径)
	 */
    public String batchHtmlToPdf(Map<String,String> htmlPathsMap,String destPath, String pdfName);

}
