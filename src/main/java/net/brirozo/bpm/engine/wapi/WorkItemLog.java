package net.brirozo.bpm.engine.wapi;


// generated-skeleton
public class WorkItemLog {

    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

}
