/*
 * Holds the outcome for one person handled by a member trigger. It stores the row index, a result
 * code, the unique-check field, the name, login name, code and a failure reason, and formats them
 * as one Chinese log line. The getters for name, login name and code turn blank values and the
 * literal string "null" into "", so the log never prints "null". toString catches any exception,
 * logs it, and then returns an empty string.
 */
package com.rentedex.ctp.form.modules.trigger.createmember;

import com.rentedex.ctp.util.Strings;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TriggerMemberResult {
    private final static Log LOGGER = LogFactory.getLog(TriggerMemberResult.class);

    /**
     * SUCCESS_ADD, SUCCESS_MODIFY, FAIL and SKIP are the only values toString labels; any other
     * result gets an empty label.
     */
    public final static int SUCCESS_ADD = 1;
    public final static int SUCCESS_MODIFY = 2;
    public final static int FAIL = 0;
    public final static int SKIP = -1;

    /**
     * These are the allowed values of onlyType.
     */
    public final static String ONLYTYPE_LOGINNAME = "loginName";
    public final static String ONLYTYPE_CODE = "code";

    /**
     * These tell how a duplicate is handled: overwrite the existing member or skip it.
     */
    public final static String REPEATDEALTYPE_MODIFY = "modify";
    public final static String REPEATDEALTYPE_SKIP = "skip";

    private int index;     // 序号
    /**
     * Use the constants below.
     */
    private int result;    // 结果 int:1表示添加成功，int:2表示覆盖成功 ，int:0表示失败，int:-1表示跳过
    private String onlyType; // 唯一性校验字段：loginName 或者 code
    private String data;   // 姓名
    private String loginName;
    private String code;
    private String desc;   // 失败原因


    public TriggerMemberResult(int index, int result, String onlyType, String data, String loginName, String code, String desc) {
        this.index = index;
        this.result = result;
        this.onlyType = onlyType;
        this.data = data;
        this.loginName = loginName;
        this.code = code;
        this.desc = desc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getOnlyType() {
        return onlyType;
    }

    public void setOnlyType(String onlyType) {
        this.onlyType = onlyType;
    }

    public String getData() {
        // A blank value or the literal text "null" reads as "", so string-joined nulls do not
        // reach the log.
        if(Strings.isBlank(data) || "null".equals(data)){
            return "";
        }
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLoginName() {
        if(Strings.isBlank(this.loginName) || "null".equals(this.loginName)){
            return "";
        }
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getCode() {
        if(Strings.isBlank(this.code) || "null".equals(this.code)){
            return "";
        }
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String toString(){
        String result = "";
        String r = "";

        try {
            if(this.result == SUCCESS_ADD){
                r = "添加成功";
            }else if(this.result ==SUCCESS_MODIFY){
                r = "覆盖成功";
            }else if(this.result == FAIL){
                r = "失败";
            }
            else if(this.result == SKIP){
                r = "跳过";
            }

            // Name, login name and code go through their getters, so null-like values print as
            // empty; the reason is appended only when it is not blank.
            result = "姓名: " + this.getData() + ",登录名: " + this.getLoginName() + ",人员编号：" + this.getCode() + "结果：" + r + (Strings.isNotBlank(this.getDesc())?",原因："+this.getDesc():"");

        }catch (Exception e){
            // On failure the method still returns, giving "" rather than a partial line.
            LOGGER.error("记录触发日志失败！");
        }

        return result;

    }
}
