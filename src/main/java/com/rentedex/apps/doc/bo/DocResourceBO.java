package com.rentedex.apps.doc.bo;

/**
 * A document or folder of the document library.
 */
public class DocResourceBO {

    private Long id;
    private String frName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFrName() {
        return frName;
    }

    public void setFrName(String frName) {
        this.frName = frName;
    }

}
