/*
 * Holds the concurrent download setting; downloadNum is 0 until it is set.
 */
package com.rentedex.ctp.common.fileupload.bean;

public class Thresholds
{
	private int downloadNum;// 并发下载设置

	public int getDownloadNum()
	{
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum)
	{
		this.downloadNum = downloadNum;
	}
	

}
