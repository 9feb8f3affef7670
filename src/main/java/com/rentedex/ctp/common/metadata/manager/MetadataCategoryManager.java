package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;

/**
 * The categories of metadata columns (which module's table they extend).
 */
public interface MetadataCategoryManager {

	public MetadataCategoryBO getCategoryById(Long categoryId) throws BusinessException;
}
