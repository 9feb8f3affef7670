/*
 * Carries the outcome of a login attempt as an integer status code with optional string
 * parameters, and publishes one shared instance per known code for callers to return and compare.
 * Callers test success with isOK or read the code through getStatus, and the parameters travel
 * with the code unchanged.
 */
package com.rentedex.ctp.common.constants;

import java.io.Serializable;

/**
 * No equals or readResolve is defined, so an instance that has been serialized and read back is a
 * new object, and == against a constant is then false; compare status values instead.
 */
public final class LoginResult  implements Serializable{
	private static final long serialVersionUID = 4005865598594596254L;

	public static final LoginResult OK = new LoginResult(0);						//登录成功
    public static final LoginResult ERROR_UNKNOWN_USER = new LoginResult(1);
    public static final LoginResult ERROR_UNKNOWN_USER_Opportunity = new LoginResult(2);//用户名或密码错误，你还有X次机会
    public static final LoginResult ERROR_USER_DISABLED = new LoginResult(3);		//你的帐号被锁定
    public static final LoginResult ERROR_FINAL_LOGIN_ATTEMPT = new LoginResult(4);
    public static final LoginResult ERROR_CREDENTIAL_DISABLED = new LoginResult(5); //登录错误次数过多（连续错误3次），请明天再来吧
    public static final LoginResult ERROR_CREDENTIAL_EXPIRED = new LoginResult(6);	//你的密码已过期，请输入新的密码
    public static final LoginResult ERROR_EXCEED_MAXNUMBER = new LoginResult(7);   //超出用户数量范围限制，登录失败，请与管理员联系
    /**
     * Status codes are not contiguous or declared in numeric order: 30 sits among the single
     * digits and no constant here takes 16 to 19, so don't derive a code from declaration order.
     */
    public static final LoginResult ERROR_EXCEED_MAXNUMBER_IN_ACCOUNT = new LoginResult(30);   // 本单位超出用户数量范围限制，登录失败
    public static final LoginResult ERROR_Server_Stoping = new LoginResult(8);		//服务器正在停止
    public static final LoginResult ERROR_VerifyCode = new LoginResult(9);			//验证码错误
    public static final LoginResult ERROR_IdentificationDog = new LoginResult(10);	//系统标识狗不符或已过期
    public static final LoginResult ERROR_LOCK = new LoginResult(11);				//账号已锁定，请联系管理员
    public static final LoginResult ERROR_IPCONTROL = new LoginResult(12);			//管理员限制你的IP
    public static final LoginResult ERROR_IPCONTROLIPAD = new LoginResult(13);		//管理员限制你的设备登录
    public static final LoginResult ERROR_ForbiddenAdminLogin = new LoginResult(14);//由于授权不足，系统管理员不可登录
    public static final LoginResult ERROR_SMSLogin = new LoginResult(15);			//短信登录验证失败！

    public static final LoginResult ERROR_KEY_OVERDUE = new LoginResult(20);		//系统标识狗过期
    public static final LoginResult ERROR_KEY_FORBIDDEN = new LoginResult(21);		//系统标识狗错误
    public static final LoginResult ERROR_KEY_FORBIDDENOVERDUE = new LoginResult(22);//禁止登录系统，请输入的正确的系统标识狗
    public static final LoginResult ERROR_CA_SERVERERROR = new LoginResult(23);
    public static final LoginResult ERROR_KEY_ACCOUNT_NOTBUNDED = new LoginResult(24);//标识未绑定人员
    public static final LoginResult ERROR_CA_IP_ISNOTINCLUDING = new LoginResult(27);
    public static final LoginResult ERROR_CA_MUSTHASCA_CERTIFICATEORHARDWARE = new LoginResult(28);//需要硬件或证书登录
    public static final LoginResult ERROR_CA_MUSTUSECALOGIN = new LoginResult(29);
    
    
    public static final LoginResult ERROR_AD_ACCOUNT_ERROR = new LoginResult(25);	//您输入的用户名或密码错误！请重新输入。
    public static final LoginResult ERROR_AD_ACCOUNT_BINDING = new LoginResult(26);	//该域账号已经被绑定!

    private int status;
    private String[] parameters;

    /**
     * The varargs array is stored as passed; a call with only a status gives an empty array, not
     * null.
     */
    public LoginResult(int status, String... pears) {
        this.status = status;
        this.parameters = pears;
    }

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Replaces the whole parameter array on this instance and returns this same instance, so the
	 * call can be chained after construction.
	 */
	public LoginResult setParameters(String... parameters) {
		this.parameters = parameters;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public String[] getParameters() {
		return parameters;
	}

	/**
	 * Only the status is compared, so any instance built with status 0 counts as success whatever
	 * its parameters, e.g. new LoginResult(0, "x").isOK() is true.
	 */
	public boolean isOK() {
		return this.status == OK.getStatus();
	}
}
