package com.rentedex.apps.office.api;

import com.rentedex.apps.office.bo.StockHouseBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The office supplies (办公用品) stores of the office module (plug-in "office").
 */
public interface StockApi {

    /** those of the unit that the member manages */
    List<StockHouseBO> findStockHouse(Long accountId, Long memberId) throws BusinessException;
}
