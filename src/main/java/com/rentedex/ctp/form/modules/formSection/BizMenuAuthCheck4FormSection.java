/*
 * Filters privilege menus for the form section, keeping only those the user may see. Menus that
 * are null or have a null ext12 are dropped. Parent menus (parent id 0) are always kept, and child
 * menus are sorted by the form menu category looked up from ext12. Children of an unknown category
 * are dropped; FORM_MENU_NEW children are kept only if the template named by ext17 is allowed;
 * children of every other category are kept. For example, a parent, a "new" child whose template
 * is not allowed and a child of another category give a result of the parent and the other child.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.modules.business.BizMenuAuthCheckInterface;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizMenuAuthCheck4FormSection implements BizMenuAuthCheckInterface {
    /**
     * Both managers are injected through setters and must be set before either checkMenuAuth
     * overload runs.
     */
    private TemplateManager templateManager;
    private OrgManager orgManager;

    @Override
    public String getId() {
        // The identifier under which this checker is registered among BizMenuAuthCheckInterface
        // implementations.
        return "sectionMenu";
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    @Override
    public List<PrivMenuBO> checkMenuAuth(List<PrivMenuBO> menuList, Long roleId) throws BusinessException {
        List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
        for(PrivMenuBO privMenuBO : menuList) {//循环判断是否有权限"新建"模板
            if(privMenuBO == null || privMenuBO.getExt12() == null)
                continue;

            if(privMenuBO.getParentId() == 0l) {//父菜单
                list.add(privMenuBO);
            } else {//子菜单
                Enums.FormMenuCategory category = Enums.FormMenuCategory.getMenuCategoryByVal(privMenuBO.getExt12());
                if(category == null)
                    continue;
                switch (category) {
                    case FORM_MENU_NEW:
                        // A "new" child menu is kept only if the template manager reports its
                        // ext17 template as enabled for the current user.
                        if(templateManager.isTemplateEnabled(privMenuBO.getExt17(), AppContext.currentUserId()))
                            list.add(privMenuBO);
                        break;
                    default:
                        list.add(privMenuBO);
                }
            }
        }
        return list;
    }

    @Override
    public List<PrivMenuBO> checkMenuAuth(Long memberId, Long accountId, Map<V3xOrgRole, List<PrivMenuBO>> roleMenus) throws BusinessException {
        List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
        //判断是否有新建权限
        orgManager.getAllUserDomainIDs(memberId);
        List<Long> templetes = templateManager.getSystemTemplateIdsByAcl(memberId);
        // Putting the ACL template ids in a set makes each membership test below a hash lookup.
        Set<Long> templeteIds = new HashSet<Long>(templetes);
        for (Map.Entry<V3xOrgRole, List<PrivMenuBO>> roleMenu : roleMenus.entrySet()) {
            List<PrivMenuBO> menuList = roleMenu.getValue();
            for (PrivMenuBO privMenuBO : menuList) {//循环判断是否有权限"新建"模板
                if(privMenuBO == null || privMenuBO.getExt12() == null)
                    continue;
                if(privMenuBO.getParentId() == 0l) {//父菜单
                    result.add(privMenuBO);
                } else {//子菜单
                    Enums.FormMenuCategory category = Enums.FormMenuCategory.getMenuCategoryByVal(privMenuBO.getExt12());
                    if(category == null)
                        continue;
                    switch (category) {
                        case FORM_MENU_NEW:
                            // Unlike the first overload, the test here is membership in the
                            // precomputed ACL id set rather than a per-menu call to the template
                            // manager.
                            if(templeteIds.contains(privMenuBO.getExt17()))
                                result.add(privMenuBO);
                            break;
                        default:
                            result.add(privMenuBO);
                    }
                }
            }
        }
        return result;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
}
