package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.util.ConvertMetadataUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.util.DBAgent;

/**
 * The categories in ctp_metadata_category.
 */
public class MetadataCategoryManagerImpl implements MetadataCategoryManager {

	@Override
	public MetadataCategoryBO getCategoryById(Long categoryId) throws BusinessException {
		return categoryId == null ? null
				: ConvertMetadataUtil.convertToMetadataCategoryBO(DBAgent.get(CtpMetadataCategory.class, categoryId));
	}
}
