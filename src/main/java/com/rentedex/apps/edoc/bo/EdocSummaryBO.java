package com.rentedex.apps.edoc.bo;

/**
 * An official document (公文): subject, kind (edocType: 0 sent, 1 received, 2 report; govdocType),
 * its flow.
 */
public class EdocSummaryBO {

    private Long id;
    private String subject;
    private Integer edocType;
    private Integer govdocType;
    private String processId;
    private Long caseId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getEdocType() {
        return edocType;
    }

    public void setEdocType(Integer edocType) {
        this.edocType = edocType;
    }

    public Integer getGovdocType() {
        return govdocType;
    }

    public void setGovdocType(Integer govdocType) {
        this.govdocType = govdocType;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

}
