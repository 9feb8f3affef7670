/*
 * Holds the outcome of a login attempt as a numeric status plus optional string parameters. Shared
 * constants name the known statuses: 0 means success and every other code marks a failure reason.
 * Callers can also build their own instances with the public constructor and attach parameters
 * fluently. Success is tested by comparing status numbers, not object identity.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

public final class LoginResult implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized results readable across recompiles of this class.
	 */
	private static final long serialVersionUID = 4005865598594596254L;

    /**
     * The codes are not contiguous. They cover 0 to 17, 20 to 30, 32 to 36, 201 and 501 to 505, so
     * 18, 19 and 31 have no constant.
     */
    public static final LoginResult OK = new LoginResult(0);
    public static final LoginResult ERROR_UNKNOWN_USER = new LoginResult(1);
    /**
     * 商机通过邀请码自动注册前的错误类型
     */
    public static final LoginResult ERROR_UNKNOWN_USER_Opportunity = new LoginResult(2);
    public static final LoginResult ERROR_USER_DISABLED = new LoginResult(3);
    public static final LoginResult ERROR_FINAL_LOGIN_ATTEMPT = new LoginResult(4);
    public static final LoginResult ERROR_CREDENTIAL_DISABLED = new LoginResult(5);
    public static final LoginResult ERROR_CREDENTIAL_EXPIRED = new LoginResult(6);
    /**
     * 最大连接数目
     */
    public static final LoginResult ERROR_EXCEED_MAXNUMBER = new LoginResult(7);
    /**
     * 当前单位的最大连接数目
     */
    public static final LoginResult ERROR_EXCEED_MAXNUMBER_IN_ACCOUNT = new LoginResult(30);
    /**
     * 服务停止
     */
    public static final LoginResult ERROR_Server_Stoping = new LoginResult(8);
    /**
     * Codes 9 to 16 continue the plain sequence after ERROR_Server_Stoping (8).
     */
    public static final LoginResult ERROR_VerifyCode = new LoginResult(9);
    public static final LoginResult ERROR_IdentificationDog = new LoginResult(10);
    public static final LoginResult ERROR_LOCK = new LoginResult(11);
    public static final LoginResult ERROR_IPCONTROL = new LoginResult(12);
    public static final LoginResult ERROR_IPCONTROLIPAD = new LoginResult(13);
    public static final LoginResult ERROR_ForbiddenAdminLogin = new LoginResult(14);
    public static final LoginResult ERROR_SMSLogin = new LoginResult(15);
    public static final LoginResult ERROR_DUP_PHONENUMBER = new LoginResult(16);
    /*
     * 移动端IP锁定
     */
    public static final LoginResult ERROR_IP_LOCK = new LoginResult(17);
    //无效的KEY
    public static final LoginResult ERROR_KEY_OVERDUE = new LoginResult(20);
    //KEY已经被注册或绑定
    public static final LoginResult ERROR_KEY_FORBIDDEN = new LoginResult(21);
    //KEY已经过期
    public static final LoginResult ERROR_KEY_FORBIDDENOVERDUE = new LoginResult(22);
    //KEY校验失败，系统提示“联系服务器管理员”
    public static final LoginResult ERROR_CA_SERVERERROR = new LoginResult(23);
    //使用的USBKEY未登录成功过任何期望登录的账号，请使用您设置密码的USBKey
    public static final LoginResult ERROR_KEY_ACCOUNT_NOTBUNDED = new LoginResult(24);
    //配置了AD单点登录，输入AD信息错误
    public static final LoginResult ERROR_AD_ACCOUNT_ERROR = new LoginResult(25);
    //配置了AD单点登录，输入AD信息和登录信息非同一人
    public static final LoginResult ERROR_AD_ACCOUNT_BINDING = new LoginResult(26);
    /**
     * CA IP不在认证范围内
     */
    public static final LoginResult ERROR_CA_IP_ISNOTINCLUDING = new LoginResult(27);
    /**
     * CA账号未绑定KEY或证书
     */
    public static final LoginResult ERROR_CA_MUSTHASCA_CERTIFICATEORHARDWARE = new LoginResult(28);
    /**
     * CA账号必须使用控件登录
     */
    public static final LoginResult ERROR_CA_MUSTUSECALOGIN = new LoginResult(29);

    /**
     * 该客户经理对应协同云登录密码错误
     */
    public static final LoginResult ERROR_XC_CLIENT = new LoginResult(33);

    /**
     * Token auth failure: unknown authenticator
     */
    public static final LoginResult ERROR_TOKEN_AUTH_UNKNOWN_AUTHENTICATOR = new LoginResult(34);

    /**
     * Token auth failure: missing user mapping
     */
    public static final LoginResult ERROR_TOKEN_AUTH_MISSING_USER_MAPPING = new LoginResult(35);

    /**
     * Token auth failure: failed secret
     */
    public static final LoginResult ERROR_FAILED_SECRET = new LoginResult(36);


    /**jar包方式*/
    public static final LoginResult ERROR_CA_MUSTHASCA_TOOL = new LoginResult(201);

    /**
     * This is declared after 201 but uses code 32, in the block just before the token-auth codes
     * 33 to 36.
     */
    public static final LoginResult ERROR_DOG_EXPIRED = new LoginResult(32);

    /**
     * Codes 501 to 505 form a separate block for binding and SMS outcomes.
     */
    public static final LoginResult ERROR_NO_BIND = new LoginResult(501);

    public static final LoginResult ERROR_MULTIMEMBER_BIND = new LoginResult(502);
    
    public static final LoginResult ERROR_SMS_NO_SWITCH = new LoginResult(503);
    
    public static final LoginResult ERROR_SMS_NO_EQUAL = new LoginResult(504);
    
    public static final LoginResult ERROR_SMS_CODE_ERROR = new LoginResult(505);

	

    private int     status;
    /**
     * The array is kept exactly as passed. A constant built with no extra arguments holds an empty
     * varargs array.
     */
    private String[] parameters;

    /**
     * Public, so codes not covered by the constants can still be expressed.
     */
    public LoginResult(int status, String... parameters) {
        this.status = status;
        this.parameters = parameters;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns this so a result can be built in one expression, e.g. new
     * LoginResult(15).setParameters("x").
     */
    public LoginResult setParameters(String... parameters) {
        this.parameters = parameters;
        return this;
    }

	public int getStatus() {
        return this.status;
    }

    public String[] getParameters() {
        return this.parameters;
    }

    /**
     * Any instance whose status is 0 counts as OK, not only the OK constant itself.
     */
    public boolean isOK() {
        return this.status == OK.getStatus();
    }

    @Override
    public String toString() {
        // The status and the comma-joined parameters are separated by "@"; status 7 with
        // parameters "a" and "b" prints "7@a,b".
        return this.status + "@" + Strings.join(",", this.parameters);
    }
}
