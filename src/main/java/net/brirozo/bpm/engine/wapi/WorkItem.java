package net.brirozo.bpm.engine.wapi;


// generated-skeleton
public class WorkItem {

    private Long batch;
    private String performer;
    private String activityId;
    private Long id;
    private int state;
    private String note;

    public Long getBatch() {
        return batch;
    }

    public void setBatch(Long batch) {
        this.batch = batch;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public WorkItem cloneWithNewId(long arg0, String arg1, long arg2) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
