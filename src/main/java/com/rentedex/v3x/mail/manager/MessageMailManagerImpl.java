package com.rentedex.v3x.mail.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * Mail of the system mailbox (bean messageMailManager: the password retrieval and binding codes of PasswordResource),
 * sent through the SMTP server of the system mailbox setting with the JavaMail library. The setting is the config item
 * System_Mailbox_Setting / SystemMailAddress that PasswordResource checks: its value the mailbox address, its extended
 * value the whole setting as JSON.
 */
public class MessageMailManagerImpl implements MessageMailManager {

	private static final Log LOGGER = CtpLogFactory.getLog(MessageMailManagerImpl.class);

	private static final String CATEGORY = "System_Mailbox_Setting";

	private static final String ITEM = "SystemMailAddress";

	private ConfigManager configManager;

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	@Override
	public boolean sendMessageByMail(String toMembers, String subject, String content) {
		return sendMessageByMail(toMembers, subject, content, null);
	}

	@Override
	public boolean sendMessageByMail(String toMembers, String subject, String content, Date validDate) {
		if (Strings.isBlank(toMembers)) {
			return false;
		}
		return sendMessageByMail(Arrays.asList(toMembers.split("[,;]")), subject, content, validDate);
	}

	@Override
	public boolean sendMessageByMail(List<String> toMembers, String subject, String content, Date validDate) {
		SystemEmailConfig config = getSysEMailConfig();
		if (config == null) {
			LOGGER.warn("未设置系统邮箱，邮件未发送：" + subject);
			return false;
		}
		return send(config, toMembers, subject, content);
	}

	@Override
	public boolean hasSystemMailbox() {
		return getSysEMailConfig() != null;
	}

	@Override
	public SystemEmailConfig getSysEMailConfig() {
		ConfigItem item = configManager.getConfigItem(CATEGORY, ITEM);
		if (item == null || Strings.isBlank(item.getExtConfigValue())) {
			return null;
		}
		Map<String, Object> m = JSONUtil.parseJSONString(item.getExtConfigValue(), Map.class);
		return new SystemEmailConfig((String) m.get("emailAddress"), (String) m.get("smtpHost"), (String) m.get("emailPwd"),
				Boolean.TRUE.equals(m.get("appendLink")), number(m.get("availableTime")), (String) m.get("suffer"),
				(String) m.get("userName"), number(m.get("pop3Port")), number(m.get("smtpPort")), Boolean.TRUE.equals(m.get("sendOnline")));
	}

	@Override
	public int getContentLinkValidity() {
		SystemEmailConfig config = getSysEMailConfig();
		return config == null ? 0 : config.getAvailableTime();
	}

	@Override
	public boolean isContentWithLink() {
		SystemEmailConfig config = getSysEMailConfig();
		return config != null && config.isAppendLink();
	}

	@Override
	public void saveSystemMailboxSetting(String emailAddress, String smtpHost, String emailPwd, boolean isAppendLink, int availableTime,
			String suffer, String userName, int pop3Port, int smtpPort, boolean isSendOnline) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("emailAddress", emailAddress);
		m.put("smtpHost", smtpHost);
		m.put("emailPwd", emailPwd);
		m.put("appendLink", isAppendLink);
		m.put("availableTime", availableTime);
		m.put("suffer", suffer);
		m.put("userName", userName);
		m.put("pop3Port", pop3Port);
		m.put("smtpPort", smtpPort);
		m.put("sendOnline", isSendOnline);
		ConfigItem item = configManager.getConfigItem(CATEGORY, ITEM);
		if (item == null) {
			item = configManager.addConfigItem(CATEGORY, ITEM, emailAddress);
		}
		item.setConfigValue(emailAddress);
		item.setExtConfigValue(JSONUtil.toJSONString(m));
		configManager.updateConfigItem(item);
	}

	@Override
	public void cancelSystemMailboxSetting() {
		configManager.deleteConfigItem(CATEGORY, ITEM);
	}

	@Override
	public boolean testEmailSend(String emailAddress, String smtpHost, String emailPwd, String suffer, String userName, String testReceiver) {
		SystemEmailConfig config = new SystemEmailConfig(emailAddress, smtpHost, emailPwd, false, 0, suffer, userName, 0, 0, false);
		List<String> to = new ArrayList<String>();
		to.add(testReceiver);
		return send(config, to, "Test mail", "The system mailbox " + emailAddress + " can send mail.");
	}

	@Override
	public boolean testSendEMail(String emailAddress, String smtpHost, String emailPwd, String suffer, String userName, String testReceiver) {
		return testEmailSend(emailAddress, smtpHost, emailPwd, suffer, userName, testReceiver);
	}

	private boolean send(SystemEmailConfig config, List<String> toMembers, String subject, String content) {
		Properties props = new Properties();
		props.put("mail.smtp.host", config.getSmtpHost());
		props.put("mail.smtp.port", String.valueOf(config.getSmtpPort()));
		final String user = Strings.isBlank(config.getUserName()) ? config.getEmailAddress() : config.getUserName();
		final String password = config.getEmailPwd();
		Authenticator authenticator = null;
		if (Strings.isNotBlank(password)) {
			props.put("mail.smtp.auth", "true");
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			};
		}
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(config.getEmailAddress()));
			for (String to : toMembers) {
				if (Strings.isNotBlank(to)) {
					message.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
				}
			}
			message.setSubject(subject, "UTF-8");
			message.setText(content, "UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			LOGGER.error("邮件发送失败：" + subject, e);
			return false;
		}
	}

	private static int number(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
