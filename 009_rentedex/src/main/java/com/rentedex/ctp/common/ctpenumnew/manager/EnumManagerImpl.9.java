package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each cache is keyed by enum id, and there is one cache per tab type. The update and delete
 * helpers below choose the cache by the same type test, so a bean always lands in, and is removed
 * from, the same map.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {
    // 用户自定义单位级枚举缓存
    private CacheMap<Long, CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");
    // 单位图片枚举缓存
    private CacheMap<Long, CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");
    // 自定义业务枚举缓存
    private CacheMap<Long, CtpEnumBean> businessEnumsCache = cacheFactory.createLinkedMap("BusinessEnumsCache");
    // 自定义业务图片枚举缓存
    private CacheMap<Long, CtpEnumBean> businessImageEnumsCache = cacheFactory.createLinkedMap("BusinessImageEnumsCache");
    // seework枚举缓存
    private CacheMap<Long, CtpEnumBean> businessSeeworkEnumCache = cacheFactory.createLinkedMap("businessSeeworkEnumCache");
    // 系统枚举缓存
    private CacheMap<Long, CtpEnumBean> sysEnumList = cacheFactory.createLinkedMap("SysEnumCache");
    private OrgManager orgManager;

    /**
     * Fills authorizedPepoles for every bean that has authorized members. Beans without members
     * are left untouched rather than cleared. Null or empty input is a no-op.
     */
    public void convertMemberId2Name(List<CtpEnumBean> ctpEnumBeanList) throws BusinessException {
        if (Strings.isEmpty(ctpEnumBeanList)) {
            return;
        }

        // Distinct ids are gathered first, so a member shared by several enums is looked up only
        // once.
        Set<Long> memeberSet = new HashSet<Long>();
        for (CtpEnumBean ctpEnumBean : ctpEnumBeanList) {
            if (Strings.isEmpty(ctpEnumBean.getAuthorizedMember())) {
                continue;
            }
            for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                memeberSet.add(ctpEnumMember.getMemberId());
            }
        }

        // 先统一查询成员名称，避免重复查询同一成员
        Map<Long, String> memberMap = new HashMap<Long, String>(memeberSet.size());
        for (Long memberId : memeberSet) {
            V3xOrgMember member = orgManager.getMemberById(memberId);
            // Ids with no member found are dropped, so they add no name to the joined text.
            if (member != null) {
                memberMap.put(memberId, member.getName());
            }
        }
        // 遍历组装每个枚举的权限人员名称
        for (CtpEnumBean ctpEnumBean : ctpEnumBeanList) {
            if (Strings.isEmpty(ctpEnumBean.getAuthorizedMember())) {
                continue;
            }
            StringBuilder authorizedNames = new StringBuilder();
            for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                String memberName = memberMap.get(ctpEnumMember.getMemberId());
                if (Strings.isNotBlank(memberName)) {
                    authorizedNames.append(memberName + "、");
                }
            }
            if (authorizedNames.length() > 0) {
                // Strips the single trailing "、" separator, e.g. "A、B、" becomes "A、B". If no name
                // resolved, the result is an empty string.
                authorizedNames.deleteCharAt(authorizedNames.length() - 1);
            }
            ctpEnumBean.setAuthorizedPepoles(authorizedNames.toString());
        }

    }

    @Override
    public String convertMemberId2Name(CtpEnumBean ctpEnumBean) throws BusinessException {
        // Wraps the bean so the batch path is reused. The returned text is read back from the
        // bean, so a bean without authorized members returns its previous value.
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(1);
        list.add(ctpEnumBean);
        convertMemberId2Name(list);
        return ctpEnumBean.getAuthorizedPepoles();
    }

    @Override
    public String getAuthorizedIncludeElements() throws BusinessException {
        List<V3xOrgMember> members = this.getAllAuthorizedMember();

        StringBuffer result = new StringBuffer();
        if (Strings.isNotEmpty(members)) {
            for (V3xOrgMember member : members) {
                // Output looks like "Member|1,Member|2". A member who holds both roles appears
                // twice, since the list is not deduplicated.
                result.append("Member|" + member.getId() + ",");
            }

            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }

        return result.toString();
    }

    @Override
    public List<CtpEnumBean> transCtpEnumToBean(List transList) {
        List<CtpEnumBean> resultList = null;
        if (Strings.isNotEmpty(transList)) {
            resultList = new ArrayList<CtpEnumBean>(transList.size());
            for (int i = 0; i < transList.size(); i++) {
                CtpEnum temp = (CtpEnum) transList.get(i);
                resultList.add(this.getEnum(temp.getId()));
            }
        } else {
            resultList = Collections.emptyList();
        }
        return resultList;
    }

    /**
     * 过滤指定用户有权限的枚举，管理员返回全部枚举
     */
    @Override
    public List<CtpEnumBean> filterByAuthorize(List<CtpEnumBean> enumBeanList, Long userId) throws BusinessException {
        // 检查入参，为空直接返回
        if (Strings.isEmpty(enumBeanList)) {
            // Null or empty input is returned as given, so null stays null.
            return enumBeanList;
        }
        // 若是管理员，则返回全部结果
        if (AppContext.getCurrentUser().isAdministrator()) {
            return enumBeanList;
        }
        // 遍历检查
        List<CtpEnumBean> resultList = new ArrayList<CtpEnumBean>();
        for (CtpEnumBean ctpEnumBean : enumBeanList) {
            // 检查所有权限内的枚举，添加进结果
            if (filterEnumByAuthorize(ctpEnumBean, userId)) {
                resultList.add(ctpEnumBean);
            }
        }
        return resultList;
    }

    /**
     * 获取当前单位所有具备自定义业务平台设计权限或表单管理员的人员
     */
    private List<V3xOrgMember> getAllAuthorizedMember() throws BusinessException {
        // Both lookups use the current account. The two role lists are concatenated without
        // removing duplicates.
        List<V3xOrgMember> formAdminMembers = orgManager.getMembersByRole(AppContext.currentAccountId(),
                OrgConstants.Role_NAME.FormAdmin.name());
        List<V3xOrgMember> businessDesignerMembers = orgManager.getMembersByRole(AppContext.currentAccountId(),
                OrgConstants.Role_NAME.BusinessDesigner.name());

        List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
        result.addAll(formAdminMembers);
        result.addAll(businessDesignerMembers);
        return result;
    }

    /**
     * 检查指定id的用户是否在当前枚举的权限范围内：<br>
     * 非业务枚举默认有权限；业务枚举的创建者、授权人员或对其某个子级枚举有权限的用户有权限。
     */
    private boolean filterEnumByAuthorize(CtpEnumBean ctpEnumBean, Long userId) throws BusinessException {
        boolean result = false;
        // A null userId never grants access.
        if (null == userId) {
            return result;
        }

        // 业务枚举及业务图片枚举需要检查权限
        if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean) ||
                Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            // 枚举类型为7或8时按授权人员判断
            if (ctpEnumBean.getEnumtype() == 7 || ctpEnumBean.getEnumtype() == 8) {
                // 创建者具有权限
                if (userId.equals(ctpEnumBean.getBelongMemberId())) {
                    result = true;
                // 授权人员具有权限
                } else {
                    if (Strings.isNotEmpty(ctpEnumBean.getAuthorizedMember())) {
                        for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                            if (userId.equals(ctpEnumMember.getMemberId())) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            // 其他枚举看其子级枚举是否有权限
            } else {
                if (userId.equals(ctpEnumBean.getBelongMemberId())) {
                    // 创建者具有权限
                    result = true;
                } else {
                    // Recurses into the children, so access to any descendant grants access to the
                    // parent. Each level costs another child lookup, and the loop stops at the
                    // first match.
                    List<CtpEnumBean> childEnumList = getAllChildrenEnum(ctpEnumBean.getId());
                    if (Strings.isNotEmpty(childEnumList)) {
                        for (CtpEnumBean childEnum : childEnumList) {
                            if (filterEnumByAuthorize(childEnum, userId)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // 其他类型默认为有权限
            result = true;
        }
        return result;
    }

    /**
     * 根据枚举类型和所属单位Id，从缓存中提取List<CtpEnumBean>结果集，单位Id为-1时取所有单位
     */
    @SuppressWarnings("unchecked")
    private List getCtpEnumBeanListFromCache(int enumType, Long accountId) throws BusinessException {
        List result = null;
        // An accountId of -1 means all accounts. Null or any other value takes the per-account
        // overload. Types not matched here, including seework, fall to the unit-enum branch.
        if (enumType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
            // 获取系统枚举列表结果
            result = this.getSysEnums();
        } else if (enumType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            // 业务枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserBusinessEnums()
                    : this.getUserBusinessEnums(accountId);
        } else if (enumType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            // 图片业务枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserBusinessImageEnums()
                    : this.getUserBusinessImageEnums(accountId);
        } else if (enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            // 单位图片枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserImageEnums() : this.getUserImageEnums(accountId);
        } else {
            // 单位枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getAllOrgCtpEnum() : this.getAllOrgCtpEnum(accountId);
        }
        return result;
    }

    /**
     * 更新缓存
     */
    private void updateCtpEnumBeanCace(CtpEnumBean ctpEnumBean) throws BusinessException {
        // Any type not matched here goes to userCtpEnumsCache. Keep this branch order in step with
        // deleteCtpEnumBeanCace, or removals will miss the map the entry was stored in.
        if (Enums.EnumTabType.SYSTEMENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.sysEnumList.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessImageEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.UNITIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.userAccountImageCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.UNITSEEWORKENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessSeeworkEnumCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else {
            this.userCtpEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        }
    }

    /**
     * 删除缓存，系统枚举不从缓存删除
     */
    private void deleteCtpEnumBeanCace(CtpEnumBean ctpEnumBean) throws BusinessException {
        long id = ctpEnumBean.getId();
        // System enums stay cached when deleted. Every other type is removed from the map chosen
        // by the same order of tests as the update.
        if (Enums.EnumTabType.SYSTEMENUM.getKey() != CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessEnumsCache.remove(id);
            } else if (Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessImageEnumsCache.remove(id);
            } else if (Enums.EnumTabType.UNITIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.userAccountImageCache.remove(id);
            } else if (Enums.EnumTabType.UNITSEEWORKENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessSeeworkEnumCache.remove(id);
            } else {
                this.userCtpEnumsCache.remove(id);
            }
        }
    }

}
