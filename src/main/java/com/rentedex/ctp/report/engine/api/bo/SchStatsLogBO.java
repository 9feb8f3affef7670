/*
 * Plain holder for an id, a title, a design id and a creation date, with no logic beyond getters,
 * setters and two constructors.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.util.Date;

public class SchStatsLogBO {
    private Long id;

    /**
     * 统计项名称
     */
    private String title;

    private Long designId;

    private Date createDate;

    public Long getId() {

        return id;
    }
    public void setId(Long id) {

        this.id = id;
    }
    public String getTitle() {

        return title;
    }
    public void setTitle(String title) {

        this.title = title;
    }
    public Long getDesignId() {

        return designId;
    }
    public void setDesignId(Long designId) {

        this.designId = designId;
    }
    public Date getCreateDate() {

        return createDate;
    }
    /**
     * Keeps the given Date object itself, so later changes made to it through another reference
     * show here.
     */
    public void setCreateDate(Date createDate) {

        this.createDate = createDate;
    }

    /**
     * Sets all four fields at once, while the no-argument constructor leaves them null for filling
     * through setters.
     */
    public SchStatsLogBO(Long id, String title, Long designId, Date createDate) {

        this.id = id;
        this.title = title;
        this.designId = designId;
        this.createDate = createDate;
    }

    public SchStatsLogBO() {

    }
}
