package com.rentedex.apps.index.api;

import com.rentedex.apps.index.bo.IndexInfo;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The full-text search index (bean "indexApi", plug-in "index").
 */
public interface IndexApi {

    /** adds the text of the record's attachments to what is indexed */
    void convertToAccessory(IndexInfo info) throws BusinessException;
}
