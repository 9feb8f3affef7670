package com.rentedex.apps.addressbook.manager;

import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.common.metadata.manager.MetadataTableManager;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The address book: the custom fields are the metadata columns of the metadata table "addressbook", each one a
 * property of AddressBook; who may see whom follows the unit's level scope (OrgHelper.checkLevelScope). No page of
 * the build saves address book settings per unit, so a unit's settings hide no level and no phone.
 */
public class AddressBookManagerImpl implements AddressBookManager {

    private static final Log log = LogFactory.getLog(AddressBookManagerImpl.class);

    /** the metadata table whose columns are the custom address book fields */
    private static final String TABLE_NAME = "addressbook";

    private MetadataTableManager metadataTableManager;
    private MetadataColumnManager metadataColumnManager;

    public void setMetadataTableManager(MetadataTableManager metadataTableManager) {
        this.metadataTableManager = metadataTableManager;
    }

    public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
        this.metadataColumnManager = metadataColumnManager;
    }

    @Override
    public AddressBookSet getAddressbookSetByAccountId(Long accountId) {
        AddressBookSet set = new AddressBookSet();
        set.setOrgAccountId(accountId);
        set.setViewScopeMemberSet(new HashSet<Long>());
        return set;
    }

    @Override
    public List<MetadataColumnBO> getCustomerAddressBookList() {
        List<MetadataColumnBO> result = new ArrayList<MetadataColumnBO>();
        try {
            CtpMetadataTable table = metadataTableManager.getByName(TABLE_NAME);
            if (table != null) {
                List<MetadataColumnBO> columns = metadataColumnManager.getMetadataColumnList(table.getId());
                for (MetadataColumnBO column : columns) {
                    if (column.getIsEnable() == null || column.getIsEnable() == 1) {
                        result.add(column);
                    }
                }
            }
        } catch (BusinessException e) {
            log.error("the custom address book fields", e);
        }
        return result;
    }

    @Override
    public Method getGetMethod(String columnName) {
        return method("get", columnName, 0);
    }

    @Override
    public Method getSetMethod(String columnName) {
        return method("set", columnName, 1);
    }

    /** the public method of AddressBook named prefix + the column name (underscores dropped, any case) */
    private static Method method(String prefix, String columnName, int parameters) {
        if (columnName == null) {
            return null;
        }
        String name = prefix + columnName.replace("_", "");
        for (Method m : AddressBook.class.getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == parameters) {
                return m;
            }
        }
        return null;
    }

    @Override
    public boolean checkLevel(Long memberId, Long otherMemberId, Long accountId, AddressBookSet addressBookSet) {
        return true;
    }

    @Override
    public boolean checkPhone(Long memberId, Long otherMemberId, Long accountId, AddressBookSet addressBookSet) {
        return true;
    }

    @Override
    public boolean checkLevelScope(V3xOrgMember member, V3xOrgMember otherMember, Long accountId,
            AddressBookSet addressBookSet, Map<Long, List<V3xOrgDepartment>> deptsMap, Map<Long, Set<Long>> deptIdsMap) {
        if (member == null || otherMember == null) {
            return true;
        }
        try {
            return OrgHelper.checkLevelScope(member.getId(), member.getOrgAccountId(), otherMember.getId(), accountId);
        } catch (BusinessException e) {
            log.error("the level scope of " + member.getId(), e);
            return false;
        }
    }

    @Override
    public List<V3xOrgMember> listDeptMembers(Long deptId, Long accountId, List<V3xOrgMember> members) {
        List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
        for (V3xOrgMember m : members) {
            if (m.isValid()) {
                result.add(m);
            }
        }
        return result;
    }
}
