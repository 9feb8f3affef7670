package com.rentedex.apps.office.api;

import com.rentedex.apps.office.bo.AssetHouseBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The office equipment (办公设备) stores of the office module (plug-in "office").
 */
public interface AssetApi {

    /** those of the unit that the member manages */
    List<AssetHouseBO> findAssetHouse(Long accountId, Long memberId) throws BusinessException;
}
