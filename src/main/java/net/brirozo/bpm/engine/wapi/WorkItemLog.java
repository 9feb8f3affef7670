package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作事项的一条处理日志：动作、时间和说明。
 */
public class WorkItemLog implements Serializable {

    private static final long serialVersionUID = -8064969640187325470L;

    protected int action;
    protected Date datetime;
    protected String note;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
