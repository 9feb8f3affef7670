package com.rentedex.apps.addressbook.webmodel;

/**
 * A unit or department in the address book tree: id (i), type (t), name (n), short name (sn), code
 * (c), logo (l), unit (aId), parent (pId), path (ph), parent path (pph), internal (in), member
 * count (nm). Short property names keep the JSON sent to the mobile client small.
 */
public class AddressBookUnit {

    private Long i;
    private String t;
    private String n;
    private String sn;
    private String c;
    private String l;
    private Long aId;
    private Long pId;
    private String ph;
    private String pph;
    private Boolean in;
    private int nm;

    public Long getI() {
        return i;
    }

    public void setI(Long i) {
        this.i = i;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public Long getAId() {
        return aId;
    }

    public void setAId(Long aId) {
        this.aId = aId;
    }

    public Long getPId() {
        return pId;
    }

    public void setPId(Long pId) {
        this.pId = pId;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getPph() {
        return pph;
    }

    public void setPph(String pph) {
        this.pph = pph;
    }

    public Boolean getIn() {
        return in;
    }

    public void setIn(Boolean in) {
        this.in = in;
    }

    public int getNm() {
        return nm;
    }

    public void setNm(int nm) {
        this.nm = nm;
    }

}
