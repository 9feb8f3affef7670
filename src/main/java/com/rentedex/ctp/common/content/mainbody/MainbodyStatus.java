/*
 * Lists the four main-body stages: show new, show existing, save, and update.
 */
package com.rentedex.ctp.common.content.mainbody;

public enum MainbodyStatus {
	STATUS_RESPONSE_NEW, // 展示新建或空白页面（如果需要填入初始化内容，由Handler执行）
	STATUS_RESPONSE_VIEW, // 展示查看、编辑或打印页面（当此状态是，需要存在正文数据）
	STATUS_POST_SAVE, // 保存（在保存之前和保存之后执行扩展接口）
	STATUS_POST_UPDATE // 更新（在发起时创建data数据，并合并之前的流程办理信息）
}
