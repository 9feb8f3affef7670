/*
 * Concrete template entity that adds two version strings and a clone built on the parent's
 * cloneProperty.
 */
package com.rentedex.ctp.common.po.template;

public class CtpTemplate extends AbstractTemplate {
	private static final long serialVersionUID = 8645940937230366699L;

	public CtpTemplate() {
		this.initialize();
	}
	
	public CtpTemplate(java.lang.Long _id) {
		this.setId(_id);
		this.initialize();
	}
	
	protected void initialize() {}
	
	@Override
	public CtpTemplate clone(){
		// Builds the copy with new rather than super.clone, so the constructor runs and both
		// version strings reset to empty. cloneProperty then fills in the parent fields; these two
		// strings are not copied.
		CtpTemplate template=new CtpTemplate();
		cloneProperty(template);		
		return template;
	}

	private String toBeReleasedVersion = "";//模板待发布版本号
	private String approveVersion = "";//模板待审批版本号

	public String getToBeReleasedVersion() {
		return toBeReleasedVersion;
	}

	public void setToBeReleasedVersion(String toBeReleasedVersion) {
		this.toBeReleasedVersion = toBeReleasedVersion;
	}

	public String getApproveVersion() {
		return approveVersion;
	}

	public void setApproveVersion(String approveVersion) {
		this.approveVersion = approveVersion;
	}

}
