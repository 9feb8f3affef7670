package com.rentedex.apps.addressbook.webmodel;

/**
 * The card of one member in the address book: ids and names of unit, department (with its full
 * path aDN), post and level, photo, phones, e-mail, custom fields (cIf, jcIf), internal flag,
 * external type, reporter (rp, rpId), workspace (wl), weixin, weibo, address, postal code and
 * second posts (sp). Short property names keep the JSON sent to the mobile client small.
 */
public class AddressBookPeopleCard {

    private Long i;
    private String n;
    private Long aId;
    private Long dId;
    private String dN;
    private String aDN;
    private Long pId;
    private String pN;
    private Long lId;
    private String lN;
    private String img;
    private String oNm;
    private String tNm;
    private String eM;
    private String cIf;
    private String jCIf;
    private String inner;
    private Integer ext;
    private String vjUN;
    private String vjAN;
    private String rP;
    private Long rPId;
    private String wl;
    private String wc;
    private String wb;
    private String add;
    private String pl;
    private String sp;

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

    public String getADN() {
        return aDN;
    }

    public void setADN(String aDN) {
        this.aDN = aDN;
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

    public Long getLId() {
        return lId;
    }

    public void setLId(Long lId) {
        this.lId = lId;
    }

    public String getLN() {
        return lN;
    }

    public void setLN(String lN) {
        this.lN = lN;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getONm() {
        return oNm;
    }

    public void setONm(String oNm) {
        this.oNm = oNm;
    }

    public String getTNm() {
        return tNm;
    }

    public void setTNm(String tNm) {
        this.tNm = tNm;
    }

    public String getEM() {
        return eM;
    }

    public void setEM(String eM) {
        this.eM = eM;
    }

    public String getCIf() {
        return cIf;
    }

    public void setCIf(String cIf) {
        this.cIf = cIf;
    }

    public String getjCIf() {
        return jCIf;
    }

    public void setjCIf(String jCIf) {
        this.jCIf = jCIf;
    }

    public String getInner() {
        return inner;
    }

    public void setInner(String inner) {
        this.inner = inner;
    }

    public Integer getExt() {
        return ext;
    }

    public void setExt(Integer ext) {
        this.ext = ext;
    }

    public String getVjUN() {
        return vjUN;
    }

    public void setVjUN(String vjUN) {
        this.vjUN = vjUN;
    }

    public String getVjAN() {
        return vjAN;
    }

    public void setVjAN(String vjAN) {
        this.vjAN = vjAN;
    }

    public String getRP() {
        return rP;
    }

    public void setRP(String rP) {
        this.rP = rP;
    }

    public Long getRPId() {
        return rPId;
    }

    public void setRPId(Long rPId) {
        this.rPId = rPId;
    }

    public String getWl() {
        return wl;
    }

    public void setWl(String wl) {
        this.wl = wl;
    }

    public String getWc() {
        return wc;
    }

    public void setWc(String wc) {
        this.wc = wc;
    }

    public String getWb() {
        return wb;
    }

    public void setWb(String wb) {
        this.wb = wb;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

}
