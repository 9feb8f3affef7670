package com.rentedex.apps.addressbook.webmodel;

/**
 * A member in the address book list: id (i), name (n), unit (aId), department (dId, dN), post
 * (pId, pN), photo (img), office phone (oNm), mobile (tNm). Short property names keep the JSON sent to the mobile client small.
 */
public class AddressBookMember {

    private Long i;
    private String n;
    private Long aId;
    private Long dId;
    private String dN;
    private Long pId;
    private String pN;
    private String img;
    private String oNm;
    private String tNm;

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

    public Long getDId() {
        return dId;
    }

    public void setDId(Long dId) {
        this.dId = dId;
    }

    public String getDN() {
        return dN;
    }

    public void setDN(String dN) {
        this.dN = dN;
    }

    public Long getPId() {
        return pId;
    }

    public void setPId(Long pId) {
        this.pId = pId;
    }

    public String getPN() {
        return pN;
    }

    public void setPN(String pN) {
        this.pN = pN;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getoNm() {
        return oNm;
    }

    public void setoNm(String oNm) {
        this.oNm = oNm;
    }

    public String gettNm() {
        return tNm;
    }

    public void settNm(String tNm) {
        this.tNm = tNm;
    }

}
