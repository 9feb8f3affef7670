/*
 * Carries a login outcome as an integer status plus optional string parameters. Outcomes are
 * offered as shared public constants, one per status, and isOK tests any result against OK's
 * status of 0. Instances are mutable through setStatus and setParameters, and toString renders the
 * status and parameters as one string.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

public final class LoginResult implements Serializable {
    private static final long serialVersionUID = 4005865598594596254L;

    /**
     * Status numbers do not follow declaration order (30 sits after 7, and 201 among the 20s), so
     * statuses must be looked up by number, never by position.
     */
    public static final LoginResult OK = new LoginResult(0);

    public static final LoginResult ERROR_UNKNOWN_USER = new LoginResult(1);

    public static final LoginResult ERROR_UNKNOWN_USER_Opportunity = new LoginResult(2);

    public static final LoginResult ERROR_USER_DISABLED = new LoginResult(3);

    public static final LoginResult ERROR_FINAL_LOGIN_ATTEMPT = new LoginResult(4);

    public static final LoginResult ERROR_CREDENTIAL_DISABLED = new LoginResult(5);

    public static final LoginResult ERROR_CREDENTIAL_EXPIRED = new LoginResult(6);

    public static final LoginResult ERROR_EXCEED_MAXNUMBER = new LoginResult(7);

    public static final LoginResult ERROR_EXCEED_MAXNUMBER_IN_ACCOUNT = new LoginResult(30);

    public static final LoginResult ERROR_Server_Stoping = new LoginResult(8);

    public static final LoginResult ERROR_VerifyCode = new LoginResult(9);

    public static final LoginResult ERROR_IdentificationDog = new LoginResult(10);

    public static final LoginResult ERROR_LOCK = new LoginResult(11);

    public static final LoginResult ERROR_IPCONTROL = new LoginResult(12);

    public static final LoginResult ERROR_IPCONTROLIPAD = new LoginResult(13);

    public static final LoginResult ERROR_ForbiddenAdminLogin = new LoginResult(14);

    public static final LoginResult ERROR_SMSLogin = new LoginResult(15);

    public static final LoginResult ERROR_DUP_PHONENUMBER = new LoginResult(16);

    public static final LoginResult ERROR_KEY_OVERDUE = new LoginResult(20);

    public static final LoginResult ERROR_KEY_FORBIDDEN = new LoginResult(21);

    public static final LoginResult ERROR_KEY_FORBIDDENOVERDUE = new LoginResult(22);

    public static final LoginResult ERROR_CA_SERVERERROR = new LoginResult(23);

    public static final LoginResult ERROR_KEY_ACCOUNT_NOTBUNDED = new LoginResult(24);

    public static final LoginResult ERROR_CA_IP_ISNOTINCLUDING = new LoginResult(27);

    public static final LoginResult ERROR_CA_MUSTHASCA_CERTIFICATEORHARDWARE = new LoginResult(28);

    public static final LoginResult ERROR_CA_MUSTHASCA_TOOL = new LoginResult(201);

    public static final LoginResult ERROR_CA_MUSTUSECALOGIN = new LoginResult(29);

    public static final LoginResult ERROR_AD_ACCOUNT_ERROR = new LoginResult(25);

    public static final LoginResult ERROR_AD_ACCOUNT_BINDING = new LoginResult(26);

    public static final LoginResult ERROR_DOG_EXPIRED = new LoginResult(32);

    private int status;
    private String[] parameters;

    /**
     * With no parameters given, varargs passes an empty array, so new LoginResult(0) has zero
     * parameters, not null; only an explicit null argument leaves the field null.
     */
    public LoginResult(int status, String... parameters) {
        this.status = status;
        this.parameters = parameters;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns this for chaining; called on a shared constant such as ERROR_LOCK, the change is
     * seen by every holder of that same constant.
     */
    public LoginResult setParameters(String... parameters) {
        this.parameters = parameters;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself, so a caller's edits to it change this result.
     */
    public String[] getParameters() {
        return parameters;
    }

    /**
     * Compares numbers, not identity, so a result rebuilt by deserialization or created as new
     * LoginResult(0) still counts as OK.
     */
    public boolean isOK() {
        return status == OK.getStatus();
    }

    @Override
    public String toString() {
        // Gives the status, an "@" and the parameters joined with commas through Strings.join.
        return status + "@" + Strings.join(",", parameters);
    }
}
