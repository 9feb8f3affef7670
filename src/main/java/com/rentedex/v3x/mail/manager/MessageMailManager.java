package com.rentedex.v3x.mail.manager;

import java.util.Date;
import java.util.List;

/**
 * 离线消息转邮件管理接口 <br>
 */
public interface MessageMailManager {

	/**
	 * 离线消息转邮件.对于接收人要加上收件人；主题;内容；
	 * 
	 * @param toMembers
	 * @param subject
	 * @param content
	 */
	boolean sendMessageByMail(String toMembers, String subject, String content);

	/**
	 * 向多个收件人发送邮件
	 * @param toMembers
	 * @param subject
	 * @param content
	 */
	boolean sendMessageByMail(List<String> toMembers, String subject, String content,Date validDate);
	/**
	 * 向多个收件人发送邮件
	 * @param toMembers
	 * @param subject
	 * @param content
	 */
	boolean sendMessageByMail(String toMembers, String subject, String content,Date validDate);

	
	/**
	 * 判断是否设置了系统邮箱
	 * @return
	 */
	boolean hasSystemMailbox();
	
	/**
	 * 获取系统邮箱配置
	 * @return
	 */
	SystemEmailConfig getSysEMailConfig();
	
	
	/**
	 * 取得是否链接及其可用时间;
	 * @return 可用时间: 0 不使用连接
	 */
	int getContentLinkValidity();
	
	/**
	 * Tells whether mail content carries a link; getContentLinkValidity gives its validity, where
	 * 0 already means no link is used.
	 */
	boolean isContentWithLink();
	/**
	 * 保存系统邮箱设置
	 */
	void saveSystemMailboxSetting(String emailAddress,String smtpHost,String emailPwd,boolean isAppendLink,int availableTime,String suffer,String userName,int pop3Port,int smtpPort, boolean isSendOnline);

	/**
	 * 取消系统邮箱设置
	 */
	void cancelSystemMailboxSetting();

	/**
	 * 测试 生成所需要的文件，供页面进行测试连接
	 */
	
	boolean testEmailSend(String emailAddress,String smtpHost,String emailPwd,String suffer,String userName, String testReceiver);
	
	/**
	 * 测试邮件发送配置；
	 * @param emailAddress
	 * @param smtpHost
	 * @param emailPwd
	 */
	boolean testSendEMail(String emailAddress,String smtpHost,String emailPwd,String suffer,String userName, String testReceiver);
}
