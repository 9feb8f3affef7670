package com.rentedex.apps.addressbook.manager;

import com.rentedex.apps.addressbook.po.AddressBook;

/**
 * The custom address book fields of each member (table addressbook).
 */
public interface AddressBookCustomerFieldInfoManager {

    AddressBook getByMemberId(Long memberId);

    void addAddressBook(AddressBook addressBook);

    void updateAddressBook(AddressBook addressBook);
}
