package net.brirozo.bpm.engine.execute;


// generated-skeleton
public class BPMCaseInfo {

    private boolean canQueryState;
    private boolean canQueryRunlog;
    private boolean canCancel;
    private boolean canSuspend;
    private boolean canReplaceProcess;

    public boolean getCanQueryState() {
        return canQueryState;
    }

    public void setCanQueryState(boolean canQueryState) {
        this.canQueryState = canQueryState;
    }

    public boolean getCanQueryRunlog() {
        return canQueryRunlog;
    }

    public void setCanQueryRunlog(boolean canQueryRunlog) {
        this.canQueryRunlog = canQueryRunlog;
    }

    public boolean getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean getCanSuspend() {
        return canSuspend;
    }

    public void setCanSuspend(boolean canSuspend) {
        this.canSuspend = canSuspend;
    }

    public boolean getCanReplaceProcess() {
        return canReplaceProcess;
    }

    public void setCanReplaceProcess(boolean canReplaceProcess) {
        this.canReplaceProcess = canReplaceProcess;
    }

}
