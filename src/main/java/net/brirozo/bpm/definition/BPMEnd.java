package net.brirozo.bpm.definition;


// generated-skeleton
public class BPMEnd {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
