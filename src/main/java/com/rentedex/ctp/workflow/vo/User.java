package com.rentedex.ctp.workflow.vo;


public class User {

    private Long id;
    private Long matchDepartmentId;
    private Long matchPostId;
    private Long accountId;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMatchDepartmentId() {
        return matchDepartmentId;
    }

    public void setMatchDepartmentId(Long matchDepartmentId) {
        this.matchDepartmentId = matchDepartmentId;
    }

    public Long getMatchPostId() {
        return matchPostId;
    }

    public void setMatchPostId(Long matchPostId) {
        this.matchPostId = matchPostId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
