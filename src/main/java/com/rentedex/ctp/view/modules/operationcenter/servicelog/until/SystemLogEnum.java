/*
 * Lists the log categories, each with an integer key, a lowercase type string equal to the
 * constant's name, and a Chinese display label.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.until;

public enum SystemLogEnum {
    
	root(0, "root", "系统日志"), ctp(1, "ctp", "平台日志"), capability(2, "capability", "性能调试日志"), ajax(3, "ajax",
	"Ajax日志"),cluster(4,"cluster","集群日志"),login(5,"login","登录日志"),quartz(6,"quartz","定时任务日志"),uc(7,"uc","致信日志"),sql(8,"sql","数据库查询日志");

    /**
     * Keys run 0 to 8 in declaration order and so equal ordinal(), but only by position;
     * reordering the constants changes ordinal() while each key stays fixed.
     */
    private int key;
    
    private String type;
    
    private String display;
    
    private SystemLogEnum(int key, String type, String display) {
        this.key = key;
        this.type = type;
        this.display = display;
    }

    public int getKey() {
        return key;
    }
    public void setKey(int key) {
        this.key = key;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    
}
