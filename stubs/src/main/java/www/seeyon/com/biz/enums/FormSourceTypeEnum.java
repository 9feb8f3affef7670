/*
 * Stand-in written for this build of an unavailable outside library (the vendor's business-package
 * and form-capacity codec): where a form came from.
 */
package www.seeyon.com.biz.enums;

public enum FormSourceTypeEnum {
    create_form_self("create_form_self", true),
    import_form_shop("import_form_shop", false);

    private final String key;
    private final boolean checkNum;

    FormSourceTypeEnum(String key, boolean checkNum) {
        this.key = key;
        this.checkNum = checkNum;
    }

    public String getKey() {
        return key;
    }

    public boolean isCheckNum() {
        return checkNum;
    }

    /** Whether a form of this source counts against the form capacity. */
    public boolean isEffectNum() {
        return checkNum;
    }
}
