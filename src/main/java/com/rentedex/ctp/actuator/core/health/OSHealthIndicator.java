/*
 * Describes the operating system through the instance from OperatingSystem.getInstance(), without
 * using the inherited sigar field, and adds eleven of its properties as strings.
 */
package com.rentedex.ctp.actuator.core.health;

import org.hyperic.sigar.OperatingSystem;

public class OSHealthIndicator extends AbstractHealthIndicator {
	
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		OperatingSystem OS = OperatingSystem.getInstance();
		// Keys here are string literals with an OS_ prefix rather than Const enum keys, so
		// renaming one changes the report without touching Const.
		builder.withDetail("OS_Arch", OS.getArch()+"")
		.withDetail("OS_CpuEndian", OS.getCpuEndian()+"")
		.withDetail("OS_DataModel", OS.getDataModel()+"")
		.withDetail("OS_Desc", OS.getDescription()+"")
		.withDetail("OS_Name", OS.getName()+"")
		.withDetail("OS_PatchLevel", OS.getPatchLevel()+"")
		.withDetail("OS_Vendor", OS.getVendor()+"")
		.withDetail("OS_VendorCodeName", OS.getVendorCodeName()+"")
		.withDetail("OS_VendorName", OS.getVendorName()+"")
		.withDetail("OS_VendorVersion", OS.getVendorVersion()+"")
		.withDetail("OS_Version", OS.getVersion()+"");
	}

}
