package com.rentedex.apps.addressbook.manager;

import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.ctp.util.DBAgent;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The custom address book fields of each member, one row a member in the table addressbook,
 * through DBAgent.
 */
public class AddressBookCustomerFieldInfoManagerImpl implements AddressBookCustomerFieldInfoManager {

	@Override
	@SuppressWarnings("unchecked")
	public AddressBook getByMemberId(Long memberId) {
		List<AddressBook> l = DBAgent.find("from AddressBook a where a.memberId = :m", Collections.singletonMap("m", memberId));
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public void addAddressBook(AddressBook addressBook) {
		addressBook.setIdIfNew();
		if (addressBook.getCreateDate() == null) {
			addressBook.setCreateDate(new Date());
		}
		DBAgent.save(addressBook);
	}

	@Override
	public void updateAddressBook(AddressBook addressBook) {
		addressBook.setUpdateDate(new Date());
		DBAgent.update(addressBook);
	}
}
