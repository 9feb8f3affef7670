/*
 * Holds the system mailbox settings: address, SMTP host, password, two on/off flags, an available
 * time, two more strings and the POP3 and SMTP ports. The no-argument constructor keeps the field
 * defaults. The full constructor copies every value but swaps a zero port for 110 or 25. The port
 * getters repeat that swap, so a zero stored later through a setter still reads back as the
 * default.
 */
package com.rentedex.v3x.mail.manager;

/**
 * 系统邮箱 设置实体类
 */
public class SystemEmailConfig {
	private String emailAddress;
	private String smtpHost;
	private String emailPwd;
	
	private boolean isAppendLink = true;
	private boolean isSendOnline = true;
	private int availableTime = 24;
	
	private String suffer = null;
	private String userName = null;
	
	/**
	 * Defaults are the standard POP3 (110) and SMTP (25) ports; a value of 0 is treated as unset
	 * throughout the class.
	 */
	private int pop3Port = 110;
	private int smtpPort = 25;
	
	public SystemEmailConfig() {
		super();
	}
	
	public SystemEmailConfig(String emailAddress, String smtpHost,
			String emailPwd, boolean isAppendLink, int availableTime, String suffer, String userName,int pop3Port,int smtpPort,boolean isSendOnline) {
		super();
		this.emailAddress = emailAddress;
		this.smtpHost = smtpHost;
		this.emailPwd = emailPwd;
		this.isAppendLink = isAppendLink;
		this.availableTime = availableTime;
		this.suffer = suffer;
		this.userName = userName;
		// Example: passing pop3Port 0 and smtpPort 465 stores 110 and 465.
		this.pop3Port = (pop3Port == 0)?110:pop3Port;
		this.smtpPort = (smtpPort == 0)?25:smtpPort;
		this.isSendOnline = isSendOnline;		
	}

	public int getAvailableTime() {
		return availableTime;
	}

	public int getPop3Port() {
		return (pop3Port == 0)?110:pop3Port;
	}

	/**
	 * No zero check here; getPop3Port maps a stored 0 back to 110 when read.
	 */
	public void setPop3Port(int pop3Port) {
		this.pop3Port = pop3Port;
	}

	public int getSmtpPort() {
		return (smtpPort == 0)?25:smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailPwd() {
		return emailPwd;
	}

	public void setEmailPwd(String emailPwd) {
		this.emailPwd = emailPwd;
	}

	public boolean isAppendLink() {
		return isAppendLink;
	}

	public void setAppendLink(boolean isAppendLink) {
		this.isAppendLink = isAppendLink;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSuffer() {
		return suffer;
	}

	public void setSuffer(String suffer) {
		this.suffer = suffer;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public boolean isSendOnline() {
		return this.isSendOnline;
	}

	/**
	 * Sets the flag that isSendOnline() returns.
	 */
	public void setSendLink(boolean isSendOnline) {
		this.isSendOnline = isSendOnline;
	}
}
