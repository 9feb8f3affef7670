/*
 * Example definition whose category, sample, is referenced from sample_table.sample_column; it
 * inherits the orphan cleanup.
 */
package com.rentedex.ctp.common.datai18n;

public class SampleCategoryDefinition extends AbstractCategoryDefinition {

	public String getCategory() {
		return "sample";
	}

	public String getRefTableName() {
		return "sample_table";
	}
	public String getRefColumnName() {
		return "sample_column";
	}
}
