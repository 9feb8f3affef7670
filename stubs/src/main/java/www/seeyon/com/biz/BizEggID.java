/*
 * Stand-in written for this build of an unavailable outside library (the vendor's business-package
 * codec): the source facts of a business package. This build reads none from a package (see BizEgg).
 */
package www.seeyon.com.biz;

public class BizEggID {
    private String bizId;
    private int sourceType;
    private String customerName;
    private String redirectInfo;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setRedirectInfo(String redirectInfo) {
        this.redirectInfo = redirectInfo;
    }

    /** No product facts are known to this build, so there are none to fix. */
    public void fixProductInfo() {
    }

    public boolean isTransferEgg() {
        return false;
    }
}
