/*
 * Stand-in written for this build of an unavailable outside library (the vendor's business-package
 * codec): the kinds of exported business package.
 */
package www.seeyon.com.biz.enums;

public enum BizEggSourceType {
    self_egg(1),
    private_egg(2);

    private final int key;

    BizEggSourceType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
