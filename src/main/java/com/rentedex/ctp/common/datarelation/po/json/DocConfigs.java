package com.rentedex.ctp.common.datarelation.po.json;

import java.util.List;

/**
 * The settings of a data relation to documents (DataRelationPO.configs as JSON): the
 * documents and folders shown.
 */
public class DocConfigs {

	private List<Long> docIds;

	public List<Long> getDocIds() {
		return docIds;
	}

	public void setDocIds(List<Long> docIds) {
		this.docIds = docIds;
	}
}
