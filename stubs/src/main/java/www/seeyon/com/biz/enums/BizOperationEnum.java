/*
 * Stand-in written for this build of an unavailable outside library (the vendor's business-package
 * and form-capacity codec): the operations that the form-capacity check is asked about.
 */
package www.seeyon.com.biz.enums;

public enum BizOperationEnum {
    create_form_save("create_form_save", true, false, false),
    copy_form_save("copy_form_save", true, false, false),
    import_form_save_biz("import_form_save_biz", true, false, false);

    private final String name;
    private final boolean addCount;
    private final boolean minusCount;
    private final boolean modifyUpgradeCount;

    BizOperationEnum(String name, boolean addCount, boolean minusCount, boolean modifyUpgradeCount) {
        this.name = name;
        this.addCount = addCount;
        this.minusCount = minusCount;
        this.modifyUpgradeCount = modifyUpgradeCount;
    }

    public String getName() {
        return name;
    }

    public boolean isAddCount() {
        return addCount;
    }

    public boolean isMinusCount() {
        return minusCount;
    }

    public boolean isModifyUpgradeCount() {
        return modifyUpgradeCount;
    }

    /** The code reported when the operation is refused. */
    public String getErrorCode() {
        return name;
    }
}
