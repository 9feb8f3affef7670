/*
 * Adds only a getter that exposes the inherited po as a DataRelationPO.
 */
package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;

public class TraceWorkflowVO extends BaseConfigVO {

	public DataRelationPO getDataRelationPO(){
		return po;
	}
	
}
