package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程定义的摘要信息，由 BPMProcess.createProcessInfo 填写。
 */
public class ProcessInfo implements Serializable {

    private static final long serialVersionUID = -5410271512813322452L;

    /** 流程序号 */
    public String id;
    /** 流程 id */
    public String processId;
    public String name;
    public String desc;
    public String type;
    public Date createDate;
    public Date updateDate;
    /** workflow 或会话流程 */
    public String flowType;
    public String flowTypeName;
}
