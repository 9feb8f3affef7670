package com.rentedex.apps.office.api;

import com.rentedex.apps.office.bo.BookHouseBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The book and file (图书资料) stores of the office module (plug-in "office").
 */
public interface BookApi {

    /** those of the unit that the member manages */
    List<BookHouseBO> findBookHouse(Long accountId, Long memberId) throws BusinessException;
}
