package com.rentedex.apps.hr.bo;

/**
 * The staff record of a member: specialty, education, political status, marriage, birthplace.
 */
public class StaffInfoBO {

    private Long memberId;
    private String specialty;
    private String edu_level;
    private String political_position;
    private String marriage;
    private String birthplace;

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getEdu_level() {
        return edu_level;
    }

    public void setEdu_level(String edu_level) {
        this.edu_level = edu_level;
    }

    public String getPolitical_position() {
        return political_position;
    }

    public void setPolitical_position(String political_position) {
        this.political_position = political_position;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

}
