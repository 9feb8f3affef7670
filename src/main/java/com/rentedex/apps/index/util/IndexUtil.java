package com.rentedex.apps.index.util;

import com.rentedex.apps.index.api.IndexApi;
import com.rentedex.apps.index.bo.IndexInfo;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Helpers of the search index.
 */
public class IndexUtil {

    /** adds the text of the record's attachments through the index plug-in, when it is there */
    public static void convertToAccessory(IndexInfo info) throws BusinessException {
        if (info == null || !AppContext.hasPlugin("index")) {
            return;
        }
        IndexApi indexApi = (IndexApi) AppContext.getBean("indexApi");
        if (indexApi != null) {
            indexApi.convertToAccessory(info);
        }
    }
}
