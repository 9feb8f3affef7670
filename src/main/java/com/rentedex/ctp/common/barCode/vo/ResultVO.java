package com.rentedex.ctp.common.barCode.vo;

import com.rentedex.ctp.common.po.filemanager.Attachment;

/**
 * 二维码/条形码操作的结果：是否成功、提示信息与生成的附件。
 */
public class ResultVO {

	private boolean success;
	private String msg;
	private Attachment attachment;

	public ResultVO(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public ResultVO(Attachment attachment) {
		this.success = true;
		this.attachment = attachment;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public Attachment getAttachment() {
		return attachment;
	}
}
