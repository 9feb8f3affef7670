package com.rentedex.apps.addressbook.manager;

import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The address book: its settings per unit and its custom fields (bean "addressBookManager").
 */
public interface AddressBookManager {

    /** the address book settings of a unit (who may see whom, which phones are hidden) */
    AddressBookSet getAddressbookSetByAccountId(Long accountId);

    /** the custom address book fields (metadata columns of the address book) */
    List<MetadataColumnBO> getCustomerAddressBookList();

    /** the getter of AddressBook for a custom field column */
    Method getGetMethod(String columnName);

    /** the setter of AddressBook for a custom field column */
    Method getSetMethod(String columnName);

    /** whether the member may see the level of the other member */
    boolean checkLevel(Long memberId, Long otherMemberId, Long accountId, AddressBookSet addressBookSet);

    /** whether the member may see the phone of the other member */
    boolean checkPhone(Long memberId, Long otherMemberId, Long accountId, AddressBookSet addressBookSet);

    /** whether the other member is within the scope the member may see */
    boolean checkLevelScope(V3xOrgMember member, V3xOrgMember otherMember, Long accountId, AddressBookSet addressBookSet,
            Map<Long, List<V3xOrgDepartment>> deptsMap, Map<Long, Set<Long>> deptIdsMap);

    /** the members of the list that belong to the department */
    List<V3xOrgMember> listDeptMembers(Long deptId, Long accountId, List<V3xOrgMember> members);
}
