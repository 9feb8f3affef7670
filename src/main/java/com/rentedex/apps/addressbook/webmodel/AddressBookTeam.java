package com.rentedex.apps.addressbook.webmodel;

/**
 * A team in the address book: id (i), name (n), unit (aId), member count (nm). Short property names keep the JSON sent to the mobile client small.
 */
public class AddressBookTeam {

    private Long i;
    private String n;
    private Long aId;
    private int nm;

    public Long getI() {
        return i;
    }

    public void setI(Long i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public Long getAId() {
        return aId;
    }

    public void setAId(Long aId) {
        this.aId = aId;
    }

    public int getNm() {
        return nm;
    }

    public void setNm(int nm) {
        this.nm = nm;
    }

}
